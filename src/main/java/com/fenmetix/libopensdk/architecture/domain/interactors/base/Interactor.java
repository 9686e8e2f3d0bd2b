/*
 * run() starts the work; its outcome comes back through Callback as success or fail.
 */
package com.fenmetix.libopensdk.architecture.domain.interactors.base;

import com.fenmetix.libopensdk.model.ApiError;

public abstract class Interactor {

    /**
     * The result of an interactor's request.
     */
    public interface Callback<T> {
        void success(T t);

        void fail(ApiError error);
    }

    public abstract void run();
}
