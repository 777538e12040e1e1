/*
 * Extends the content-loading progress bar with one call that tints its indeterminate drawable a
 * solid color and returns the bar so calls can chain.
 */
package com.lantetix.core.utils.widgets

import android.content.Context
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.PorterDuff
import android.os.Build
import android.util.AttributeSet
import androidx.core.widget.ContentLoadingProgressBar

class LoadingViewCompat @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ContentLoadingProgressBar(context, attrs) {

    fun setColor(color: Int): ContentLoadingProgressBar = run {
        // Q and later take a BlendModeColorFilter; older releases use the PorterDuff overload, and
        // SRC_ATOP keeps the drawable's own alpha shape while replacing its color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            indeterminateDrawable.colorFilter = BlendModeColorFilter(color, BlendMode.SRC_ATOP)
        } else {
            indeterminateDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        }
        this
    }

}
