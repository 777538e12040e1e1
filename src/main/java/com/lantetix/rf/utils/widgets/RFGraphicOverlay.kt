/*
 * A view that draws a list of RFOverlayDrawable objects, passing each one the context, the canvas
 * and the view's current size so it can place itself. The add, replace and clear methods change
 * the list under a lock shared with onDraw. Each then invalidates the view so the new set is
 * drawn.
 */
package com.lantetix.rf.utils.widgets

import android.content.Context
import android.graphics.Canvas
import android.view.View
import com.lantetix.core.entities.RFOverlayDrawable

class RFGraphicOverlay : View {
    private val lock = Any()
    private val drawables = arrayListOf<RFOverlayDrawable>()

    constructor(c: Context) : super(c)
    constructor(c: Context, attrs: android.util.AttributeSet) : super(c, attrs)
    constructor(c: Context, attrs: android.util.AttributeSet, defStyleAttr: Int) : super(c, attrs, defStyleAttr)
    constructor(c: Context, attrs: android.util.AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(
        c,
        attrs,
        defStyleAttr,
        defStyleRes
    )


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

    /**
     * Clearing and refilling under one lock means onDraw never sees the list half replaced.
     */
    fun replaceAll(overlayDrawables: Collection<RFOverlayDrawable>) {
        synchronized(lock) {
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
            // Drawables are drawn in insertion order, so later ones paint over earlier ones.
            for (drawable in drawables) {
                drawable.draw(context, canvas, width, height)
            }
        }
    }
}
