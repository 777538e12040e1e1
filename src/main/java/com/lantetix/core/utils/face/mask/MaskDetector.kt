/*
 * Contract for mask scoring: implementations set maskProb on the given identities and emit them as
 * a list; get always returns a new MaskDetectorTuring, released through onDestroy.
 */
package com.lantetix.core.utils.face.mask

import android.content.Context
import com.lantetix.core.entities.CameraImage
import com.lantetix.core.entities.user.BioIdentityModel
import io.reactivex.Observable

interface MaskDetector {
    fun onDestroy()

    fun detectMask(image: CameraImage, vararg bioIds: BioIdentityModel): Observable<List<BioIdentityModel>>

    fun detectMask(image: CameraImage, bioIds: Iterable<BioIdentityModel>): Observable<List<BioIdentityModel>>

    companion object {
        @JvmStatic
        fun get(context: Context): MaskDetector {
            return MaskDetectorTuring(context)
        }
    }
}
