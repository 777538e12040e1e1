/*
 * Drives a device camera through the legacy android.hardware.Camera API and hands preview frames
 * and still pictures to callers as RxJava Observables. open must run first: it picks a camera by
 * facing, chooses frame rate, preview size and picture size (the sizes through sortSize), applies
 * them, and starts the preview with this object as the preview callback. Flash, capture-size and
 * capture calls share one lock around their parameter read-modify-write, and every emitted
 * CameraImage carries the sizes, formats and rotation chosen here. Preview frames reach a
 * subscriber of extractPreviewFrame through a stored emitter that onPreviewFrame fills once and
 * clears. After close or onDestroy the camera field is null, so the camera calls become no-ops.
 */
package com.lantetix.rf.utils.camera

import android.graphics.ImageFormat
import android.graphics.SurfaceTexture
import android.hardware.Camera
import com.google.gson.Gson
import com.lantetix.core.entities.CameraImage
import com.lantetix.core.entities.RFSize
import com.lantetix.core.services.providers.PhoneSpecifyProvider
import com.lantetix.core.services.providers.RFLog
import com.lantetix.core.utils.RFConstant
import io.reactivex.Emitter
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import kotlin.math.max
import kotlin.math.min

class Camera1Device: Camera.PreviewCallback, CameraModule {
    private val output: PublishSubject<CameraImage> = PublishSubject.create()
    private var camera: Camera? = null
    /**
     * Set by the latest extractPreviewFrame subscription and cleared after one frame is delivered,
     * so each subscription gets at most one frame.
     */
    private var previewEmitter: Emitter<CameraImage>? = null

    /**
     * Stays 0x0 until open stores the chosen sizes; images built before that carry these zeros.
     */
    private var previewSize: RFSize = RFSize(0, 0)
    private var captureSize: RFSize = RFSize(0, 0)
    /**
     * -1 marks a format not yet read from the camera parameters in open.
     */
    private var previewFormat: Int = -1
    private var captureFormat: Int = -1
    /**
     * Sensor orientation in degrees from CameraInfo; each image's rotation is this plus
     * phoneOrientation, without wrapping, so 270 + 90 gives 360.
     */
    private var cameraRotation: Int = 0
    private var phoneOrientation: Int = 0
    private var sensorMirrored = false

    /**
     * Held by openFlash, closeFlash, setCaptureSize and the size change in onCaptureImage so their
     * get-modify-set of parameters does not interleave; open and onPreviewFrame do not take it.
     */
    private val lock: Object = Object()

    init {
        RFLog.d("Camera1Device", "launch")
    }


