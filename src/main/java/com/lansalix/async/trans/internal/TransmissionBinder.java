/*
 * Accepts client calls that arrive over the binder interface and hands each one to the service's
 * binder handler as a Message, with the call's argument as the message object, so the work leaves
 * the binder thread. The service is held in an AtomicReference that clearReference empties. After
 * that, each forwarding method only logs a warning and getTaskCount returns 0. If the service is
 * present but its handler is null, a forwarding call is dropped without any log.
 */
package com.lansalix.async.trans.internal;

import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.lansalix.async.trans.TaskInfo;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

class TransmissionBinder extends ITransmission.Stub {
    static final String TAG = TransmissionBinder.class.getName();
    /**
     * Binder threads read this while onDestroy may clear it from another thread, so the
     * AtomicReference makes the cleared value visible to them.
     */
    private final AtomicReference<TransmissionService> mServiceReference = new AtomicReference<TransmissionService>();

    TransmissionBinder(TransmissionService service) {
        mServiceReference.set(service);
    }

    @Override
    public void setRootStorageDirectory(String directory) throws RemoteException {
        Log.d(TAG, "setRootStorageDirectory()");
        TransmissionService service = mServiceReference.get();
        if (service != null) {
            BinderHandler handler = service.mBinderHandler;
            if (handler != null) {
                // sendToTarget only enqueues the message, so the client returns before the
                // directory is actually applied.
                Message.obtain(handler, BinderHandler.MSG_SET_ROOT_STORAGE_DIRECTORY, directory).sendToTarget();
            }
        } else {
            Log.w(TAG, "DownloaderBinder.setRootStorageDirectory() failed!");
        }
    }

    @Override
    public void addTask(List<TaskInfo> taskInfoList) throws RemoteException {
        Log.d(TAG, "addTask()");
        TransmissionService service = mServiceReference.get();
        if (service != null) {
            BinderHandler handler = service.mBinderHandler;
            if (handler != null) {
                // The list is passed as is; the service's addTask later skips any id already in
                // its request map.
                Message.obtain(handler, BinderHandler.MSG_ADD_TASK, taskInfoList).sendToTarget();
            }
        } else {
            Log.w(TAG, "DownloaderBinder.addTask() failed!");
        }
    }


    @Override
    public void pauseTask(TaskInfo taskInfo) throws RemoteException {
        Log.d(TAG, "pauseTask()");
        TransmissionService service = mServiceReference.get();
        if (service != null) {
            BinderHandler handler = service.mBinderHandler;
            if (handler != null) {
                Message.obtain(handler, BinderHandler.MSG_PAUSE_TASK, taskInfo).sendToTarget();
            }
        } else {
            Log.w(TAG, "DownloaderBinder.pauseTask() failed!");
        }
    }

    @Override
    public void cancelTask(TaskInfo taskInfo) throws RemoteException {
        Log.d(TAG, "deleteTask()");
        TransmissionService service = mServiceReference.get();
        if (service != null) {
            BinderHandler handler = service.mBinderHandler;
            if (handler != null) {
                Message.obtain(handler, BinderHandler.MSG_CANCEL_TASK, taskInfo).sendToTarget();
            }
        } else {
            Log.w(TAG, "DownloaderBinder.deleteTask() failed!");
        }
    }


    @Override
    public void addRawListener(IRawListener listener) throws RemoteException {
        Log.d(TAG, "addRawListener()");
        TransmissionService service = mServiceReference.get();
        // Unlike the task methods, this one also rejects a null listener and logs that as a
        // failure instead of posting it.
        if (service != null && service.mBinderHandler != null && listener != null) {
            BinderHandler handler = service.mBinderHandler;
            if (handler != null) {
                Message.obtain(handler, BinderHandler.MSG_ADD_LISTENER, listener).sendToTarget();
            }
        } else {
            Log.w(TAG, "DownloaderBinder.addRawListener() failed!");
        }
    }

    @Override
    public void removeRawListener(IRawListener listener) throws RemoteException {
        Log.d(TAG, "removeRawListener()");
        TransmissionService service = mServiceReference.get();
        // A null listener is rejected here as well, because the service matches listeners through
        // their asBinder and needs a non-null one.
        if (service != null && listener != null) {
            BinderHandler handler = service.mBinderHandler;
            if (handler != null) {
                Message.obtain(handler, BinderHandler.MSG_REMOVE_LISTENER, listener).sendToTarget();
            }
        } else {
            Log.w(TAG, "DownloaderBinder.removeRawListener() failed!");
        }
    }

    @Override
    public int getTaskCount() throws RemoteException {
        TransmissionService service = mServiceReference.get();
        // Reads the count on the binder thread instead of posting a message, because a value must
        // be returned to the caller.
        return service != null ? service.getTaskCount() : 0;
    }

    /**
     * The service calls this from onDestroy so that clients still holding this binder can no
     * longer reach the destroyed service.
     */
    void clearReference() {
        mServiceReference.set(null);
    }
}
