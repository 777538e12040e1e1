/*
 * Once setTouchInterceptor is called, the callback decides each interception, and returning true
 * takes the gesture from the children. Until then, FrameLayout's default applies.
 */
package com.lantetix.rf.utils.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

/**
 * Frame layout whose touch interception can be delegated to a callback.
 */
class TouchFrameLayout : FrameLayout {

    private var interceptor: ((MotionEvent) -> Boolean)? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    fun setTouchInterceptor(intercept: (MotionEvent) -> Boolean) {
        interceptor = intercept
    }

    /**
     * The setter accepts only a non-null function, so once one is set, the superclass interception
     * is never consulted again.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent) =
        if (interceptor != null) interceptor?.invoke(ev)!! else super.onInterceptTouchEvent(ev)
}
