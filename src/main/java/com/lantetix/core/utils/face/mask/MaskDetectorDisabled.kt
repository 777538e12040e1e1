/*
 * Stub detector: it sets maskProb to -1 on every identity and emits them at once as one list,
 * holding no resources to free.
 */
package com.lantetix.core.utils.face.mask

import android.content.Context
import com.lantetix.core.entities.CameraImage
import com.lantetix.core.entities.user.BioIdentityModel
import io.reactivex.Observable

class MaskDetectorDisabled(context: Context) : MaskDetector {
    override fun onDestroy() {}

    override fun detectMask(image: CameraImage, vararg bioIds: BioIdentityModel)
            : Observable<List<BioIdentityModel>> {
        return detectMask(image, bioIds.asIterable())
    }

    override fun detectMask(image: CameraImage, bioIds: Iterable<BioIdentityModel>)
            : Observable<List<BioIdentityModel>> {
        val result = bioIds.map {
            // apply returns the same object, so the caller's models themselves carry the -1.
            it.apply {
                maskProb = -1f
            }
        }
        return Observable.just(result)
    }
}
