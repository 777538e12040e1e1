/*
 * Once setTouchInterceptor is called, the callback decides each interception, and returning true
 * takes the gesture from the children. Until then, CoordinatorLayout's own logic applies.
 */
package com.lantetix.rf.utils.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.coordinatorlayout.widget.CoordinatorLayout

/**
 * Coordinator layout whose touch interception can be delegated to a callback.
 */
class TouchCoordinatorLayout : CoordinatorLayout {

    private var interceptor: ((MotionEvent) -> Boolean)? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    fun setTouchInterceptor(intercept: (MotionEvent) -> Boolean) {
        interceptor = intercept
    }

    /**
     * The setter accepts only a non-null function, so once one is set, superclass interception,
     * behaviors included, is never consulted again.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent) =
        if (interceptor != null) interceptor?.invoke(ev)!! else super.onInterceptTouchEvent(ev)
}
