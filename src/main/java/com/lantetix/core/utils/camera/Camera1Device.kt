/*
 * Drives one legacy android.hardware.Camera. open picks a camera by facing, sets its fps range,
 * preview and picture sizes, format and focus in a single parameter write, then starts the preview
 * into the given SurfaceTexture with this object as the preview callback. Preview frames are
 * handed out one per subscription: extractPreviewFrame stores an emitter, and onPreviewFrame emits
 * a single frame, completes it and clears it. onCaptureImage may re-pick the picture size, then
 * takes a picture and restarts the preview. open must come first, since every other call does
 * nothing or returns false while camera is null; close releases the camera and onDestroy also
 * completes output.
 */
package com.lantetix.core.utils.camera

import android.content.Context
import android.graphics.ImageFormat
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.util.Log
import com.google.gson.Gson
import com.lantetix.core.entities.CameraImage
import com.lantetix.core.entities.RFSize
import com.lantetix.core.services.providers.PhoneSpecifyProvider
import com.lantetix.core.services.providers.RFLog
import com.lantetix.core.utils.RFConstant
import io.reactivex.Emitter
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * This class has control of a camera device
 * and behaviour by the LEGACY CAMERA API (CAMERA1).
 *
 * The camera stays opened while the device is running and is released by #close.
 *
 * @property camera LEGACY CAMERA API instance to control camera behaviour. android.hardware.Camera.
 * @property cameraRotation orientation of the opened camera sensor.
 * @property phoneOrientation device orientation given when the camera was opened.
 *
 * @property output completed when the device is destroyed.
 * @property previewEmitter emits CameraImage when the preview frame exist. No preview frame extracting if null.
 * @property previewSize size of the preview frames.
 * @property previewFormat format of the preview frames.
 */
class Camera1Device(context: Context) : Camera.PreviewCallback, CameraModule {
    companion object {
        private const val TAG = "Camera1Device"
    }

    /**
     * Null until open succeeds and again after close; every method reaches the camera through a
     * null check.
     */
    private var camera: Camera? = null
    override var cameraRotation: Int = 0
    private var phoneOrientation = 0
    private var previewEmitter: Emitter<CameraImage>? = null
    /**
     * True only when the front camera was requested; it is passed into every CameraImage so
     * consumers can undo mirroring.
     */
    private var sensorMirrored = false

    /**
     * Within this class it is only ever completed, in onDestroy; nothing here emits onto it.
     */
    private val output = PublishSubject.create<CameraImage>()

    /**
     * Stays 0x0 until open chooses a real preview size, which is also the value open returns.
     */
    private var previewSize = RFSize(0, 0)
    private var captureSize = RFSize(0, 0)

    override var previewFormat = -1
    override var captureFormat = -1

    /**
     * Guards the read-modify-write of camera parameters in the flash, capture-size and capture
     * paths so two callers don't overwrite each other's changes.
     */
    private val lock = Any()

    init {
        RFLog.d(TAG,"initialised")
    }

    /**
     * On call this method must release camera resource of camera device and all handlers, streams, etc.
     * And onComplete the camera output.
     * After this method called camera device must not opening again.
     */
    override fun onDestroy() {
        // The camera is released before output completes, so subscribers that react to completion
        // no longer find the camera open.
        this.close()
        this.output.onComplete()
    }

