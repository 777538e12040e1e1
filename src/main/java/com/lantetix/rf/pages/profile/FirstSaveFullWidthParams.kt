/*
 * Changes and returns the same FrameLayout params object, so the view fills its parent's width,
 * wraps its content's height and is centred.
 */
package com.lantetix.rf.pages.profile

import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout

internal object FirstSaveFullWidthParams : (FrameLayout.LayoutParams) -> FrameLayout.LayoutParams
{
    override fun invoke(layoutParams: FrameLayout.LayoutParams) = layoutParams.apply {
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        gravity = Gravity.CENTER
    }
}
