/*
 * A view that paints a list of RFOverlayDrawable items. Callers add, replace or clear items, and
 * each change schedules a redraw; onDraw then hands every item the canvas and the view's current
 * width and height. One lock guards the list, so its changes never overlap the iteration in
 * onDraw.
 */
package com.lantetix.core.utils.widgets

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import com.lantetix.core.entities.RFOverlayDrawable

class RFGraphicOverlay : View {

    constructor(c: Context) : super(c)
    constructor(c: Context, attrs: AttributeSet?) : super(c, attrs)
    constructor(c: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(c, attrs, defStyleAttr)
    constructor(c: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(c, attrs, defStyleAttr, defStyleRes)

    private val lock = Any()
    private val drawables: MutableList<RFOverlayDrawable> = arrayListOf()

    fun add(overlayDrawable: RFOverlayDrawable) {
        synchronized(lock) {
            drawables.add(overlayDrawable)
        }
        invalidate()
    }

    fun addAll(overlayDrawables: Collection<RFOverlayDrawable>) {
        synchronized(lock) {
            drawables.addAll(overlayDrawables)
        }
        invalidate()
    }

    fun replaceAll(overlayDrawables: Collection<RFOverlayDrawable>) {
        synchronized(lock) {
            // Clearing and refilling under one lock means onDraw sees either the old list or the
            // new one, never a half-built one.
            drawables.clear()
            drawables.addAll(overlayDrawables)
        }
        invalidate()
    }

    fun clear() {
        synchronized(lock) {
            drawables.clear()
        }
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        synchronized(lock) {
            // Items are drawn in insertion order, so later ones paint over earlier ones.
            drawables.forEach { drawable ->
                drawable.draw(context, canvas, width, height)
            }
        }
    }

}
