/*
 * A linear layout that swaps its measured width and height when its view rotation is not a
 * multiple of 180 degrees, so a parent reserves the space the rotated box actually covers.
 */
package com.lantetix.core.utils.widgets

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.LinearLayoutCompat
import kotlin.math.roundToInt

class RotatableLinearLayout @JvmOverloads constructor (context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayoutCompat(context, attrs, defStyleAttr) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Example: rotation 90 with content measuring 300x100 reports 100x300, while 0 or 180
        // keeps 300x100.
        if (rotation.roundToInt() % 180 != 0) {
            setMeasuredDimension(measuredHeight, measuredWidth)
        } else {
            setMeasuredDimension(measuredWidth, measuredHeight)
        }
    }
}