    override fun open(cameraFacing: CameraModule.Facing, previewTexture: SurfaceTexture, targetPreviewSize: RFSize, phoneOrientation: Int): RFSize {
        this.phoneOrientation = phoneOrientation
        sensorMirrored = (cameraFacing == CameraModule.Facing.FRONT)

        val numberCameras = Camera.getNumberOfCameras()

        val info = Camera.CameraInfo()
        RFLog.d("Camera1Device", "finding camera")
        // Takes the first camera whose facing matches and that opens; a RuntimeException, for
        // example a camera already in use, is swallowed so the next matching id is tried.
        for (i in 0 until numberCameras) {
            Camera.getCameraInfo(i, info)
            if (info.facing == cameraFacing.api1value) {
                try {
                    camera = Camera.open(i)
                    cameraRotation = info.orientation
                    break
                } catch (e: RuntimeException) {
                }
            }
        }

        // open camera
        RFLog.d("Camera1Device", "opening camera")
        // With no matching camera, the no-argument open is used and its rotation is read from
        // camera id 0, which also replaces the info later used for display orientation.
        if (camera == null) {
            camera = Camera.open()
            Camera.getCameraInfo(0, info)
            cameraRotation = info.orientation
        }
        RFLog.d("Camera1Device", "camera opened")

        camera?.parameters?.let { parameters ->
            val pictureSizes = parameters.getSupportedPictureSizes()
            val previewSizes = parameters.getSupportedPreviewSizes()

            // Score each FPS range by its weighted max minus its min and take the best one
            val fps = parameters.supportedPreviewFpsRange.maxByOrNull { (it.maxOrNull() ?: 0) * 1001 - (it.minOrNull() ?: 0) }!!
            parameters.setPreviewFpsRange(fps.minOrNull()!!, fps.maxOrNull()!!)

            // set preview size and make sure that the aspect ratio match
            val previewSize = sortSize(previewSizes, targetPreviewSize)
            parameters.setPreviewSize(previewSize.width, previewSize.height)
            this.previewSize = RFSize(previewSize.width, previewSize.height)
            RFLog.d("Camera1Device", "preview_size: ${this.previewSize}")

            // use the picture size unless it is smaller than the preview size and the preview size
            // is a supported picture size
            val sortedPictureSize = sortSize(pictureSizes, targetPreviewSize)
            // Compares areas: a 1280x720 picture size (921600) is below a 1920x1080 preview
            // (2073600), so capture falls back to the preview size when 1920x1080 is a picture size.
            if (sortedPictureSize.width * sortedPictureSize.height >= previewSize.width * previewSize.height || !pictureSizes.contains(previewSize)) {
                parameters.setPictureSize(sortedPictureSize.width, sortedPictureSize.height)
                captureSize = RFSize(sortedPictureSize.width, sortedPictureSize.height)
            } else {
                parameters.setPictureSize(previewSize.width, previewSize.height)
                captureSize = RFSize(previewSize.width, previewSize.height)
            }
            RFLog.d("Camera1Device", "capture_size: $captureSize")

            previewFormat = parameters.previewFormat

            // Clears a white-balance lock only where the device supports locking, since setting it
            // elsewhere is not allowed.
            if (parameters.isAutoWhiteBalanceLockSupported) {
                parameters.autoWhiteBalanceLock = false
            }

            // JPEG is preferred at quality 100; otherwise the first listed format is recorded as
            // the capture format.
            if (parameters.supportedPictureFormats.contains(ImageFormat.JPEG)) {
                parameters.setJpegQuality(100)
                captureFormat = ImageFormat.JPEG
            } else {
                captureFormat = parameters.supportedPictureFormats.first()
            }

            if (parameters.supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
            }

            // Parameters are a copy, so none of the changes above take effect until they are
            // assigned back here.
            camera?.parameters = parameters
        }

        // Matches the texture's buffer to the chosen preview size so frames are not scaled to a
        // different size.
        previewTexture.setDefaultBufferSize(previewSize.width, previewSize.height)

        camera?.let { setCameraPreviewOrientation(it, info) }
        camera?.setPreviewTexture(previewTexture)
        camera?.setPreviewCallback(this)
        camera?.startPreview()

        return previewSize
    }

    /**
     * The callback is removed before release so no frame is delivered to a released camera;
     * nulling the field turns later calls into no-ops or false results.
     */
    override fun close() {
        camera?.stopPreview()
        camera?.setPreviewCallback(null)
        camera?.release()
        camera = null
    }

    override fun startPreview(): Boolean {
        if (camera == null) {
            return false
        }
        camera?.startPreview()
        return true
    }

    override fun stopPreview(): Boolean {
        if (camera == null) {
            return false
        }
        camera?.stopPreview()
        return true
    }

    /**
     * Nothing is emitted at subscribe time; the next onPreviewFrame call pushes one frame and
     * completes, and a newer subscription replaces an emitter still waiting.
     */
    override fun extractPreviewFrame(): Observable<CameraImage> {
        return Observable.create<CameraImage>{ emitter ->
            previewEmitter = emitter
        }
    }


    override fun onDestroy() {
        close()
        output.onComplete()
    }

