package com.fenmetix.libopensdk.util

import android.app.Activity

object LocaleUtil {
    /**
     * The activity's locale as a language tag, e.g. "en-US".
     */
    @JvmStatic
    fun getDefaultLocale(activity: Activity): String {
        return activity.resources.configuration.locales[0].toLanguageTag()
    }
}
