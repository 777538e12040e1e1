/*
 * Makes a ViewPager wrap its content height. Each child is measured at the pager's inner width
 * with no height limit, and the pager then measures itself again at exactly the tallest child's
 * height.
 */
package com.lantetix.rf.utils.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.ViewPager

class ScalableViewPager : ViewPager {

    constructor(ctx: Context) : super(ctx)

    constructor(ctx: Context, attrs: AttributeSet?) : super(ctx, attrs)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        var widthMeasureSpecChild = widthMeasureSpec

        // Padding is removed and the result clamped at zero; for example, a 300 px width with 16
        // px padding on each side gives children 268 px.
        var calculatedWidth = View.MeasureSpec.getSize(widthMeasureSpecChild) - paddingLeft - paddingRight
        calculatedWidth = Math.max(0, calculatedWidth)
        var mode = View.MeasureSpec.getMode(widthMeasureSpec)
        widthMeasureSpecChild = View.MeasureSpec.makeMeasureSpec(calculatedWidth, mode)

        var maxHeight = 0

        val childCount = childCount
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            // A height spec of 0 means UNSPECIFIED with size 0, so each child reports its natural
            // height.
            child.measure(widthMeasureSpecChild, 0)

            val height = child.measuredHeight
            maxHeight = Math.max(maxHeight, height)
        }

        // Size the pager exactly to its tallest child
        var heightMeasureSpecChild = heightMeasureSpec
        // With no children, or only zero-height ones, the parent's original height spec is used
        // unchanged.
        if (maxHeight != 0) {
            val desiredHeight = maxHeight
            mode = View.MeasureSpec.EXACTLY
            heightMeasureSpecChild = View.MeasureSpec.makeMeasureSpec(desiredHeight, mode)
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpecChild)
    }
}
