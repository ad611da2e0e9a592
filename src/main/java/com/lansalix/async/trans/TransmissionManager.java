/*
 * Process-wide client for TransmissionService. The single instance binds to the service when
 * created and forwards task commands to the ITransmission binder that onServiceConnected supplies.
 * Until that happens mTransmission is null, so the service calls only log the exception, and
 * getTaskCount returns 0. destroy and a service disconnect both drop the singleton, so the next
 * getInstance builds and binds a new instance.
 */
package com.lansalix.async.trans;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.MyApplication;
import com.lansalix.async.trans.internal.ITransmission;
import com.lansalix.async.trans.internal.InternalRawListener;
import com.lansalix.async.trans.internal.TransmissionService;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class TransmissionManager implements ServiceConnection {
	private static final String TAG = "TransmissionManager";
	private static TransmissionManager sManager;
	/**
	 * Starts at 1 after construction. destroy tears down only when the count falls back to 0.
	 */
	private AtomicInteger mRetainCounter;
	private ITransmission mTransmission;
	private Context mContext;
	private InternalRawListener mInternalRawListener;

	public synchronized static TransmissionManager getInstance() {
		if (sManager == null) {
			sManager = new TransmissionManager();
		}

		return sManager;
	}

	private TransmissionManager() {
		mInternalRawListener = new InternalRawListener();
		mRetainCounter = new AtomicInteger(0);
		this.initialize();
	}

	private void initialize() {
		mRetainCounter.incrementAndGet();

		mContext = MyApplication.getInstance();
		// In a new instance mTransmission is still null, so this always binds. BIND_AUTO_CREATE
		// starts the service if it is not already running.
		if (!this.isInitialized()) {
			Intent serviceIntent = new Intent(mContext, TransmissionService.class);
			mContext.bindService(serviceIntent, this, Context.BIND_AUTO_CREATE);
		}
	}

	public boolean isInitialized() {
		return (mTransmission != null);
	}
	/**
	 * 确保在不用时接调用
	 */
	public void destroy(boolean stopService) {
		// The unbind is attempted on every call. A failure is logged, and the count still drops.
		if (mContext != null) {
			try{
				mContext.unbindService(this);
			}catch(Exception e){
				Log.e(TAG, e.getMessage(), e);
			}

			int count = mRetainCounter.decrementAndGet();
			// At zero, the listener's references and the singleton are released. stopService also
			// stops the service itself.
			if (count == 0) {
				mInternalRawListener.clearReference();
				mTransmission = null;
				sManager = null;

				if (stopService) {
					Intent serviceIntent = new Intent(mContext, TransmissionService.class);
					mContext.stopService(serviceIntent);
				}
			}
		}
	}
	
	public void setRootStorageDirectory(String path) {
		try {
			mTransmission.setRootStorageDirectory(path);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	public void registerTaskListener(TaskListener listener) {
		try {
			// The listener goes to the local InternalRawListener, not through mTransmission.
			mInternalRawListener.registerTaskListener(listener);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	public void unregisterTaskListener(TaskListener listener) {
		try {
			mInternalRawListener.unregisterTaskListener(listener);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}
	
	public void addTask(List<TaskInfo> taskinfo) {
		try {
			mTransmission.addTask(taskinfo);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	public void pauseTask(TaskInfo taskinfo) {
		try {
			mTransmission.pauseTask(taskinfo);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}
	
	public void cancelTask(TaskInfo taskinfo) {
		try {
			mTransmission.cancelTask(taskinfo);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	public int getTaskCount() {
		int count = 0;
		try {
			count = mTransmission.getTaskCount();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
		return count;
	}	

	// ServiceConnection
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// Registers the shared raw listener with the service. A failure here is only logged as a
		// warning.
		mTransmission = ITransmission.Stub.asInterface(service);

		try {
			mTransmission.addRawListener(mInternalRawListener);
		} catch (Exception e) {
			Log.w(TAG, e.getMessage(), e);
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// A RemoteException from the dead service is ignored. The instance then unbinds and drops
		// itself so that a later getInstance reconnects.
		try {
			mTransmission.removeRawListener(mInternalRawListener);
		} catch (RemoteException e) {
		}
		mInternalRawListener.clearReference();
		mTransmission = null;
		try {
			mContext.unbindService(this);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
		sManager = null;
	}
}
