/*
 * Forwards state and progress events that arrive through the IRawListener binder stub to every
 * registered TaskListener, in registration order.
 */
package com.lansalix.async.trans.internal;

import android.os.RemoteException;

import com.lansalix.async.trans.TaskInfo;
import com.lansalix.async.trans.TaskListener;

import java.util.ArrayList;

public class InternalRawListener extends IRawListener.Stub {

	private ArrayList<TaskListener> mTaskListeners = new ArrayList<TaskListener>();

	@Override
	public void onStateChanged(TaskInfo task) throws RemoteException {
		// Forwarding notification.
		for(TaskListener item : mTaskListeners) {
			item.onStateChanged(task);
		}
	}

	@Override
	public void onProgressChanged(TaskInfo task) throws RemoteException {
		// Forwarding notification.
		for(TaskListener item : mTaskListeners) {
			item.onProgressChanged(task);
		}	
	}

	/**
	 * A listener that is already present, by equals, is not added again, so it receives each event
	 * once.
	 */
	public void registerTaskListener(TaskListener listener) {
		if (!mTaskListeners.contains(listener)) {
			mTaskListeners.add(listener);
		}
	}

	public void unregisterTaskListener(TaskListener listener) {
		if (mTaskListeners.contains(listener)) {
			mTaskListeners.remove(listener);
		}
	}

	/**
	 * Empties the list, so later events reach no listener.
	 */
	public void clearReference() {
		mTaskListeners.clear();
	}
	
}
