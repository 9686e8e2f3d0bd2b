package com.fenmetix.libopensdk.base

import android.webkit.JavascriptInterface

/**
 * The calls an SDK web page makes on the app; each page's bridge says what they do.
 */
abstract class JSHook {
    @JavascriptInterface
    abstract fun exit()
}
