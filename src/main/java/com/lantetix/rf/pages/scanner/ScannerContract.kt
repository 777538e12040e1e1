/*
 * Defines the scanner screen's three roles: a Presenter that supplies the preview texture
 * listener, camera and flash toggles and result listeners, a ViewCtrl that the fragment implements
 * to size the preview, draw overlays and show a placeholder, and an Interactor that takes camera
 * frames and emits tagged results.
 */
package com.lantetix.rf.pages.scanner

import android.view.TextureView
import com.lantetix.core.entities.CameraImage
import com.lantetix.core.entities.RFBarcode
import com.lantetix.core.entities.RFOverlayDrawable
import com.lantetix.core.entities.RFSize
import io.reactivex.Observable

interface ScannerContract {

    interface Presenter {
        val surfaceTextureListener: TextureView.SurfaceTextureListener
        val screenWidth: Int
        val screenHeight: Int

        fun onDestroy()
        fun pop()

        fun switchFlash(): Boolean
        fun toggleCamera(): Boolean

        fun setValueListener(listener: (String) -> Unit)
        fun setTypeListener(listener: (RFBarcode.Format) -> Unit)

        fun setFormat(format: RFBarcode.Format)
    }

    interface ViewCtrl {

        fun setPreviewSize(size: RFSize)

        fun setOverlay(overlayDrawables: List<RFOverlayDrawable>?)

        fun setPlaceHolderVisible(isVisible: Boolean)
    }

    interface Interactor {
        fun onDestroy()

        fun onPreview(image: CameraImage)

        /**
         * Each item pairs a string tag with a payload, such as "BARCODE_RESULT" with a barcode or
         * "NOTHING_DETECTED" with a bare object.
         */
        fun toSubscribe(): Observable<Pair<String, Any>>

        fun setBarcodeFormat(format: RFBarcode.Format)
    }
}
