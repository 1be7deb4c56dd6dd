/*
 * Holds one lazily created, process-wide cached thread pool whose threads carry numbered names;
 * callers submit work through getExecutorService.
 */
package com.selmetix.wfc.enterprise.threadpool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 单例 线程池
 * ExecutorService
 */
public class WebThreadPool {
    /**
     * A cached pool starts threads on demand and reuses idle ones, so the thread count has no
     * fixed limit.
     */
    private ExecutorService executorService = Executors.newCachedThreadPool(new InnerThreadFactory());

    /** Names the pool's threads. */
    private static class InnerThreadFactory implements ThreadFactory {
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            // incrementAndGet starts at 1, giving WebThreadPool-1, WebThreadPool-2 and so on, with
            // no number repeated across threads.
            return new Thread(r, "WebThreadPool-" + count.incrementAndGet());
        }
    }

    private static class InnerThreadPool {
        private static WebThreadPool INSTANCE = new WebThreadPool();
    }

    private WebThreadPool() {

    }

    public static WebThreadPool getInstance() {
        return InnerThreadPool.INSTANCE;
    }


    public ExecutorService getExecutorService() {
        return executorService;
    }
}
