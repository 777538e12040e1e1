/*
 * A text view that turns its text by drawing on a rotated canvas instead of letting the view
 * itself rotate. setRotation only records the angle and requests new layout and drawing. onMeasure
 * swaps width and height for quarter turns, and onDraw turns the canvas and paints the text layout
 * itself.
 */
package com.lantetix.core.utils.widgets

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import kotlin.math.roundToInt

class RotatableTextView : AppCompatTextView {

    private var rendered: Boolean = false
    private var rotateDegree: Float = 0f

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (rotateDegree.roundToInt() % 180 != 0) {
            setMeasuredDimension(measuredHeight, measuredWidth)
        } else {
            setMeasuredDimension(measuredWidth, measuredHeight)
        }
        rendered = true
    }

    /**
     * Stores the angle instead of rotating the view; onMeasure and onDraw apply it.
     */
    override fun setRotation(rotation: Float) {
        // Kotlin's % keeps the sign, so the angle stays within -359 to 359; for example, -450
        // becomes -90.
        rotateDegree = (rotation % 360)
        requestLayout()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // Only exact quarter turns after rounding get a canvas transform, and any other angle
        // draws the text unturned. Matching pairs (270 and -90, 90 and -270, 180 and -180) share
        // one transform.
        val rDegree = rotateDegree.roundToInt()
        when (rDegree) {
            90 -> {
                // Moving the origin to the right edge before turning 90 degrees maps a point (x,
                // y) to (width - y, x), which keeps the turned text inside the view.
                canvas.translate(width.toFloat(), 0f)
                canvas.rotate(90f)
            }
            180 -> {
                canvas.rotate(180f)
                canvas.translate(-width.toFloat(), -height.toFloat())
            }
            270 -> {
                canvas.translate(0f, height.toFloat())
                canvas.rotate(-90f)
            }
            -90 -> {
                canvas.translate(0f, height.toFloat())
                canvas.rotate(-90f)
            }
            -180 -> {
                canvas.rotate(180f)
                canvas.translate(-width.toFloat(), -height.toFloat())
            }
            -270 -> {
                canvas.translate(width.toFloat(), 0f)
                canvas.rotate(90f)
            }
        }
        // Draws the text layout directly instead of calling super.onDraw, offset by the same
        // paddings TextView applies.
        canvas.translate(compoundPaddingLeft.toFloat(), extendedPaddingTop.toFloat())
        layout.draw(canvas)
    }

    private fun initView() {
        // Adds any rotation already on the view to rotateDegree (a layout's android:rotation has
        // reached it through setRotation) and zeroes the real rotation, so the text is turned
        // once, by onDraw only.
        rotateDegree = ((rotateDegree + rotation) % 360)
        super.setRotation(0f)
    }

}
