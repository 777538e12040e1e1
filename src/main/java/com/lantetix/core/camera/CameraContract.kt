/*
 * Groups the contracts for a camera screen split into view, presenter and interactor. The
 * presenter handles lifecycle and user actions and provides the TextureView surface listener. The
 * interactor takes preview and capture frames with a light value and returns detected identities
 * as Observables. The view controller renders overlays, counts, status, timeout and messages.
 * Config holds mutable options with defaults, typed by the result that the callback receives, and
 * FaceState enumerates face evaluation outcomes.
 */
package com.lantetix.core.camera

import android.view.TextureView

import com.google.android.gms.maps.model.LatLng
import com.lantetix.core.LanteTixCallback
import com.lantetix.core.entities.CameraImage
import com.lantetix.core.entities.RFOverlayDrawable
import com.lantetix.core.entities.RFSize
import com.lantetix.core.entities.user.BioIdentity
import com.lantetix.core.entities.user.BioIdentityModel
import com.lantetix.core.utils.RFConstant

import io.reactivex.Observable

interface CameraContract {

    interface Interactor {
        fun onCapture(image: CameraImage, lux: Float): Observable<List<BioIdentityModel>>
        fun onPreview(image: CameraImage, lux: Float)
        fun reset()
        fun onDestroy()

        fun eventSubscribe(): Observable<Pair<String, Any?>>
        fun getFailedResult(): Any
        fun luminosityValues(): Pair<BioIdentityModel?, Float>
    }

    interface Presenter {
        fun onPause()
        fun onResume()
        fun onDestroy()
        fun onSwitchFlash(): Boolean
        fun onSwitchCamera()
        fun onCapture()
        fun onClose()

        /**
         * The presenter supplies this listener so it can react when the TextureView's surface is
         * created, resized or destroyed.
         */
        val surfaceTextureListener: TextureView.SurfaceTextureListener
    }

    interface ViewCtrl {
        fun clearView()
        fun presentProcessingView(isVisible: Boolean)
        fun presentTimeout(timeout: Long)
        fun presentDetectedCount(count: Int, actualCount: Int)
        fun presentAuxLight(enable: Boolean)
        fun presentOverlay(overlays: Collection<RFOverlayDrawable>)
        fun presentStatus(user: BioIdentity, status: Boolean)
        fun setFrontalFlashLight(isOn: Boolean)
        fun getLuminosity(lumPair: Pair<BioIdentityModel?, Float>)
        fun presentRotation(rotationDegree: Int)
        fun presentMessage(message: String?)

        fun setPreviewSize(size: RFSize)
    }

    /**
     * clazz keeps RESULT_TYPE available at runtime, since the generic parameter is erased; the
     * same parameter types resultListener.
     */
    open class Config<RESULT_TYPE>(
        val clazz: Class<RESULT_TYPE>
        ) {

        var candidates: List<BioIdentity> = listOf()
        var related: List<BioIdentity> = listOf()
        var bounds: List<Set<String>> = listOf()
        var minDetectNumber: Int = 1
        var maxDetectNumber: Int = 0
        /**
         * Null by default, unlike the list options, which start as empty lists.
         */
        var regulationPolygons: List<List<LatLng>>? = null
        var title: String = ""
        var timeout: Long = 30
        var resultListener: LanteTixCallback.Result<RESULT_TYPE>? = null
        var realnessPreferred: Boolean = false
        var realnessEnforced: Boolean = false
        var interruptOnBackAction: Boolean = false
        var interruptOnBackTitle: String = ""
        var interruptOnBackMessage: String = ""
        var useAWSRecognition: Boolean = false
        var imageless: Boolean = false
        var showValues: Boolean = false
        var infinityLoop: Boolean = false
        var dismissDelayInMills: Long = RFConstant.cameraCloseDelay
    }

    enum class FaceState {
        IS_REAL,
        NOT_REAL,
        NOT_CLEAR,
        NOT_BRIGHT,

        IS_EVALUATED,
        NOT_EVALUATED
    }
}