    /**
     * Tries torch, then on, then auto, and returns true for the first mode the camera lists; a
     * null mode list (no flash) or no camera gives false.
     */
    override fun openFlash(): Boolean {
        synchronized(lock) {
            camera?.parameters?.let { parameters ->
                val flashModes = parameters.supportedFlashModes ?: return false
                if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                    parameters.flashMode = Camera.Parameters.FLASH_MODE_TORCH
                    camera?.parameters = parameters
                    return true
                } else
                if (flashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
                    parameters.flashMode = Camera.Parameters.FLASH_MODE_ON
                    camera?.parameters = parameters
                    return true
                } else
                if (flashModes.contains(Camera.Parameters.FLASH_MODE_AUTO)) {
                    parameters.flashMode = Camera.Parameters.FLASH_MODE_AUTO
                    camera?.parameters = parameters
                    return true
                }
            }
        }
        return false
    }

    override fun closeFlash(): Boolean {
        synchronized(lock) {
            // Any exception while reading or applying parameters is reported as false rather than
            // propagated.
            try {
                camera?.parameters?.let { parameters ->
                    val flashModes = parameters.supportedFlashModes ?: return false
                    if (!flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) return false
                    parameters.flashMode = Camera.Parameters.FLASH_MODE_OFF
                    camera?.parameters = parameters
                    return true
                }
            } catch (e: Exception) {
                return false
            }
        }
        return false
    }

    override fun setBrightness(brightness: Int) {

    }

    override fun getBrightness(): IntArray {
        return intArrayOf()
    }

    /**
     * Uses the same sortSize rules as open and applies the result immediately, so the next capture
     * uses this size unless onCaptureImage changes it again.
     */
    override fun setCaptureSize(size: RFSize) {
        synchronized(lock) {
            camera?.parameters?.let { parameters ->

                val supportedPictureSizes = parameters.supportedPictureSizes!!
                val sortedPictureSize = sortSize(supportedPictureSizes, size)

                parameters.setPictureSize(sortedPictureSize.width, sortedPictureSize.height)
                this.captureSize = RFSize(sortedPictureSize.width, sortedPictureSize.height)

                camera?.setParameters(parameters)
            }
        }
    }

    /**
     * All work runs when the Observable is subscribed, not when this method is called.
     */
    override fun onCaptureImage(targetSize: RFSize): Observable<CameraImage> {
        return Observable.create<CameraImage>{ emitter ->

            if (captureSize != targetSize) {
                synchronized(lock) {
                    camera?.parameters?.let { parameters ->
                        val supportedPictureSizes = parameters.supportedPictureSizes!!
                        // Keeps only picture sizes whose height-to-width ratio exactly equals the
                        // preview's as floats, so captures keep the preview's framing.
                        val samePreviewRatio = supportedPictureSizes.filter { (it.height.toFloat() / it.width) == (previewSize.height.toFloat() / previewSize.width) }
                        val smallestSizeSameRatio = samePreviewRatio.minByOrNull { it.width * it.height }

                        if (smallestSizeSameRatio != null) {
                            // grow to the largest same-ratio size that still fits the target, respecting sensor rotation
                            var targetPictureSize: Camera.Size = smallestSizeSameRatio
                            // A candidate replaces the current size only when both sides grow and
                            // it still fits the target. Preview 1920x1080, rotation 90, target
                            // 1920x1080, sizes 640x360, 1280x720, 1920x1080, 3840x2160: it grows
                            // to 1920x1080 and skips 3840x2160.
                            for (candidateSize in samePreviewRatio) {
                                // Rotation 90 or 270 gives 1 or 3 and compares sizes to the target
                                // as given; 0 or 180 gives 0 or 2 and compares with the target's
                                // width and height swapped.
                                val typeRotationAngle = (cameraRotation / 90) % 4
                                if (typeRotationAngle == 1 || typeRotationAngle == 3) {
                                    if (candidateSize.width > targetPictureSize.width && candidateSize.height > targetPictureSize.height
                                        && candidateSize.width <= targetSize.width && candidateSize.height <= targetSize.height) {
                                        targetPictureSize = candidateSize
                                    }
                                } else
                                if (typeRotationAngle == 0 || typeRotationAngle == 2) {
                                    if (candidateSize.width > targetPictureSize.width && candidateSize.height > targetPictureSize.height
                                        && candidateSize.height <= targetSize.width && candidateSize.width <= targetSize.height) {
                                        targetPictureSize = candidateSize
                                    }
                                }
                            }

                            // Reached only when a same-ratio size exists; otherwise the picture
                            // size and captureSize stay unchanged.
                            parameters.setPictureSize(targetPictureSize.width, targetPictureSize.height)
                            camera?.setParameters(parameters)
                            captureSize = RFSize(targetPictureSize.width, targetPictureSize.height)
                        }
                    }
                }
            }

            // Only the JPEG callback is given; its data is labelled with captureSize and
            // captureFormat, and the preview is restarted because taking a picture stops it.
            camera?.takePicture(null, null, { bytes, camera ->
                emitter.onNext(CameraImage(bytes!!, captureSize.width, captureSize.height, captureFormat, cameraRotation + phoneOrientation, sensorMirrored))
                emitter.onComplete()
                camera.startPreview()
            })
        }
    }

    override fun getCameraRotation(): Int {
        return cameraRotation
    }


    override fun getSupportedPreviewSizes(cameraFacing: CameraModule.Facing): List<RFSize> {
        return emptyList()
    }

    override fun getSupportedCaptureSizes(cameraFacing: CameraModule.Facing): List<RFSize> {
        return emptyList()
    }

    override fun getPreviewFormat(): Int {
        return previewFormat
    }

    override fun getCaptureFormat(): Int {
        return captureFormat
    }

    @Deprecated("Deprecated in Java")
    override fun onPreviewFrame(data: ByteArray?, camera: Camera?) {
        // Null frame data is ignored, leaving any waiting emitter in place for the next frame.
        data?.let {
            previewEmitter?.onNext(CameraImage(it, previewSize.width, previewSize.height, previewFormat, cameraRotation + phoneOrientation, sensorMirrored))
            previewEmitter?.onComplete()
            previewEmitter = null
        }
    }








    /**
     * The existing comment's rule in numbers: a front sensor at 270 gives (360 - 270) % 360 = 90,
     * while a back sensor at 90 stays 90.
     */
    private fun setCameraPreviewOrientation(camera: Camera, cameraInfo: Camera.CameraInfo) {
        // the front camera is mirrored, so its orientation is applied in the opposite direction
        val result = if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            (360 - cameraInfo.orientation % 360) % 360
        } else {
            (cameraInfo.orientation + 360) % 360
        }
        camera.setDisplayOrientation(result)
    }

    /**
     * Returns one of the supported sizes: an override size if present, else an exact match, else
     * the closest aspect ratio at the largest area among sizes whose shorter side fits a limit.
     */
    private fun sortSize(supportedSizes: List<Camera.Size>, targetSize: RFSize): Camera.Size {
        RFLog.d(this::class.java.simpleName, "find ${targetSize.width}x${targetSize.height} in: \n${Gson().toJson(supportedSizes)}")
        // When the provider gives a dimension, a supported size equal to it in either orientation
        // is returned before any other rule; if none matches, only a log line is written.
        PhoneSpecifyProvider.previewDimension?.let { override ->
            supportedSizes.firstOrNull { (it.width == override.width && it.height == override.height) || (it.width == override.height && it.height == override.width) }?.let {
                return it
            } ?: run {
                RFLog.d(this::class.java.simpleName, "Override Error, ${override.width} x ${override.height} not found")
            }
        }

        // Ratio is shorter side over longer side, so 1920x1080 and 1080x1920 both give 0.5625 and
        // orientation does not matter.
        val targetRatio = min(targetSize.width, targetSize.height).toFloat() / max(targetSize.width, targetSize.height)

        // The limit caps the shorter side; outside debug builds it is 1080, so 3840x2160 is
        // excluded.
        val resolutionLimit = if (RFConstant.debugEnabled) {
            when (RFConstant.debugs.cameraResolution) {
                0 -> 600
                1 -> 720
                2 -> 1080
                else -> 1440
            }
        } else {
            1080
        }

        var targetSupportedSizes = supportedSizes.filter { min(it.width, it.height) <= resolutionLimit }
        // If no size fits under the limit, all sizes are considered again so a result always
        // exists for a non-empty list.
        if (targetSupportedSizes.isEmpty()) {
            targetSupportedSizes = supportedSizes.toList()
        }

        // An exact match in either orientation wins. Otherwise sizes are sorted by ratio
        // closeness, the smaller ratio over the larger, and reduce keeps the first while swapping
        // in a larger size with the same ratio. Target 1280x720 with 960x540, 1920x1080 and
        // 640x480 yields 1920x1080.
        val bestSize = targetSupportedSizes.firstOrNull { max(it.width, it.height) == max(targetSize.width, targetSize.height) && min(it.width, it.height) == min(targetSize.width, targetSize.height) } ?: targetSupportedSizes.map { min(it.width, it.height).toFloat() / max(it.width, it.height) to it }
            .sortedByDescending { min(it.first, targetRatio) / max(it.first, targetRatio) }
            .reduce { acc, ratio -> if (acc.first != ratio.first || acc.second.width * acc.second.height >= ratio.second.width * ratio.second.height) acc else ratio }
            .second

        return bestSize
    }

}
