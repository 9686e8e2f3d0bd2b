/*
 * Reads the app's manifest meta-data and its label through PackageManager.
 */
package com.fenmetix.libopensdk.util

import android.content.Context
import android.content.pm.PackageManager

object AndroidUtil {

    /**
     * The application meta-data value as a string; "" when it is missing.
     */
    @JvmStatic
    fun getAppMetaData(context: Context, key: String): String {
        return try {
            val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            // Any value is turned into text, so an integer 5 gives "5". A missing meta-data block
            // also gives "".
            info.metaData?.get(key)?.toString() ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }
    }

    @JvmStatic
    fun getAppName(context: Context): String {
        // The label the manifest declares, resolved from a string resource when it is one.
        return context.applicationInfo.loadLabel(context.packageManager).toString()
    }
}
