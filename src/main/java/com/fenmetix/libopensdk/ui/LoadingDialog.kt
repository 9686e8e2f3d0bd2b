/*
 * Wraps one spinner dialog that cannot be cancelled, built for the given activity.
 */
package com.fenmetix.libopensdk.ui

import android.app.Activity
import android.app.Dialog
import android.widget.ProgressBar

/**
 * A spinner over the activity while a request runs.
 */
class LoadingDialog(activity: Activity) {
    private var dialog: Dialog? = Dialog(activity).apply {
        setContentView(ProgressBar(activity))
        setCancelable(false)
    }

    fun showLoading() {
        dialog?.show()
    }

    fun dismissLoading() {
        dialog?.dismiss()
    }

    /**
     * After destroy the dialog reference is null, so later show and dismiss calls do nothing.
     */
    fun destroy() {
        dismissLoading()
        dialog = null
    }
}
