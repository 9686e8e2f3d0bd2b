/*
 * A base activity that keeps at most one waiting dialog open and shows short toasts.
 */
package com.fenmetix.libopensdk.service.login.ui

import android.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.fenmetix.libopensdk.base.R
import com.fenmetix.libopensdk.util.ToastUtil

/**
 * The login activity's waiting dialog and toasts.
 */
open class ActivityWithDialog : FragmentActivity() {

    private var loginDialog: AlertDialog? = null

    fun showLoginDialog(msg: String, onSwitchAccount: () -> Unit) {
        // The previous dialog is closed first, so a second call replaces it instead of stacking
        // another on top.
        dismissLoginDialog()
        loginDialog = AlertDialog.Builder(this)
            .setMessage(msg)
            .setCancelable(false)
            .setNegativeButton(R.string.opensdk_switch_account) { _, _ -> onSwitchAccount() }
            .show()
    }

    fun dismissLoginDialog() {
        loginDialog?.dismiss()
        loginDialog = null
    }

    fun showToast(msg: String?) {
        ToastUtil.showCustomToast(this, msg)
    }

    /**
     * The dialog is closed before the activity goes, so it does not outlive its window.
     */
    override fun onDestroy() {
        dismissLoginDialog()
        super.onDestroy()
    }
}
