package com.selmetix.wfc.enterprise.threadpool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 单例 线程池
 * ExecutorService
 */
public class WebThreadPool {
    private ExecutorService executorService = Executors.newCachedThreadPool(new InnerThreadFactory());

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
