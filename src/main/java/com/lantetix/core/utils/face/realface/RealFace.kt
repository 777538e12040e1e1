package com.lantetix.core.utils.face.realface

import android.content.Context
import android.graphics.Rect
import com.lantetix.core.entities.CameraImage
import com.lantetix.core.entities.user.BioIdentityModel
import io.reactivex.Observable

/**
 * Tells how real (not a photo or a screen) each detected face is, writing realness and
 * rawRealness into the given models.
 */
interface RealFace {
    fun reset()
    fun onDestroy()

    fun evaluate(image: CameraImage, rect: Rect): Observable<Float>

    fun evaluate(image: CameraImage, vararg bioIds: BioIdentityModel): Observable<List<BioIdentityModel>>

    fun evaluate(image: CameraImage, bioIds: Iterable<BioIdentityModel>): Observable<List<BioIdentityModel>>

    companion object {
        @JvmStatic
        fun get(context: Context): RealFace {
            // Like the mask detector, the classifier is backed by the Turing face engine. Callers
            // must call onDestroy when they are done with it.
            return RealFaceTuring(context)
        }
    }
}
