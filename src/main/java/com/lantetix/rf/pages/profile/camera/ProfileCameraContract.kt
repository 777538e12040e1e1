/*
 * Declares the three roles of the profile camera screen: a view controller that toggles capture,
 * sizes the preview and shows overlays and rotation; a presenter that supplies the texture
 * listener and handles capture and close; and an interactor that takes preview frames and maps a
 * captured image to an identity stream.
 */
package com.lantetix.rf.pages.profile.camera

import android.view.TextureView

import com.lantetix.core.entities.CameraImage
import com.lantetix.core.entities.RFOverlayDrawable
import com.lantetix.core.entities.RFSize
import com.lantetix.core.entities.user.BioIdentity

import io.reactivex.Observable

interface ProfileCameraContract {

    interface ViewCtrl {
        fun enableCapture(isEnable: Boolean)
        fun setPreviewSize(size: RFSize)
        fun presentOverlay(overlays: Collection<RFOverlayDrawable>)
        fun presentRotation(rotationDegree: Int)
    }

    interface Presenter {
        val surfaceTextureListener: TextureView.SurfaceTextureListener
        fun onCapture()
        fun onClose()
    }

    interface Interactor {
        fun toSubscribe(): Observable<Pair<String, Any?>>
        fun onDestroy()
        fun onPreview(image: CameraImage)
        fun onCapture(image: CameraImage): Observable<BioIdentity>
    }
}
