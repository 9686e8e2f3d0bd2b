/*
 * Logs under the OpenSDK tag. Debug messages can be switched off, but errors always log.
 */
package com.fenmetix.libopensdk.util

import android.util.Log

object LogUtil {
    private const val TAG = "OpenSDK"
    /**
     * True until setDebug changes it.
     */
    private var debug = true

    @JvmStatic
    fun setDebug(debug: Boolean) {
        this.debug = debug
    }

    @JvmStatic
    fun d(msg: String) {
        if (debug) Log.d(TAG, msg)
    }

    @JvmStatic
    fun e(msg: String) {
        Log.e(TAG, msg)
    }

    @JvmStatic
    fun e(throwable: Throwable) {
        Log.e(TAG, throwable.message, throwable)
    }
}
