/*
 * Defines the camera abstraction for opening a lens onto a preview texture, running preview and
 * flash, capturing or grabbing frames, and querying sizes and formats. The factory picks the
 * implementation from PhoneSpecifyProvider.cameraApi: a value of 1 gives Camera1Device, and any
 * other value gives Camera2Device built with the context. Facing carries each lens direction's
 * constant for both camera APIs.
 */
package com.lantetix.rf.utils.camera

import android.content.Context
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.hardware.camera2.CameraMetadata
import android.os.Build
import com.lantetix.core.entities.CameraImage
import com.lantetix.core.entities.RFSize
import com.lantetix.core.services.providers.PhoneSpecifyProvider
import com.lantetix.core.services.providers.RFLog
import io.reactivex.Observable

interface CameraModule {
    enum class Facing(val api1value: Int, val api2value: Int) {
        FRONT(Camera.CameraInfo.CAMERA_FACING_FRONT, CameraMetadata.LENS_FACING_FRONT),
        BACK(Camera.CameraInfo.CAMERA_FACING_BACK, CameraMetadata.LENS_FACING_BACK),
        /**
         * External lenses have no constant in the older Camera API, so they use -1 there.
         */
        EXTERNAL(-1, CameraMetadata.LENS_FACING_EXTERNAL),
    }

    companion object {
        @JvmStatic
        fun get(context: Context): CameraModule {
            // The device maker and model are logged so each log shows which device the choice was
            // made on.
            RFLog.d("::CameraModule.get", "phone: ${Build.MANUFACTURER} model: ${Build.MODEL}")
            return when (PhoneSpecifyProvider.cameraApi) {
                1 -> Camera1Device()
                else -> Camera2Device(context)
            }
        }
    }

    fun open(cameraFacing: Facing, previewTexture: SurfaceTexture, targetPreviewSize: RFSize, phoneOrientation: Int): RFSize

    fun close()

    fun startPreview(): Boolean
    fun stopPreview(): Boolean

    fun openFlash(): Boolean
    fun closeFlash(): Boolean

    fun onCaptureImage(targetSize: RFSize): Observable<CameraImage>
    fun extractPreviewFrame(): Observable<CameraImage>

    fun getBrightness(): IntArray
    fun setBrightness(brightness: Int)

    fun setCaptureSize(size: RFSize)

    fun getCameraRotation(): Int
    fun getCaptureFormat(): Int
    fun getPreviewFormat(): Int

    fun getSupportedPreviewSizes(cameraFacing: Facing): List<RFSize>
    fun getSupportedCaptureSizes(cameraFacing: Facing): List<RFSize>

    fun onDestroy()
}
