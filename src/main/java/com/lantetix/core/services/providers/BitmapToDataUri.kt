/*
 * Compresses a bitmap to JPEG at quality 100 and returns it as a base64 data URI; NO_WRAP keeps
 * the base64 text free of line breaks.
 */
package com.lantetix.core.services.providers

import android.graphics.Bitmap
import android.util.Base64

import java.io.ByteArrayOutputStream

object BitmapToDataUri : (Bitmap) -> String {

    override fun invoke(each: Bitmap): String {
        return ByteArrayOutputStream().let { stream ->
            each.compress(Bitmap.CompressFormat.JPEG, 100, stream)
            "data:image/jpeg;base64," +
                    Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP)
        }
    }

}
