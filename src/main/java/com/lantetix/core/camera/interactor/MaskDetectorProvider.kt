/*
 * Returns the MaskDetector from its static get, using the stored context, each time it is invoked.
 */
package com.lantetix.core.camera.interactor

import android.content.Context
import com.lantetix.core.utils.face.mask.MaskDetector

internal class MaskDetectorProvider(private val context: Context) : () -> MaskDetector {
    override fun invoke(): MaskDetector {
        return MaskDetector.get(context)
    }
}
