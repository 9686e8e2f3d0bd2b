package com.fenmetix.libopensdk.architecture.network;

import com.fenmetix.libopensdk.model.ApiError;

public interface ConnectApi {

    /**
     * The parsed reply of a server call, or why there is none.
     */
    interface Callback<T> {
        void onSuccess(T t);

        void onFail(ApiError error);
    }
}
