package com.fenmetix.libsupersdk.sdk

import android.app.Activity

object LocaleUtil {
    /**
     * The country of the activity's locale, e.g. "US".
     */
    fun getCountry(activity: Activity): String = activity.resources.configuration.locales[0].country
}
