package com.lantetix.rf.utils.widgets

import android.graphics.Rect
import android.view.View
import androidx.annotation.DimenRes
import androidx.recyclerview.widget.RecyclerView

/**
 * Leaves a gap of the given dimension below every row but the last.
 */
class RecyclerEdge(@DimenRes private val edgeRes: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val last = (parent.adapter?.itemCount ?: 0) - 1
        val edge = if (position in 0 until last) view.resources.getDimensionPixelSize(edgeRes) else 0
        outRect.set(0, 0, 0, edge)
    }
}
