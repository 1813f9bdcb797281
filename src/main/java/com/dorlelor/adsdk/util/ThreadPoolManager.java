/*
 * A singleton holding one fixed pool of two threads shared across the SDK. Tasks beyond two
 * running at once wait in the pool's queue.
 */
package com.dorlelor.adsdk.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The background threads of the SDK.
 */
public final class ThreadPoolManager {
    private static final ThreadPoolManager INSTANCE = new ThreadPoolManager();
    private final ExecutorService executor = Executors.newFixedThreadPool(2);

    private ThreadPoolManager() {
    }

    public static ThreadPoolManager getInstance() {
        return INSTANCE;
    }

    public ExecutorService getExecutor() {
        return executor;
    }
}
