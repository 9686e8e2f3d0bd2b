/*
 * Shows a short toast, and does nothing for a null activity or a null or empty message.
 */
package com.fenmetix.libopensdk.util

import android.app.Activity
import android.widget.Toast

object ToastUtil {
    @JvmStatic
    fun showCustomToast(activity: Activity?, msg: String?) {
        if (activity == null || msg.isNullOrEmpty()) return
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
    }
}
