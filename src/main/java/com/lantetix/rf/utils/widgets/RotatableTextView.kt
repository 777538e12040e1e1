package com.lantetix.rf.utils.widgets

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import kotlin.math.roundToInt

class RotatableTextView : AppCompatTextView {

    private var rendered = false
    private var rotateDegree = 0f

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
        // Quarter turns swap the measured size, e.g. 200x50 becomes 50x200; -90 swaps too.
        if (rotateDegree.roundToInt() % 180 != 0)
            setMeasuredDimension(measuredHeight, measuredWidth)
        else
            setMeasuredDimension(measuredWidth, measuredHeight)
        rendered = true
    }

    override fun setRotation(rotation: Float) {
        // The view itself is never rotated; the angle is kept in the range -359..359 for onMeasure
        // and onDraw, which run again, e.g. 450 becomes 90.
        rotateDegree = rotation % 360
        requestLayout()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // Each turn translates the origin so the rotated text stays inside the bounds; -90 matches
        // 270 and -270 matches 90.
        when (rotateDegree.roundToInt()) {
            90 -> {
                canvas.translate(width.toFloat(), 0f)
                canvas.rotate(90f)
            }
            180 -> {
                canvas.rotate(180f)
                canvas.translate((-width).toFloat(), (-height).toFloat())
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
                canvas.translate((-width).toFloat(), (-height).toFloat())
            }
            -270 -> {
                canvas.translate(width.toFloat(), 0f)
                canvas.rotate(90f)
            }
        }
        // Padding is applied after the rotation, so it follows the rotated frame.
        canvas.translate(compoundPaddingLeft.toFloat(), extendedPaddingTop.toFloat())
        layout.draw(canvas)
    }

    private fun initView() {
        // Adds the real view rotation to the angle (a layout's android:rotation has reached it
        // through setRotation) and resets the real rotation to 0, so only onDraw turns the text.
        rotateDegree = (rotateDegree + rotation) % 360
        super.setRotation(0f)
    }
}
