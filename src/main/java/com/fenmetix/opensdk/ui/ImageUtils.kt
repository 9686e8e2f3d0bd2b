package com.fenmetix.opensdk.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri

object ImageUtils {
    /**
     * The picked image's content uri, which the page reads through the WebView; Uri.EMPTY when
     * the picker gave none.
     */
    fun getUri(data: Intent, activity: Activity): Uri = data.data ?: Uri.EMPTY
}
