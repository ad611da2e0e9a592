/*
 * Lazily created singleton around one cached thread pool. Callable work is kept as futures so
 * cancle can interrupt it before shutdownNow stops the pool. After cancle, the Runnable overload
 * silently drops new work, while the pool rejects a submitted Callable.
 */
package com.dalsaza.project.util;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ThreadPoolManager {


    private static ThreadPoolManager poolManager;
    private ExecutorService executorService;
    private List<Future<String>> futures = new ArrayList<Future<String>>();

    private ThreadPoolManager() {
        executorService = Executors.newCachedThreadPool();
    }

    public static ThreadPoolManager getInstance() {
        if (poolManager == null)
            poolManager = new ThreadPoolManager();
        return poolManager;
    }

    public void addExecutor(Callable<String> c) {
        Future<String> future = executorService.submit(c);
        // Futures are never removed, so cancle also reaches finished ones, which ignore the
        // cancel.
        futures.add(future);
    }

    /**
     * 提交线程
     *
     * @param runnable
     */
    public void addExecutor(Runnable runnable) {
        if (!executorService.isShutdown()) {
            executorService.execute(runnable);
        }
    }


    /**
     * 销毁所有的线程池
     */
    public void cancle() {
        if (futures.size() > 0) {
            for (Future<String> future : futures) {
                future.cancel(true);
            }
        }

        if (executorService == null || executorService.isShutdown())
            return;
        executorService.shutdownNow();
    }
}
