/*
 * Runs service commands on the thread of the looper it is built with. Each message's what code
 * picks one TransmissionService call, and its obj is cast to that call's argument. A message with
 * an unknown code, or one handled after clearReference has dropped the service, does nothing.
 */
package com.lansalix.async.trans.internal;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lansalix.async.trans.TaskInfo;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

class BinderHandler extends Handler {

	public static final int MSG_SET_ROOT_STORAGE_DIRECTORY = 1;
	public static final int MSG_ADD_TASK = 2;
	public static final int MSG_PAUSE_TASK = 4;
	public static final int MSG_CANCEL_TASK = 8;
	public static final int MSG_ADD_LISTENER = 16;
	public static final int MSG_REMOVE_LISTENER = 32;
	
	private final AtomicReference<TransmissionService> mServiceReference = new AtomicReference<TransmissionService>();
	
	BinderHandler(Looper looper, TransmissionService service) {
		super(looper);
		mServiceReference.set(service);
	}
	
	/**
	 * The cast of obj to a List of TaskInfo is unchecked, so a sender of MSG_ADD_TASK must put
	 * such a list in the message.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void handleMessage(Message msg) {
		TransmissionService service = mServiceReference.get();
		if(service != null) {
			switch (msg.what) {
			case MSG_SET_ROOT_STORAGE_DIRECTORY:
				service.setRootStorageDirectory((String) msg.obj);
				break;
			case MSG_ADD_TASK:
				service.addTask((List<TaskInfo>)msg.obj);
				break;
			case MSG_PAUSE_TASK:
				service.pauseTask((TaskInfo)msg.obj);
				break;
			case MSG_CANCEL_TASK:
				service.cancelTask((TaskInfo)msg.obj);
				break;
			case MSG_ADD_LISTENER:
				service.addRawListener((IRawListener)msg.obj);
				break;
			case MSG_REMOVE_LISTENER:
				service.removeRawListener((IRawListener)msg.obj);
				break;
			}
		}
	}
	
	/**
	 * Clears the service before quitting the looper, so a message still being handled after this
	 * finds null and is skipped.
	 */
	void clearReference() {
		mServiceReference.set(null);
		getLooper().quit();
	}

}
