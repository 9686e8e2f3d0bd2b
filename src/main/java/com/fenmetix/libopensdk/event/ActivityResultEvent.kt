package com.fenmetix.libopensdk.event

import android.content.Context
import android.content.Intent

/**
 * An activity result of the host game, posted by OpenSDKWrapper with the activity as context.
 */
class ActivityResultEvent(val requestCode: Int, val resultCode: Int, val intent: Intent?) {
    var context: Context? = null
}
