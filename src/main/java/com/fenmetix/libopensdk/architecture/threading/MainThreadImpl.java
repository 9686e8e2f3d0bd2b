/*
 * One shared poster that queues Runnables on the main looper.
 */
package com.fenmetix.libopensdk.architecture.threading;

import android.os.Handler;
import android.os.Looper;

import com.fenmetix.libopensdk.architecture.domain.executor.MainThread;

public class MainThreadImpl implements MainThread {

    private static MainThread instance;

    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Synchronized so two threads asking at once cannot make two instances.
     */
    public static synchronized MainThread getInstance() {
        if (instance == null) {
            instance = new MainThreadImpl();
        }
        return instance;
    }

    @Override
    public void post(Runnable runnable) {
        // The Runnable is queued and runs later, even when post is called on the main thread.
        handler.post(runnable);
    }
}
