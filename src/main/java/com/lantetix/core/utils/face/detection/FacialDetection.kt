/*
 * Defines the face detector contract: detect turns a camera frame into a stream of face lists,
 * onDestroy releases resources, and get builds the ML Kit version.
 */
package com.lantetix.core.utils.face.detection

import android.content.Context
import com.lantetix.core.entities.CameraImage
import com.lantetix.core.entities.user.BioIdentityModel
import io.reactivex.Observable

interface FacialDetection {
    fun detect(image: CameraImage): Observable<List<BioIdentityModel>>
    fun onDestroy()

    companion object {
        fun get(context: Context): FacialDetection =
            FacialDetectionMLKit(context)

        fun close() {
        }
    }
}
