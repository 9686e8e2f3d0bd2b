package com.fenmetix.libopensdk.architecture.network;

import com.fenmetix.libopensdk.model.ApiError;

/**
 * The raw reply of an HTTP call, delivered on the main thread.
 */
public interface ICallback {
    void onSuccess(String response);

    void onFailure(ApiError apiError);
}
