/*
 * Runs each submitted task on one shared cached pool, which starts threads as needed and reuses
 * idle ones. Tasks run concurrently with no ordering between them.
 */
package com.ralvetec.hotdog.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台线程工具类
 */
public class ThreadUtils {
    private static final ThreadUtils INSTANCE = new ThreadUtils();
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();

    public static ThreadUtils getInstance() {
        return INSTANCE;
    }

    public void run(Runnable runnable) {
        mExecutor.execute(runnable);
    }
}
