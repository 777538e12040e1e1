/*
 * Changes and returns the passed FrameLayout params so the view wraps its content both ways and
 * sits centred in its frame.
 */
package com.lantetix.rf.pages.profile

import android.view.Gravity
import android.widget.FrameLayout

internal object FirstSaveWrapParams : (FrameLayout.LayoutParams) -> FrameLayout.LayoutParams
{
    override fun invoke(layoutParams: FrameLayout.LayoutParams) = layoutParams.apply {
        width = FrameLayout.LayoutParams.WRAP_CONTENT
        height = FrameLayout.LayoutParams.WRAP_CONTENT
        gravity = Gravity.CENTER
    }
}
