/*
 * Changes and returns the passed FrameLayout params in place: full parent width, height wrapped to
 * content, and centred gravity.
 */
package com.lantetix.rf.pages.profile

import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout

internal object FirstSaveSecondFullWidthParams : (FrameLayout.LayoutParams) -> FrameLayout.LayoutParams
{
    override fun invoke(layoutParams: FrameLayout.LayoutParams) = layoutParams.apply {
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        gravity = Gravity.CENTER
    }
}
