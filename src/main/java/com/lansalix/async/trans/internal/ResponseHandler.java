/*
 * Turns request callbacks into task state changes and service notifications. Each on* method sets
 * the task's state where it has one, then posts a message to this handler. That makes the
 * service's notifyStateChanged or notifyProgressChanged run on this handler's looper thread
 * instead of the request's worker thread. Failure and finish also remove the task from the service
 * before posting. Once clearReference has dropped the service, pause, cancel, failure and finish
 * post nothing; wait, start and progress still post, but handleMessage then ignores them.
 */
package com.lansalix.async.trans.internal;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lansalix.async.trans.TaskInfo;

import java.util.concurrent.atomic.AtomicReference;

public class ResponseHandler extends Handler implements IResponseHandler {

	public static final int MSG_NOTIFY_STATE_CHANGED = 1;
	public static final int MSG_NOTIFY_PROGRESS_CHANGED = 2;
	
	private final AtomicReference<TransmissionService> mServiceReference = new AtomicReference<TransmissionService>();
	
	ResponseHandler(Looper looper, TransmissionService service) {
		super(looper);
		mServiceReference.set(service);
	}
	
	@Override
	public void handleMessage(Message msg) {
		TransmissionService service = mServiceReference.get();
		if(service != null) {
			switch (msg.what) {
			case MSG_NOTIFY_STATE_CHANGED:
				service.notifyStateChanged((TaskInfo) msg.obj);
				break;
			case MSG_NOTIFY_PROGRESS_CHANGED:
				service.notifyProgressChanged((TaskInfo) msg.obj);
				break;
			}
		}
	}
	
	void clearReference() {
		mServiceReference.set(null);
		getLooper().quit();
	}

	/*
	 * Implemented the methods of the interface IResponseHandler.
	 */
	@Override
	public void onWait(AsyncRequest request) {
		TaskInfo task = request.getTask();
		// The state is set on the calling thread before posting, so the service reads the new
		// state when the message is handled.
		task.state = TaskInfo.State.STATE_WAITING;
		Message.obtain(this, MSG_NOTIFY_STATE_CHANGED, task).sendToTarget();
	}
	@Override
	public void onStart(AsyncRequest request) {
		TaskInfo task = request.getTask();
		task.state = TaskInfo.State.STATE_WORKING;
		Message.obtain(this, MSG_NOTIFY_STATE_CHANGED, task).sendToTarget();
	}
	@Override
	public void onFailure(AsyncRequest request) {
		TaskInfo task = request.getTask();
		task.state = TaskInfo.State.STATE_FAILED;

		TransmissionService service = mServiceReference.get();
		if (service != null) {
			// The task is removed right away, while the notification is only queued, so listeners
			// hear of the failure after the service has already dropped the task.
			service.removeTask(task);
			Message.obtain(this, MSG_NOTIFY_STATE_CHANGED, task).sendToTarget();
		}

	}
	@Override
	public void onProgress(AsyncRequest request) {
		TaskInfo task = request.getTask();
		// The message carries the same TaskInfo object, not a copy of it, so listeners see its
		// position as it is when the message is handled, which may be ahead of when it was posted.
		Message.obtain(this, MSG_NOTIFY_PROGRESS_CHANGED, task).sendToTarget();
	}
	@Override
	public void onPause(AsyncRequest request) {
		TaskInfo task = request.getTask();
		task.state = TaskInfo.State.STATE_PAUSED;

		TransmissionService service = mServiceReference.get();
		if (service != null) {
			Message.obtain(this, MSG_NOTIFY_STATE_CHANGED, task).sendToTarget();
		}
	
	}
	@Override
	public void onCancel(AsyncRequest request) {
		TaskInfo task = request.getTask();
		task.state = TaskInfo.State.STATE_CANCELED;

		TransmissionService service = mServiceReference.get();
		if (service != null) {
			Message.obtain(this, MSG_NOTIFY_STATE_CHANGED, task).sendToTarget();
		}
	}
	@Override
	public void onFinish(AsyncRequest request) {
		TaskInfo task = request.getTask();
		task.state = TaskInfo.State.STATE_COMPLETED;

		TransmissionService service = mServiceReference.get();
		if (service != null) {
			service.removeTask(task);
			Message.obtain(this, MSG_NOTIFY_STATE_CHANGED, task).sendToTarget();
		}

	}
	
}
