package com.lansalix.async.trans.internal;

import android.os.AsyncTask;

import com.lansalix.async.trans.TaskInfo;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The base class of requests, contains the pause & cancel notifications.
 * @see #isPausedOrCancelled()
 * @see #pause()
 * @see #isPaused()
 */
public abstract class AsyncRequest extends AsyncTask<Void, Void, Boolean> {

	/**
	 * The interval counts reads, not bytes.
	 */
	public static final int MINI_DOWNLOAD_PROGRESS_INTERVAL = 32;// Updates every 32 loops.
	public static final int BUFFER_SIZE = 8192;// 8K buffer each read.

	
	/**
	 * Protects by the boolean Atomic operation class.
	 */
	private final AtomicBoolean mPasued = new AtomicBoolean(false);
	
	protected TransmissionService service;
	/**
	 * The requesting task information.
	 */
	protected final TaskInfo task;
	/**
	 * The request status notification handler.
	 */
	protected final IResponseHandler responseHandler;
	
	/**
	 * Constructs an instance of the {@link AsyncRequest}
	 * @param service The manipulation entity.
	 * @param task A transmission task information.
	 * @param responseHandler The response handler of the request.
	 */
	public AsyncRequest(TransmissionService service, TaskInfo task, IResponseHandler responseHandler) {
		this.service = service;
		this.task = task;
		this.responseHandler = responseHandler;
	}
	
	/**
	 * Gets the task information which this request of.
	 * @return The task information which this request of.
	 */
	public TaskInfo getTask() {
		return task;
	}

	@Override
	protected final Boolean doInBackground(Void... params) {
		//Fail directly if the network is unavailable.
		if(!service.isNetworkAvailable()) {
			// This fails before doExecute, so only a failure notification is sent and no start
			// notification.
			task.error = "传输失败，请检查网络连接";
			sendFailureNotification();
			return false;
		} else {
			return doExecute();
		}
	}
	
	@Override
	protected final void onPostExecute(Boolean result) {
		// Only true sends finish here; false results have either already sent failure, pause or
		// cancel, or send nothing.
		if (result) {
			sendFinishNotification();
		}
	}

	/**
	 * Subclass implements actual logic of the request.
	 * @return True if execute successfully, otherwise false.
	 */
	protected abstract boolean doExecute();
	
	/**
	 * Whether the request has been paused or cancelled.
	 * @return True if the request has been suspended or canceled, otherwise false.
	 */
	public final boolean isPausedOrCancelled() {
		// Every true result sends a pause or cancel notification, so each repeated check sends the
		// notification again.
		final boolean result = mPasued.get() || this.isCancelled();
		//Sends pause/cancel notification.
		if(result) {
			// pause() also cancels, so the paused flag is checked first to tell the two cases
			// apart.
			if(isPaused()) {
				sendPauseNotification();
			} else {
				sendCancelNotification();
			}
		}
		return result;
	}
	
	/**
	 * Pauses the task, which also cancels its execution.
	 */
	public final void pause() {
		mPasued.set(true);
		// cancel(true) interrupts the worker thread, and a cancelled AsyncTask does not get
		// onPostExecute.
		this.cancel(true);
	}
	
	/**
	 * Whether the task has been paused.
	 * It is different from {@link #isPausedOrCancelled()} which 
	 * is also true when the task was cancelled.
	 * @return True if task is paused, otherwise false.
	 */
	public final boolean isPaused() {
		return mPasued.get();
	}

	/*
	 * NOTIFICATIONS
	 */
	protected void sendWaitNotification() {
		if(responseHandler != null) {
			responseHandler.onWait(this);
		}
	}
	protected void sendStartNotification() {
		if(responseHandler != null) {
			responseHandler.onStart(this);
		}
	}
	protected void sendFailureNotification() {
		if(responseHandler != null) {
			responseHandler.onFailure(this);
		}
	}
	protected void sendProgressNotification() {
		if(responseHandler != null) {
			responseHandler.onProgress(this);
		}
	}
	protected void sendPauseNotification() {
		if(responseHandler != null) {
			responseHandler.onPause(this);
		}
	}
	protected void sendCancelNotification() {
		if(responseHandler != null) {
			responseHandler.onCancel(this);
		}
	}
	protected void sendFinishNotification() {
		if(responseHandler != null) {
			responseHandler.onFinish(this);
		}
	}

	/**
	 * Builds the request for the task.
	 */
	public final static AsyncRequest build(TransmissionService service, TaskInfo task, IResponseHandler responseHandler) {
		// Every built request is a download, and building it already sends the wait notification.
		return new AsyncDownloadRequest(service, task, responseHandler);
	}
	
}
