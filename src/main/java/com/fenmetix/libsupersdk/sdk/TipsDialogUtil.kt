package com.fenmetix.libsupersdk.sdk

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface

object TipsDialogUtil {
    /**
     * A message the player must confirm; the confirm runs onClick with the dialog.
     */
    fun showCustomDialog(activity: Activity, message: String, onClick: (DialogInterface) -> Unit) {
        AlertDialog.Builder(activity)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok) { dialog, _ -> onClick(dialog) }
            .show()
    }
}
