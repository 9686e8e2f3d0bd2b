/*
 * Reads and writes strings in a private preferences file. A read with a null context gives the
 * default, and apply saves writes in the background.
 */
package com.fenmetix.libopensdk.util

import android.content.Context

object SharedPrefsUtil {
    @JvmStatic
    fun getString(context: Context?, file: String, key: String, def: String): String {
        return context?.getSharedPreferences(file, Context.MODE_PRIVATE)?.getString(key, def) ?: def
    }

    @JvmStatic
    fun putString(context: Context, file: String, key: String, value: String) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply()
    }
}
