/*
 * Building the object is the whole action: the init block builds and shows the dialog, and only OK
 * runs onConfirm, while Cancel just closes it.
 */
package com.fenmetix.opensdk.ui

import android.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.fenmetix.opensdk.quicklogin.R

/**
 * Asks before a stored account is deleted; shows itself.
 */
class ConfirmDialog(activity: FragmentActivity, onConfirm: () -> Unit) {
    init {
        AlertDialog.Builder(activity)
            .setMessage(R.string.opensdk_delete_account_confirm)
            .setPositiveButton(android.R.string.ok) { _, _ -> onConfirm() }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
}
