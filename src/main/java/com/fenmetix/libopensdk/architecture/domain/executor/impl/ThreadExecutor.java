/*
 * One shared instance runs every posted Runnable on a thread from a single pool.
 */
package com.fenmetix.libopensdk.architecture.domain.executor.impl;

import com.fenmetix.libopensdk.architecture.domain.executor.Executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One thread pool for the whole SDK.
 */
public class ThreadExecutor implements Executor {

    private static final ThreadExecutor INSTANCE = new ThreadExecutor();

    /**
     * A cached pool makes new threads as needed, with no upper bound, and reuses idle ones.
     */
    private final ExecutorService pool = Executors.newCachedThreadPool();

    public static Executor getInstance() {
        return INSTANCE;
    }

    @Override
    public void post(Runnable runnable) {
        pool.execute(runnable);
    }
}
