/*
 * Runs transfer tasks for bound clients: each TaskInfo becomes an AsyncRequest, stored in a map
 * keyed by task id under a lock and run on a three-thread pool. Client calls come in through
 * TransmissionBinder, which posts them to the binder handler thread, and each request is built
 * with the response handler. The notify methods push a TaskInfo to every registered remote
 * listener. A connectivity receiver keeps the network flags current, and the download directory
 * can be replaced at runtime. onCreate sets up both handler threads, the binder, the pool and the
 * receiver, and onDestroy stops the tasks and detaches them.
 */
package com.lansalix.async.trans.internal;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;

import com.lansalix.async.trans.TaskInfo;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import com.dalsaza.project.util.Storage;

public class TransmissionService extends Service {

    private TransmissionBinder mDownloaderBinder;
    public static final int DEFAULT_MAX_CONNECTIONS = 10;
    private static final int CORE_POOL_SIZE = 3;
    public static final int DEFAULT_SOCKET_BUFFER_SIZE = 8192;
    public static final int DEFAULT_SOCKET_TIMEOUT = 30 * 1000;
    static final File sDefaultDownloadDirectory = new File(Storage.getAppWorkspace(), "download");

    private List<IRawListener> mListeners;
    private File mDownloadDirectory;
    private Lock mRequestMapLock;
    /**
     * Maps a task id to its running request. It is guarded by mRequestMapLock because onDestroy
     * and the handler threads reach it from different threads.
     */
    private HashMap<String, AsyncRequest> mRequestMap;
    private ExecutorService mExecutor;
    private ConnectivtyChangedReceiver nConnectivtyChangedReceiver;
    private boolean mIsWifiConnected;
    private boolean mIsNetworkAvailable;

    public TransmissionService() {
        // The copy-on-write list lets the notify loops iterate over a snapshot, so they can remove
        // a dead listener mid-loop without a ConcurrentModificationException.
        mListeners = new CopyOnWriteArrayList<IRawListener>();
        mDownloadDirectory = sDefaultDownloadDirectory;
        mRequestMapLock = new ReentrantLock();
        mRequestMap = new HashMap<String, AsyncRequest>();
        mIsWifiConnected = false;
        mIsNetworkAvailable = false;
    }

    BinderHandler mBinderHandler;

    ResponseHandler mResponseHandler;


