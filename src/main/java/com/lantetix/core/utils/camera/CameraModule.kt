package com.lantetix.core.utils.camera

import android.content.Context
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.hardware.camera2.CameraCharacteristics
import android.os.Build
import android.util.Log

import com.lantetix.core.entities.CameraImage
import com.lantetix.core.entities.RFSize
import com.lantetix.core.services.providers.PhoneSpecifyProvider
import com.lantetix.core.services.providers.RFLog
import com.lantetix.core.utils.RFConstant

import io.reactivex.Observable

interface CameraModule {

    /**
     * Pairs the Camera1 and Camera2 lens constants for each facing.
     */
    enum class Facing(
        val api1value: Int,
        val api2value: Int
    ) {
        FRONT(Camera.CameraInfo.CAMERA_FACING_FRONT, CameraCharacteristics.LENS_FACING_FRONT),
        BACK(Camera.CameraInfo.CAMERA_FACING_BACK, CameraCharacteristics.LENS_FACING_BACK),
        /**
         * Camera1 has no external-facing constant, so -1 matches neither of its facing values.
         */
        EXTERNAL(-1, CameraCharacteristics.LENS_FACING_EXTERNAL),
    }

    companion object {

        @JvmStatic
        operator fun get(context: Context): CameraModule {
            RFLog.d(
                "::CameraModule.get",
                "phone: ${Build.MANUFACTURER} model: ${Build.MODEL}"
            )
            Log.d("CameraModule", "RFConstant camera api level: ${RFConstant.cameraLevel}")
            // Order matters: a per-phone API 1 override wins before the reported hardware level is
            // checked.
            return when {
                PhoneSpecifyProvider.cameraApi == 1 -> Camera1Device(
                    context
                )
                // Only level "3" or "FULL" gets Camera2. LIMITED, LEGACY and any other value,
                // including an empty one, fall back to Camera1.
                RFConstant.cameraLevel == "3" || RFConstant.cameraLevel == "FULL" -> Camera2Device(
                    context
                )
                RFConstant.cameraLevel == "LIMITED" || RFConstant.cameraLevel == "LEGACY" -> Camera1Device(
                    context
                )
                else -> {
                    Camera1Device(context)
                }
            }
        }

    }

    fun open(
        cameraFacing: Facing,
        previewTexture: SurfaceTexture,
        targetPreviewSize: RFSize,
        phoneOrientation: Int
    ): RFSize

    fun getCameraRotation(): Int

    fun getSupportedPreviewSizes(cameraFacing: Facing): List<RFSize>

    fun getSupportedCaptureSizes(cameraFacing: Facing): List<RFSize>

    fun setCaptureSize(size: RFSize)

    fun extractPreviewFrame(): Observable<CameraImage>

    fun onCaptureImage(targetSize: RFSize): Observable<CameraImage>

    fun onDestroy()

    fun stopPreview(): Boolean

    fun close()

    fun openFlash(): Boolean

    fun closeFlash(): Boolean

    fun getBrightness(): IntArray

    fun setBrightness(brightness: Int)

    fun startPreview(): Boolean

    fun getPreviewFormat(): Int

    fun getCaptureFormat(): Int

}
