/*
 * Shows each bitmap it receives in the image view, or nothing if the view is null.
 */
package com.lantetix.rf.pages.main

import android.graphics.Bitmap
import androidx.appcompat.widget.AppCompatImageView

internal class ImageBitmapSetter(private val view: AppCompatImageView?) : ((Bitmap) -> Unit) {
    override fun invoke(it: Bitmap) {
        view?.setImageBitmap(it)
    }
}
