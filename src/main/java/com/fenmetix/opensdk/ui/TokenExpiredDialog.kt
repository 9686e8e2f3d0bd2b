package com.fenmetix.opensdk.ui

import android.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.fenmetix.opensdk.quicklogin.R

/**
 * Tells the player that the account's login has expired; shows itself.
 */
class TokenExpiredDialog(activity: FragmentActivity, onConfirm: () -> Unit) {
    init {
        AlertDialog.Builder(activity)
            .setMessage(R.string.opensdk_token_expired)
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok) { _, _ -> onConfirm() }
            .show()
    }
}
