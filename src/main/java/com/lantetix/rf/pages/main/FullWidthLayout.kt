/*
 * Changes the given FrameLayout parameters in place so the child spans the parent's width, wraps
 * its height and is centered, then returns the same object.
 */
package com.lantetix.rf.pages.main

import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import kotlin.jvm.functions.Function1

internal object FullWidthLayout : Function1<FrameLayout.LayoutParams, FrameLayout.LayoutParams>{
    override fun invoke(it: FrameLayout.LayoutParams): FrameLayout.LayoutParams =
        it.apply {
            width      = ViewGroup.LayoutParams.MATCH_PARENT
            height     = ViewGroup.LayoutParams.WRAP_CONTENT
            gravity    = Gravity.CENTER
        }
}
