/*
 * Sets a bitmap on a group shot cell's first child; if that child is not an AppCompatImageView,
 * nothing happens.
 */
package com.lantetix.core.services.providers

import android.graphics.Bitmap
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatImageView

internal object GroupshotCellBinder : (Bitmap, FrameLayout) -> Unit {
    override fun invoke(bitmap: Bitmap, cellView: FrameLayout) {
        (cellView.getChildAt(0) as? AppCompatImageView)?.setImageBitmap(bitmap)
    }
}