    override fun open(cameraFacing: CameraModule.Facing, previewTexture: SurfaceTexture, targetPreviewSize: RFSize, phoneOrientation: Int): RFSize {
        this.phoneOrientation = phoneOrientation
        this.sensorMirrored = cameraFacing === CameraModule.Facing.FRONT

        // find available camera with the requested facing
        val cameraCount =  Camera.getNumberOfCameras()
        val cameraInfo = Camera.CameraInfo()
        RFLog.d(TAG,"finding camera")
        for (i in 0 until cameraCount) {
            Camera.getCameraInfo(i, cameraInfo)
            // Takes the first index whose facing matches; if Camera.open throws a
            // RuntimeException, for example because that camera is busy, the loop moves on to the
            // next match.
            if (cameraInfo.facing == cameraFacing.api1value) {
                try {
                    camera = Camera.open(i)
                    cameraRotation = cameraInfo.orientation
                    break
                } catch (e: RuntimeException) {
                }

            }
        }

        // fall back to the default camera
        RFLog.d(TAG,"opening camera")
        // Fallback when no requested-facing camera could be opened; the orientation and cameraInfo
        // are then taken from index 0 and later drive the display orientation.
        if (camera == null) {
            camera = Camera.open()
            Camera.getCameraInfo(0, cameraInfo)
            cameraRotation = cameraInfo.orientation
        }
        RFLog.d(TAG,"camera opened")

        // config camera manually
        camera?.parameters?.apply {
            val pictureSizes = supportedPictureSizes
            val previewSizes = supportedPreviewSizes
            // select fps range, preferring a high upper bound and a low lower bound
            val fpsRangeHighest = supportedPreviewFpsRange.maxByOrNull { (it.maxOrNull() ?: 0) * 1001 - (it.minOrNull() ?: 0) }!!
            setPreviewFpsRange(fpsRangeHighest.minOrNull()!!, fpsRangeHighest.maxOrNull()!!)
            // set preview size same ratio as texture
            var sortedSize = sortSize(previewSizes, targetPreviewSize)
            // The preview size comes from sortSize, which prefers the ratio of the texture size
            // and caps the short side.
            setPreviewSize(sortedSize.width, sortedSize.height)
            this@Camera1Device.previewSize = RFSize(sortedSize.width, sortedSize.height)
            RFLog.d(TAG,"preview_size: ${this@Camera1Device.previewSize}")
            // set capture size same ratio as texture, or the preview size when larger and a supported picture size
            sortedSize = listOf(sortSize(pictureSizes, targetPreviewSize), sortedSize).filter { pictureSizes.contains(it) }.maxByOrNull { it.width * it.height }!!
            setPictureSize(sortedSize.width, sortedSize.height)
            captureSize = RFSize(sortedSize.width, sortedSize.height)
            RFLog.d(TAG,"capture_size: $captureSize")
            // preview callBack's format
            this@Camera1Device.previewFormat = previewFormat
            // keep auto white balance unlocked
            if(isAutoWhiteBalanceLockSupported) autoWhiteBalanceLock = false
            // set format, JPEG if supported, otherwise the first supported one
            captureFormat = if(supportedPictureFormats.contains(ImageFormat.JPEG)) {
                jpegQuality = 100
                ImageFormat.JPEG
            }
            else supportedPictureFormats.first()
            // set auto focus
            if(supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
            }
            // getParameters returns a detached object, so every change above takes effect only
            // when it is written back here in one call.
            camera?.parameters = this
        }

        // camera start
        previewTexture.setDefaultBufferSize(previewSize.width, previewSize.height)
        // The texture buffer is sized to the preview first so the frames on screen match the
        // frames given to the callback.
        camera?.let { setCameraPreviewOrientation(it, cameraInfo) }
        camera?.setPreviewTexture(previewTexture)
        // The callback is set before startPreview so the first frames already reach
        // onPreviewFrame.
        camera?.setPreviewCallback(this)
        camera?.startPreview()

        return previewSize
    }

    /**
     * Stops the preview, detaches the callback and releases the camera, then nulls it; a second
     * call does nothing because each step is null-safe.
     */
    override fun close() {
        camera?.stopPreview()
        camera?.setPreviewCallback(null)
        camera?.release()
        camera = null
    }

    /**
     * Empty for this API, like getBrightness, which returns an empty array.
     */
    override fun setBrightness(brightness: Int) {
    }

    /**
     * Returns false only when no camera is open; otherwise it starts the preview and reports true.
     */
    override fun startPreview(): Boolean {
        camera ?: return false
        camera?.startPreview()
        return true
    }

    override fun stopPreview(): Boolean {
        camera ?: return false
        camera?.stopPreview()
        return true
    }

    /**
     * Each subscription overwrites previewEmitter, so only the most recent subscriber receives the
     * next frame.
     */
    override fun extractPreviewFrame(): Observable<CameraImage> {
        return Observable.create {
            this@Camera1Device.previewEmitter = it
        }
    }

    /**
     * Tries torch, then on, then auto, and the first supported mode is applied. A null mode list,
     * meaning no flash, or a missing camera gives false.
     */
    override fun openFlash(): Boolean {
        synchronized(this@Camera1Device.lock) {
            camera?.parameters?.let { parameters ->
                val supportFlashModes = parameters.supportedFlashModes ?: return false
                when {
                    supportFlashModes.contains(Camera.Parameters.FLASH_MODE_TORCH) -> {
                        parameters.flashMode = Camera.Parameters.FLASH_MODE_TORCH
                        camera?.parameters = parameters
                        return true
                    }
                    supportFlashModes.contains(Camera.Parameters.FLASH_MODE_ON) -> {
                        parameters.flashMode = Camera.Parameters.FLASH_MODE_ON
                        camera?.parameters = parameters
                        return true
                    }
                    supportFlashModes.contains(Camera.Parameters.FLASH_MODE_AUTO) -> {
                        parameters.flashMode = Camera.Parameters.FLASH_MODE_AUTO
                        camera?.parameters = parameters
                        return true
                    }
                    else -> return false
                }
            }
            return false
        }
    }

