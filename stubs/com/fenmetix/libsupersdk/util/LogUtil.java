// Stand-in for the SuperSDK host library (the maker's, served nowhere): the host's log, tag "SuperSDK".
package com.fenmetix.libsupersdk.util;

import android.util.Log;

/** d and i log only in debug mode; e always logs. */
public final class LogUtil {
    private static final String TAG = "SuperSDK";
    private static volatile boolean debug;

    private LogUtil() {
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void setDebug(boolean on) {
        debug = on;
    }

    public static void d(String msg) {
        if (debug) Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        if (debug) Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
