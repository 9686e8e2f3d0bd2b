/*
 * Converts dp to pixels, rounded to the nearest pixel: 3dp at density 1.5 gives 5. A null context
 * uses density 1.
 */
package com.fenmetix.libopensdk.util

import android.content.Context

object ScreenUtil {
    fun dip2px(context: Context?, dp: Float): Int {
        val density = context?.resources?.displayMetrics?.density ?: 1f
        return (dp * density + 0.5f).toInt()
    }
}
