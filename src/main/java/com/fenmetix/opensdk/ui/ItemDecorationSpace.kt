/*
 * Gives each item spacePx on all four sides, so neighbors end up twice that apart, e.g. 8 gives
 * 16.
 */
package com.fenmetix.opensdk.ui

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * The same space around each item.
 */
class ItemDecorationSpace(private val spacePx: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(spacePx, spacePx, spacePx, spacePx)
    }
}
