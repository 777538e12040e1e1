/*
 * Shows an image with stroked paths layered on top, and both children fill this FrameLayout.
 * Callers set the picture with setImage and replace the overlay with drawPath. Each drawPath call
 * copies the given lists into the inner view and invalidates it, and onDraw pairs paths with
 * paints by index.
 */
package com.lantetix.rf.utils.widgets

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView

class ImageDrawableView : FrameLayout {

    private class PaintableView(context: Context) : View(context){
        val defaultPaint = Paint()
        val pathList = arrayListOf<Path>()
        val paintList = arrayListOf<Paint>()
        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)

            // Paths are paired with paints by position, and missing paints fall back to
            // defaultPaint; for example, with three paths and one paint, the second and third
            // paths are drawn in red.
            pathList.forEachIndexed { index, path ->
                val paint = paintList.getOrNull(index) ?: defaultPaint
                canvas.drawPath(path, paint)
            }
        }

        override fun onDrawForeground(canvas: Canvas) {
            super.onDrawForeground(canvas)
        }
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private val imageView:AppCompatImageView
    private val pathView:PaintableView

    fun setImage(uri: Uri) {
        imageView.setImageURI(uri)
    }
    fun setImage(bitmap:Bitmap) {
        imageView.setImageBitmap(bitmap)
    }


    fun drawPath(paths:List<Path>, paints:List<Paint>) {
        pathView.pathList.clear()
        pathView.pathList.addAll(paths)

        pathView.paintList.clear()
        pathView.paintList.addAll(paints)
        pathView.invalidate()
    }

    /**
     * Clearing paintList makes every path use defaultPaint.
     */
    fun drawPath(pathList:List<Path>) {
        pathView.pathList.clear()
        pathView.pathList.addAll(pathList)

        pathView.paintList.clear()
        pathView.invalidate()
    }

    init {
        imageView = AppCompatImageView(context)
        this.pathView = PaintableView(context)

        // The image is added first, so pathView is drawn above it; -1 is MATCH_PARENT.
        addView(imageView, FrameLayout.LayoutParams(-1, -1))
        addView(this.pathView, FrameLayout.LayoutParams(-1, -1))

        // The default paint draws red, anti-aliased, 20 px outlines with round caps.
        pathView.defaultPaint.color = Color.RED
        pathView.defaultPaint.style = Paint.Style.STROKE
        pathView.defaultPaint.strokeWidth = 20f
        pathView.defaultPaint.isAntiAlias = true
        pathView.defaultPaint.strokeCap = Paint.Cap.ROUND
    }
}
