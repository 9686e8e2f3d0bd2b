/*
 * Builds ApiError values for network failures. One method decodes a server error body with Gson;
 * the others return fixed errors with status "fail", a NetError code and an English message.
 */
package com.fenmetix.libopensdk.util

import com.google.gson.Gson
import com.fenmetix.libopensdk.architecture.network.NetError
import com.fenmetix.libopensdk.model.ApiError
import okhttp3.ResponseBody

object ErrorUtil {

    /**
     * 解析网络请求结果
     * @param responseBody
     */
    fun parseError(responseBody: ResponseBody?): ApiError {
        // string() reads the OkHttp body, which can be consumed only once, so the caller must not
        // have read it already.
        return Gson().fromJson(responseBody?.string(), ApiError::class.java)
    }

    /**
     * 默认错误
     *
     */
    fun defaultError(): ApiError {
        return ApiError(
            "fail",
            NetError.NETWORK_ERROR,
            "Request failed, please check the network"
        )
    }

    /**
     * 返回结果解析失败
     */
    fun parseError(): ApiError {
        return ApiError(
            "fail",
            NetError.PARSE_ERROR,
            "The server returns a result parsing failure"
        )
    }

    /**
     * The message is passed through as given and may be null.
     */
    fun responseError(errorMsg: String?): ApiError {
        return ApiError(
            "fail",
            NetError.RESPONSE_ERROR,
            errorMsg
        )
    }

    fun urlError(): ApiError {
        return ApiError(
            "fail",
            NetError.URL_ERROR,
            "The request address format is incorrect"
        )
    }
}
