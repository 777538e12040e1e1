package com.lantetix.core.utils.face.realface

import android.content.Context
import android.graphics.Rect
import com.lantetix.core.entities.CameraImage
import com.lantetix.core.entities.user.BioIdentityModel
import io.reactivex.Observable

/**
 * Tells whether the faces seen by the camera are real (live) faces: each evaluation writes a
 * realness score into the given BioIdentityModels.
 */
interface RealFace {
    fun reset()

    fun onDestroy()

    fun evaluate(image: CameraImage, rect: Rect): Observable<Float>

    fun evaluate(image: CameraImage, vararg bioIds: BioIdentityModel): Observable<List<BioIdentityModel>>

    fun evaluate(image: CameraImage, bioIds: Iterable<BioIdentityModel>): Observable<List<BioIdentityModel>>

    companion object {
        // Like MaskDetector.get, the Turing engine; release it with onDestroy when finished.
        @JvmStatic
        fun get(context: Context): RealFace = RealFaceTuring(context)

        operator fun invoke(context: Context): RealFace = get(context)
    }
}