    /**
     * Only OFF is accepted. Any exception from reading or writing the parameters is turned into
     * false.
     */
    override fun closeFlash(): Boolean {
        synchronized(lock) {
            try {
                camera?.parameters?.let { parameters ->
                    val supportFlashModes = parameters.supportedFlashModes ?: return false
                    when {
                        supportFlashModes.contains(Camera.Parameters.FLASH_MODE_OFF) -> {
                            parameters.flashMode = Camera.Parameters.FLASH_MODE_OFF
                            camera?.parameters = parameters
                        }
                        else -> return false
                    }
                    return true
                }
                return false
            } catch (e: Exception) {
                return false
            }
        }
    }

    override fun getBrightness(): IntArray {
        return IntArray(0)
    }

    /**
     * The size written is the nearest match from sortSize, not always the requested one, and
     * captureSize records the size actually set.
     */
    override fun setCaptureSize(size: RFSize) {
        synchronized(this@Camera1Device.lock) {
            camera?.parameters?.let { parameters ->
                val supportedSizes = parameters.supportedPictureSizes
                val sortedSize = sortSize(supportedSizes, size)
                parameters.setPictureSize(sortedSize.width, sortedSize.height)
                this@Camera1Device.captureSize = RFSize(sortedSize.width, sortedSize.height)
                camera?.parameters = parameters
            }
        }
    }

    override fun onCaptureImage(targetSize: RFSize): Observable<CameraImage> {
        return Observable.create<CameraImage> { emitter ->
            if (this@Camera1Device.captureSize != targetSize) {
                // Runs only when the requested size differs from the current one. Only picture
                // sizes with exactly the preview's height/width ratio are kept, and the search
                // starts from the smallest by area.
                synchronized(this@Camera1Device.lock) {
                    camera?.parameters?.let { parameters ->
                        val supportedSizes = parameters.supportedPictureSizes
                        supportedSizes
                                .filter { it.height.toFloat() / it.width.toFloat() == previewSize.height.toFloat() / previewSize.width.toFloat() }
                                .let {
                                    val minimumWidth = it.minByOrNull { it.width * it.height }
                                    if (minimumWidth != null) {
                                        var currentMaxSize: Camera.Size = minimumWidth
                                        it.forEach {

                                            // Maps the sensor angle to a quarter, e.g. 270 gives
                                            // 3. The target is compared directly for 90/270 and
                                            // with sides swapped for 0/180.
                                            val cameraRotationQuarter = cameraRotation / 90 % 4
                                            // sensor rotated by 90 or 270 degrees

                                            if (cameraRotationQuarter == 1 || cameraRotationQuarter == 3) {
                                                // With rotation 90, a target of 1920x1080 and sizes
                                                // 1280x720, 1920x1080 and 3840x2160, the walk moves
                                                // from 1280x720 to 1920x1080 and rejects 3840x2160.
                                                // A size is taken only if it is larger in both sides
                                                // than the current pick.
                                                if (it.width > currentMaxSize.width && it.height > currentMaxSize.height
                                                        && it.width <= targetSize.width && it.height <= targetSize.height) {
                                                    currentMaxSize = it
                                                }
                                                // sensor rotated by 0 or 180 degrees, check size with swapped width and height
                                            } else if (cameraRotationQuarter == 0 || cameraRotationQuarter == 2) {
                                                if (it.width > currentMaxSize.width && it.height > currentMaxSize.height
                                                        && it.height <= targetSize.width && it.width <= targetSize.height) {
                                                    currentMaxSize = it
                                                }
                                            }
                                        }

                                        // If no size matches the ratio, nothing is written and the
                                        // earlier capture size stays.
                                        parameters.setPictureSize(currentMaxSize.width, currentMaxSize.height)
                                        camera?.parameters = parameters
                                        this@Camera1Device.captureSize = RFSize(currentMaxSize.width, currentMaxSize.height)

                                    }
                                }


                    }
                }
            }
            // Only the JPEG callback (third argument) is given. The rotation sent is
            // cameraRotation plus phoneOrientation, not reduced modulo 360. The preview is
            // restarted because taking a picture stops it. If no camera is open, the observable
            // never emits or completes.
            camera?.takePicture(null, null, Camera.PictureCallback { bytes, camera ->
                emitter.onNext(CameraImage(bytes, this@Camera1Device.captureSize.width, this@Camera1Device.captureSize.height, this@Camera1Device.captureFormat, this@Camera1Device.cameraRotation + this@Camera1Device.phoneOrientation, this@Camera1Device.sensorMirrored))
                emitter.onComplete()
                camera.startPreview()
            })
        }
    }