    @Override
    public void onCreate() {
        super.onCreate();

        new HandlerThread("binder-handler-thread") {
            {
                // getLooper blocks until the new thread has prepared its looper, so mBinderHandler
                // is assigned before onCreate goes on to create the binder.
                start();
                mBinderHandler = new BinderHandler(getLooper(), TransmissionService.this);
            }
        };

        new HandlerThread("response-handler-thread") {
            {
                start();
                mResponseHandler = new ResponseHandler(getLooper(), TransmissionService.this);
            }
        };


        mDownloaderBinder = new TransmissionBinder(this);
        mExecutor = newFixedThreadPool();

        nConnectivtyChangedReceiver = new ConnectivtyChangedReceiver(this);
        registerReceiver(nConnectivtyChangedReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // The current state is read once up front, so the flags are correct even before the
        // receiver gets its first broadcast.
        mIsWifiConnected = ConnectivtyChangedReceiver.isWifiConnected(this);
        mIsNetworkAvailable = ConnectivtyChangedReceiver.isNetworkAvailable(this);
    }

    @Override
    public void onDestroy() {
        // Emptying the listeners first means any notify call made while the tasks are stopped
        // reaches no client.
        mListeners.clear();
        pauseAllTask();
        // Interrupts the pool threads. pauseAllTask has already emptied the map, so these requests
        // are no longer tracked.
        mExecutor.shutdownNow();

        // From here on, calls from clients that are still bound only log warnings in the binder.
        mDownloaderBinder.clearReference();

        mBinderHandler.clearReference();
        // A null field makes any null-handler check on mBinderHandler drop the call instead of
        // posting to a handler whose service reference was cleared.
        mBinderHandler = null;
        mResponseHandler.clearReference();
        mResponseHandler = null;

        unregisterReceiver(nConnectivtyChangedReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mDownloaderBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    void setWifiConnected(boolean connected) {
        mIsWifiConnected = connected;
    }

    void setNetworkAvailable(boolean available) {
        mIsNetworkAvailable = available;
    }

    boolean isNetworkAvailable() {
        return mIsNetworkAvailable;
    }

    File getDownloadDirectory() {
        // The fallback means callers always get a directory back, never null.
        if (mDownloadDirectory == null) {
            mDownloadDirectory = sDefaultDownloadDirectory;
        }
        return mDownloadDirectory;
    }


    void setRootStorageDirectory(String directory) {
        // A null directory, a path naming a file, or a directory that cannot be created falls
        // back to the default; an existing directory is used as it is.
        if (directory == null) {
            mDownloadDirectory = sDefaultDownloadDirectory;
            return;
        }
        File dir = new File(directory);

        // Fall back to the default directory when the path is unusable
        if (dir.isFile()) {
            mDownloadDirectory = sDefaultDownloadDirectory;
            return;
        } else {
            if (!dir.exists()) {
                // mkdirs also creates any missing parent directories.
                boolean success = dir.mkdirs();
                if (!success) {
                    mDownloadDirectory =sDefaultDownloadDirectory;
                    return;
                }
            }
        }
        mDownloadDirectory = dir;
    }


    void addTask(List<TaskInfo> taskInfoList) {
        mRequestMapLock.lock();
        try {
            for (TaskInfo taskInfo : taskInfoList) {
                // Ids already in the map are skipped. For a list [a, b, a] where a is already
                // running, only b is started; if a was not running, a and b each start once.
                if (!mRequestMap.containsKey(taskInfo.id)) {
                    AsyncRequest request = AsyncRequest.build(this, taskInfo, mResponseHandler);
                    // The request is started and recorded while the lock is held, so a concurrent
                    // pause or cancel for the same id waits until it is in the map.
                    request.executeOnExecutor(mExecutor);
                    mRequestMap.put(taskInfo.id, request);
                }
            }
        } finally {
            mRequestMapLock.unlock();
        }
    }

    void pauseTask(TaskInfo taskInfo) {
        mRequestMapLock.lock();
        try {
            if (mRequestMap.containsKey(taskInfo.id)) {
                // Removing the entry before pausing means a later addTask with the same id builds
                // and starts a new request.
                AsyncRequest request = mRequestMap.remove(taskInfo.id);
                if (request != null) {
                    request.pause();
                }
            }
        } finally {
            mRequestMapLock.unlock();
        }
    }

    void cancelTask(TaskInfo taskInfo) {
        mRequestMapLock.lock();
        try {
            if (mRequestMap.containsKey(taskInfo.id)) {
                AsyncRequest request = mRequestMap.remove(taskInfo.id);
                if (request != null) {
                    request.cancel(true);
                }
            }
        } finally {
            mRequestMapLock.unlock();
        }
    }

    void pauseAllTask() {
        mRequestMapLock.lock();
        try {
            Set<Map.Entry<String, AsyncRequest>> entires = mRequestMap.entrySet();
            for (Map.Entry<String, AsyncRequest> entry : entires) {
                AsyncRequest  request = entry.getValue();
                // Each request is paused while the lock is held, and the map is then emptied in
                // one step instead of removing entries during iteration.
                request.pause();
            }
            mRequestMap.clear();
        } finally {
            mRequestMapLock.unlock();
        }
    }

    void addRawListener(IRawListener listener) {
        // Removing first keeps one entry per remote binder, so registering the same client twice
        // leaves just the newest proxy.
        removeRawListener(listener);
        mListeners.add(listener);
    }

    void removeRawListener(IRawListener listener) {
        IRawListener lis = findListener(listener);
        if (lis != null) {
            mListeners.remove(lis);
        }
    }

    int getTaskCount() {
        return mRequestMap.size();
    }

    /**
     * Drops the id from the map only; the request itself is neither paused nor cancelled.
     */
    void removeTask(TaskInfo taskInfo) {
        mRequestMapLock.lock();
        try {
            if (mRequestMap.containsKey(taskInfo.id)) {
                mRequestMap.remove(taskInfo.id);
            }
        } finally {
            mRequestMapLock.unlock();
        }
    }

    private IRawListener findListener(IRawListener listener) {
        IRawListener found = null;
        for (IRawListener lis : mListeners) {
            // Binders are compared by identity because separate proxy objects for the same remote
            // listener share one IBinder.
            if (lis.asBinder() == listener.asBinder()) {
                found = lis;
                break;
            }
        }
        return found;
    }

    void notifyStateChanged(TaskInfo taskInfo) {
        for (IRawListener listener : mListeners) {
            try {
                listener.onStateChanged(taskInfo);
            } catch (RemoteException e) {
                // A RemoteException, such as one from a client process that has died, unregisters
                // that listener.
                mListeners.remove(listener);
            }
        }
    }

    void notifyProgressChanged(TaskInfo taskInfo) {
        for (IRawListener listener : mListeners) {
            try {
                listener.onProgressChanged(taskInfo);
            } catch (RemoteException e) {
                mListeners.remove(listener);
            }
        }
    }

    static ExecutorService newFixedThreadPool() {
        // Uses CORE_POOL_SIZE (3) threads named "Transmission #1", "Transmission #2" and so on.
        // Requests beyond three wait in the pool's queue.
        return Executors.newFixedThreadPool(TransmissionService.CORE_POOL_SIZE,
                new ThreadFactory() {
                    private final AtomicInteger mCount = new AtomicInteger(1);

                    @Override
                    public Thread newThread(Runnable r) {
                        return new Thread(r, "Transmission #" + mCount.getAndIncrement());
                    }
                });
    }
}
