/*
 * A ContentLoadingProgressBar whose spinner colour can be tinted with one call, which returns the
 * bar for chaining.
 */
package com.lantetix.rf.utils.widgets

import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.os.Build
import androidx.core.widget.ContentLoadingProgressBar

class LoadingViewCompat : ContentLoadingProgressBar {
    constructor(context: android.content.Context) : super(context)
    constructor(context: android.content.Context, attrs: android.util.AttributeSet) : super(context, attrs)

    fun setColor(color: Int): ContentLoadingProgressBar {
        // BlendModeColorFilter needs API 29, so older versions use the PorterDuff overload;
        // SRC_ATOP tints only the drawable's visible pixels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            indeterminateDrawable.colorFilter = BlendModeColorFilter(color, BlendMode.SRC_ATOP)
        } else
            indeterminateDrawable.setColorFilter(color, android.graphics.PorterDuff.Mode.SRC_ATOP)

        return this
    }
}
