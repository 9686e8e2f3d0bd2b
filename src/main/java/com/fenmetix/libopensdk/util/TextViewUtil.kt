/*
 * Builds text with coloured clickable parts, each of which reports which part was tapped.
 */
package com.fenmetix.libopensdk.util

import android.text.SpannableString
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

object TextViewUtil {

    fun interface OnClickPart {
        fun onClick(text: String)
    }

    /**
     * Makes each of the clickable parts of text a coloured link that reports that part.
     */
    @JvmStatic
    fun addClickPart(color: Int, text: String, clickable: Array<String>, onClick: OnClickPart): CharSequence {
        val spannable = SpannableString(text)
        for (part in clickable) {
            // Only the first occurrence of a part is linked: in "Terms and Terms" the part "Terms"
            // covers 0 to 5 only. Empty or absent parts are skipped.
            val start = text.indexOf(part)
            if (part.isEmpty() || start < 0) continue
            spannable.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) = onClick.onClick(part)

                // Uses the given colour and removes the link underline.
                override fun updateDrawState(ds: TextPaint) {
                    ds.color = color
                    ds.isUnderlineText = false
                }
            }, start, start + part.length, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return spannable
    }
}