    /**
     * Both size queries return empty lists whatever the facing.
     */
    override fun getSupportedPreviewSizes(cameraFacing: CameraModule.Facing): List<RFSize> {
        return emptyList()
    }

    override fun getSupportedCaptureSizes(cameraFacing: CameraModule.Facing): List<RFSize> {
        return emptyList()
    }

    @Deprecated("Deprecated in Java")
    override fun onPreviewFrame(data: ByteArray?, camera: Camera?) {
        // A null buffer is skipped and the emitter is kept for the next frame.
        data ?: return
        // Emits exactly one frame, completes and clears the emitter; later frames are dropped
        // until someone subscribes again.
        previewEmitter?.onNext(CameraImage(data, previewSize.width, previewSize.height, previewFormat, cameraRotation + phoneOrientation, sensorMirrored))
        previewEmitter?.onComplete()
        previewEmitter = null
    }

    private fun setCameraPreviewOrientation(camera: Camera, cameraInfo: Camera.CameraInfo) {
        // Front: (360 - orientation) % 360, so 270 becomes 90. Back: the orientation itself, so 90
        // stays 90. Phone orientation is not part of this value.
        camera.setDisplayOrientation(when(cameraInfo.facing) {
            Camera.CameraInfo.CAMERA_FACING_FRONT ->  {
                (360 - (cameraInfo.orientation % 360)) % 360
            }
            else -> {
                (360 + cameraInfo.orientation) % 360
            }
        })
    }

    /**
     * A size from PhoneSpecifyProvider.previewDimension, matched in either orientation, overrides
     * everything else. Otherwise it returns an exact match ignoring orientation, or else the
     * closest ratio, with the larger area breaking ties.
     */
    private fun sortSize(supportedSizes: List<Camera.Size>, targetSize: RFSize): Camera.Size {
        RFLog.d(javaClass.simpleName, "find ${targetSize.width}x${targetSize.height} in: \n" + Gson().toJson(supportedSizes))
        PhoneSpecifyProvider.previewDimension?.let { dimension ->
            val devSize = supportedSizes.firstOrNull{
                (it.width == dimension.width && it.height == dimension.height) ||
                (it.width == dimension.height && it.height == dimension.width) }
            if(devSize != null) return devSize
            else RFLog.d(javaClass.simpleName, "Override Error, ${dimension.width} x ${dimension.height} not found")
        }
        // Short side over long side makes the ratio independent of orientation: 1920x1080 and
        // 1080x1920 both give 0.5625.
        val targetRatio = Math.min(targetSize.width, targetSize.height).toFloat() / Math.max(targetSize.width, targetSize.height).toFloat()
        // The short side is capped at 1080 unless debug mode selects 600, 720, 1080 or 1440.
        var targetSideMaxMin = 1080
        if(RFConstant.debugEnabled) {
            targetSideMaxMin = when (RFConstant.debugs.cameraResolution) {
                0 -> 600
                1 -> 720
                2 -> 1080
                else -> 1440
            }
        }
        Log.d("Camera1Device", "Camera1Log: targetSideMaxMin: $targetSideMaxMin cameraResolution: ${RFConstant.debugs.cameraResolution}")
        // Sizes whose short side exceeds the cap are dropped, so 3840x2160 goes at 1080; if none
        // remain, all sizes are used. An exact match of both sides, ignoring orientation, is then
        // returned at once.
        val candidateSizes = supportedSizes
                // cut resolution if resolution too high
                .filter { Math.min(it.width, it.height) <= targetSideMaxMin}
                .let { if (it.isEmpty()) supportedSizes.toList() else it }
        // select same as input size
        candidateSizes.firstOrNull { Math.max(it.width, it.height) == Math.max(targetSize.width, targetSize.height) && Math.min(it.width, it.height) == Math.min(targetSize.width, targetSize.height) }
                ?.let { return it }
        // Target 1920x1080 with 1280x720, 1440x1080 and 960x540 gives similarities 1, 0.75 and 1.
        // After the stable sort, 1280x720 comes first and 960x540 second. The reduce keeps the
        // first entry unless a later one has the same ratio and a larger area, so 1280x720 is
        // returned.
        return candidateSizes
                .map { Math.min(it.width, it.height).toFloat() / Math.max(it.width, it.height).toFloat() to it }
                // sort by ratio comparison || compare size if same suitable ratio
                .sortedByDescending { Math.min(it.first, targetRatio) / Math.max(it.first, targetRatio) }
                .reduce { accSize, currentSize -> if (accSize.first != currentSize.first || accSize.second.width * accSize.second.height >= currentSize.second.width * currentSize.second.height) accSize else currentSize }
                .second
    }
}
