/*
 * Changes the given FrameLayout parameters in place so the child wraps its content on both axes
 * and sits centered, then returns that same object.
 */
package com.lantetix.rf.pages.main

import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import kotlin.jvm.functions.Function1

internal object CenteredWrapLayout : Function1<FrameLayout.LayoutParams, FrameLayout.LayoutParams>{
    override fun invoke(it: FrameLayout.LayoutParams): FrameLayout.LayoutParams =
        it.apply {
            width      = ViewGroup.LayoutParams.WRAP_CONTENT
            height     = ViewGroup.LayoutParams.WRAP_CONTENT
            gravity    = Gravity.CENTER
        }
}
