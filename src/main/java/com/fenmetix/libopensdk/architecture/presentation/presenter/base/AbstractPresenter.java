/*
 * Base for presenters: keeps the background executor and main-thread poster that subclasses use to
 * run work and return to the UI.
 */
package com.fenmetix.libopensdk.architecture.presentation.presenter.base;

import com.fenmetix.libopensdk.architecture.domain.executor.Executor;
import com.fenmetix.libopensdk.architecture.domain.executor.MainThread;

public abstract class AbstractPresenter {

    protected Executor mExecutor;
    protected MainThread mMainThread;

    public AbstractPresenter(Executor executor, MainThread mainThread) {
        mExecutor = executor;
        mMainThread = mainThread;
    }
}
