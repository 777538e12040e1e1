/*
 * Drives one camera through the Android Camera2 API and hands single YUV frames out as one-shot
 * RxJava streams. open picks a device by lens facing, chooses a preview size, builds the preview
 * and capture ImageReaders and opens the camera. The open callback creates a capture session, and
 * once that session is configured startPreview runs the repeating preview request and registers
 * the frame listener. extractPreviewFrame parks an emitter that the next preview frame fills and
 * completes, while onCaptureImage stops preview and sends one still request whose reader listener
 * emits the shot. open, preview and capture give their callbacks a handler thread that is started
 * in the constructor and quit by onDestroy, and one lock guards the parked emitter and the flash
 * request swaps.
 */
package com.lantetix.rf.utils.camera

import android.content.Context
import android.graphics.ImageFormat
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.hardware.camera2.CaptureFailure
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.TotalCaptureResult
import android.hardware.camera2.params.OutputConfiguration
import android.hardware.camera2.params.SessionConfiguration
import android.media.ImageReader
import android.os.Handler
import android.os.HandlerThread
import android.util.Size
import android.view.Surface
import com.lantetix.core.entities.CameraImage
import com.lantetix.core.entities.RFSize
import com.lantetix.core.entities.exceptions.PermissionDeniedException
import com.lantetix.core.services.providers.PhoneSpecifyProvider
import com.lantetix.core.services.providers.RFLog
import com.lantetix.rf.utils.RFConstant
import io.reactivex.Emitter
import io.reactivex.Observable
import java.util.concurrent.Executor
import kotlin.math.max
import kotlin.math.min

/**
 * Construction starts a thread, so each instance must end with onDestroy. open can be called again
 * on the same instance, because it releases the previous surface and readers before making new
 * ones.
 */
class Camera2Device(context: Context) : CameraModule {

    companion object {
        private const val TAG = "Camera2Device"
        private const val BUFFER_SIZE = 3
    }

    /**
     * Fetched on first use from the constructor's context, which the lazy initializer keeps a
     * reference to.
     */
    private val cameraManager by lazy { context.getSystemService(Context.CAMERA_SERVICE) as CameraManager }

    private var cameraThread: HandlerThread? = null
    /**
     * Set by initHandlerThread and cleared by destroyHandlerThread. Callbacks handed this handler
     * run one at a time on that single thread.
     */
    private var cameraHandler: Handler? = null
    /**
     * Assigned in onOpened and set back to null by close. Preview and still requests are built
     * from it.
     */
    private var camera: CameraDevice? = null
    /**
     * Assigned only in onConfigured and set back to null by close. Every use goes through a safe
     * call, so session work is skipped while it is null.
     */
    private var cameraSession: CameraCaptureSession? = null

    /**
     * Holds a label for the hardware level. The value "LEGACY" turns HDR off both here in open and
     * in the still request.
     */
    private var cameraLevel = "UNKNOWN"
    private var supportSteps = 0

    private var previewTexture: SurfaceTexture? = null
    /**
     * Wraps the texture passed to open. It is released and recreated on each open, and every
     * preview request targets it.
     */
    private lateinit var previewSurface: Surface
    /**
     * Holds up to three preview images. Each repeating preview request also targets it, so the
     * frame listener sees every preview frame.
     */
    private lateinit var previewReader: ImageReader
    private lateinit var previewSize: RFSize

    private lateinit var captureReader: ImageReader
    private lateinit var captureSize: RFSize
    /**
     * Filled from the stream map for captureFormat on each open. Sizing in open does not read it.
     */
    private var captureSizeList: Array<Size>? = null

    /**
     * The capture reader is created with this format as well.
     */
    private val previewFormat = ImageFormat.YUV_420_888
    override fun getPreviewFormat() = previewFormat

    private val captureFormat = ImageFormat.YUV_420_888
    override fun getCaptureFormat() = captureFormat

    /**
     * true: 顺向放置補正（前置相機需要 mirror image）
     * false: 不需要
     */
    private var cameraMirrored = false

    /** 感測器繞取角度 */
    private var sensorRotation = 0

    /**
     * Computed in open from the scene mode list and the level. The still request works out HDR
     * support again on its own.
     */
    private var supportHDR = false

    /**
     * Holds at most one waiting subscriber. extractPreviewFrame sets it, and the next preview
     * frame takes it under lock. A later call replaces an emitter that is still waiting.
     */
    private var previewEmitter: Emitter<CameraImage>? = null

    /**
     * Guards previewEmitter and keeps flash toggles from interleaving their stopRepeating and
     * setRepeatingRequest pairs.
     */
    private val lock = Any()

    init {
        RFLog.d(TAG,"launch")
        initHandlerThread()
    }

    /**
     * Each reader is closed only if an open created it, which isInitialized checks. quitSafely
     * lets messages already due run before the looper stops.
     */
    override fun onDestroy() {
        if (::previewReader.isInitialized) previewReader.close()
        if (::captureReader.isInitialized) captureReader.close()
        destroyHandlerThread()
    }

    override fun setCaptureSize(size: RFSize) {
    }

    override fun getSupportedPreviewSizes(cameraFacing: CameraModule.Facing): List<RFSize> {
        return emptyList()
    }

    override fun getSupportedCaptureSizes(cameraFacing: CameraModule.Facing): List<RFSize> {
        return emptyList()
    }

    /**
     * Returns the chosen preview size right away. The device opens asynchronously, and the session
     * and the preview start later on the handler thread. An empty camera list throws
     * PermissionDeniedException.
     */
    override fun open(
        cameraFacing: CameraModule.Facing,
        previewTexture: SurfaceTexture,
        targetPreviewSize: RFSize,
        phoneOrientation: Int
    ) : RFSize {
        RFLog.d(TAG,"finding camera")
        // Takes the first camera whose LENS_FACING equals the requested facing's api2value. The
        // sequence reads characteristics one camera at a time and stops at the first match. With
        // no match it falls back to the first id of any facing, and only an empty list reaches the
        // throw.
        val (cameraId, characteristics) = cameraManager.cameraIdList.asSequence().map {
            it to cameraManager.getCameraCharacteristics(it)
        }.firstOrNull {
            it.second.get(CameraCharacteristics.LENS_FACING) == cameraFacing.api2value
        } ?: cameraManager.cameraIdList.firstOrNull()?.let {
            it to cameraManager.getCameraCharacteristics(it)
        } ?: throw PermissionDeniedException("No Camera Found")


        RFLog.d(TAG,"set phone rotation")
        // Releasing the previous surface first means a repeated open leaves one live Surface on
        // the texture.
        if (::previewSurface.isInitialized) previewSurface.release()
        previewSurface = Surface(previewTexture)
        // Only a front lens is treated as mirrored. Back and external lenses give false.
        cameraMirrored = characteristics.get(CameraCharacteristics.LENS_FACING) ==
                CameraCharacteristics.LENS_FACING_FRONT

        // Camera2 API level
        cameraLevel = when(characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL)) {
            CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL -> "FULL"
            CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_3 -> "3"
            CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_EXTERNAL -> "EXTERNAL"
            CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED -> "LIMITED"
            CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY -> "LEGACY"
            else -> "UNKNOWN"
        }
        RFLog.d(TAG,"camera2 api level: $cameraLevel")

        // 設定 preview size
        val map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)!!
        // Falls back to 90 degrees when the characteristic is missing. getCameraRotation reports
        // this value, and each CameraImage built here receives it.
        sensorRotation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION) ?: 90

        // Gives true only when the scene mode list exists, contains HDR and the level is not
        // LEGACY. A missing list yields null, and the == true check turns that into false.
        supportHDR = characteristics[CameraCharacteristics.CONTROL_AVAILABLE_SCENE_MODES]
            ?.contains(CameraMetadata.CONTROL_SCENE_MODE_HDR) == true
            && cameraLevel != "LEGACY"
        RFLog.d(this::class.java.simpleName, "camera HDR support: $supportHDR")

        characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP)

        // 設定 trying to get the preview size
        val originSize = map.getOutputSizes(SurfaceTexture::class.java)
        // The sizes offered for SurfaceTexture output go to sortSize, which applies the override,
        // the 1080 cap and the ratio rules.
        val supportSize = sortSize(originSize, targetPreviewSize)
        previewSize = RFSize(supportSize)
        RFLog.d(this::class.java.simpleName, "camera preview_size: $previewSize")

        // 設定 capture size
        captureSizeList = map.getOutputSizes(captureFormat)
        // The capture reader is therefore sized the same as the preview.
        captureSize = previewSize // default

        RFLog.d(this::class.java.simpleName, "camera capture_size: $previewSize")
        // Both old readers are closed before new ones are made, so a repeated open frees the
        // earlier readers' images.
        if (::captureReader.isInitialized) captureReader.close()
        if (::previewReader.isInitialized) previewReader.close()
        // With maxImages 1, a second image cannot be acquired while the first is still open.
        captureReader = ImageReader.newInstance(captureSize.width, captureSize.height, previewFormat, 1)

        // 設定 preview size
        previewTexture.setDefaultBufferSize(previewSize.width, previewSize.height)
        // Frames that no subscriber takes are closed at once in the listener, so these three
        // buffers keep cycling.
        previewReader = ImageReader.newInstance(previewSize.width, previewSize.height, previewFormat, 3)
        val previewStateSurface = previewReader.surface

        // 開始 surface
        val surfaces = listOf(previewSurface, previewStateSurface, captureReader.surface)

        // 設定 preview texture
        this.previewTexture = previewTexture


        RFLog.d(TAG,"opening camera")
        // 開啟 camera
        cameraManager.openCamera(cameraId, object : CameraDevice.StateCallback() {
            // Stores the device and asks for a session over all three surfaces. Any surface that a
            // later preview or still request targets must be in this list. The session's
            // onConfigured then stores the session and starts preview.
            override fun onOpened(it: CameraDevice) {
                RFLog.d(this::class.java.simpleName, "camera opened")
                camera = it
                camera?.createCaptureSession(
                    surfaces,
                    cameraStatesCallback,
                    cameraHandler
                )
            }

            // The parameter shadows the camera field. close then closes the session and the stored
            // device and sets both to null.
            override fun onDisconnected(camera: CameraDevice) {
                camera.close()
                close()
            }

            override fun onError(camera: CameraDevice, error: Int) {
                // Turns the error code into a readable message. The error is only logged, and no
                // waiting frame emitter or capture emitter is signalled.
                val errorMsg = when(error) {
                    CameraDevice.StateCallback.ERROR_CAMERA_IN_USE ->
                        "ERROR_CAMERA_IN_USE: camera being used by a higher-priority camera API client"
                    CameraDevice.StateCallback.ERROR_MAX_CAMERAS_IN_USE ->
                        "ERROR_MAX_CAMERAS_IN_USE: camera device could not be opened because there are too many other open camera devices. Restart / Hardware"
                    CameraDevice.StateCallback.ERROR_CAMERA_DISABLED ->
                        "ERROR_CAMERA_DISABLED: camera device could not be opened due to a device policy."
                    CameraDevice.StateCallback.ERROR_CAMERA_DEVICE ->
                        "ERROR_CAMERA_DEVICE: camera device has encountered a fatal error. The camera device needs to be re-opened to be used again."
                    CameraDevice.StateCallback.ERROR_CAMERA_SERVICE ->
                        "ERROR_CAMERA_SERVICE: camera service has encountered a fatal error."
                    else -> "Unknown"
                }
                RFLog.e(TAG, "::openCamera", Throwable(errorMsg))
                camera.close()
                this@Camera2Device.close()
            }

        }, cameraHandler)

        // This returns before the device has opened.
        return previewSize
    }

    /**
     * The session is closed before the device, and both fields are set to null. The readers and
     * the handler thread stay alive for a later open.
     */
    override fun close() {
        cameraSession?.close()
        cameraSession = null
        camera?.close()
        camera = null
    }

    /**
     * Stays 0 until an open has run.
     */
    override fun getCameraRotation(): Int {
        return sensorRotation
    }

    override fun setBrightness(brightness: Int) {
    }

    override fun getBrightness(): IntArray {
        return intArrayOf()
    }

    /**
     * Replaces the repeating preview request with one that sets FLASH_MODE_TORCH and keeps the
     * same targets and callback. Any thrown error, for example from a closed session, is logged
     * and gives false.
     */
    override fun openFlash(): Boolean {
        synchronized(lock) {
            try {
                cameraSession?.stopRepeating()
                // When the camera is null but a session exists, stopRepeating has already run
                // before the elvis return exits with false, so preview stays stopped.
                cameraSession?.setRepeatingRequest(camera?.previewCaptureRequest(true) ?: return false, cameraPreviewCallback, cameraHandler)
                return true
            } catch (e: Throwable) {
                RFLog.e(this::class.java.simpleName, "openFlash()", e)
            }
            return false
        }
    }

    /**
     * Mirrors openFlash, but the rebuilt request sets FLASH_MODE_OFF.
     */
    override fun closeFlash(): Boolean {
        synchronized(lock) {
            try {
                cameraSession?.stopRepeating()
                cameraSession?.setRepeatingRequest(camera?.previewCaptureRequest(false) ?: return false, cameraPreviewCallback, cameraHandler)
                return true
            } catch (e: Throwable) {
                RFLog.e(this::class.java.simpleName, "closeFlash()", e)
            }
            return false
        }
    }

    /**
     * Called from onConfigured, after a capture failure, and when a capture finds no session. open
     * must have run first, because previewReader is lateinit. With no session the request step is
     * skipped, but the listener is still registered and the result is true.
     */
    override fun startPreview(): Boolean {
        RFLog.d(TAG,"camera start preview")

        // 開啟連續聚焦
        cameraSession?.setRepeatingRequest(
            camera?.previewCaptureRequest(false) ?: return false,
            cameraPreviewCallback,
            cameraHandler
        )

        previewReader.setOnImageAvailableListener(object : ImageReader.OnImageAvailableListener {
            override fun onImageAvailable(reader: ImageReader?) {
                // A null image is skipped and the subscriber waits for a later frame.
                val image = reader?.acquireNextImage() ?: return
                // Reading and clearing the emitter in one locked step means each emitter gets at
                // most one frame, even when frames arrive back to back.
                val emitter = synchronized(lock) { previewEmitter.also { previewEmitter = null } }
                // With no subscriber waiting, the image is closed straight away so the reader's
                // buffers keep cycling.
                if (emitter != null) {
                    val frame = try {
                        CameraImage(image, sensorRotation, cameraMirrored)
                    } catch (e: Throwable) {
                        RFLog.e(TAG, e)
                        image.close()
                        // On failure the image is closed. The emitter is put back only if no newer
                        // one arrived in the meantime, so the subscriber gets the next frame
                        // instead.
                        synchronized(lock) { if (previewEmitter == null) previewEmitter = emitter }
                        return
                    }

                    // The image goes out inside the frame and is not closed here, so it keeps one
                    // of the reader's three buffers until it is closed elsewhere. The completion
                    // that follows ends the Observable from extractPreviewFrame.
                    emitter.onNext(frame)
                    emitter.onComplete()
                } else image.close()
            }
        }, cameraHandler)

        return true
    }

    /**
     * open must have run first. Detaching the listener means an emitter still parked in
     * previewEmitter waits until preview restarts.
     */
    override fun stopPreview(): Boolean {
        RFLog.d(TAG,"camera stop preview")
        cameraSession?.stopRepeating()
        previewReader.setOnImageAvailableListener(null, null)
        return true
    }

    /**
     * Observable.create defers its block, so the emitter is parked only on subscription. Frames
     * reach it only while preview is running.
     */
    override fun extractPreviewFrame(): Observable<CameraImage> {
        return Observable.create { synchronized(lock) { previewEmitter = it } }
    }

    /**
     * Preview stops when this method is called, not when the result is subscribed. This class does
     * not restart preview after a successful shot. Only the no-session path and the failure path
     * call startPreview.
     */
    override fun onCaptureImage(targetSize: RFSize): Observable<CameraImage> {

        // 停止預覽
        stopPreview()

        return Observable.create<CameraImage> { emitter ->

            val request = cameraSession?.let { camera?.captureShotRequest(emitter) } ?: run {
                // With no camera or session, preview is restarted and the stream completes without
                // an item.
                startPreview()
                emitter.onComplete()
                return@create
            }

            // The shot reaches the emitter through the capture reader listener that
            // captureShotRequest sets. This callback only handles failure.
            cameraSession?.capture(
                request,
                object : CameraCaptureSession.CaptureCallback() {
                    override fun onCaptureCompleted(
                        session: CameraCaptureSession?,
                        request: CaptureRequest?,
                        result: TotalCaptureResult?
                    ) {
                        super.onCaptureCompleted(session, request, result)
                    }

                    // Reason 0 is logged as REASON_ERROR and any other value as REASON_FLUSHED.
                    // tryOnError does nothing if the emitter is already disposed or terminated.
                    override fun onCaptureFailed(
                        session: CameraCaptureSession?,
                        request: CaptureRequest?,
                        failure: CaptureFailure?
                    ) {
                        super.onCaptureFailed(session, request, failure)
                        RFLog.e(TAG, "onCaptureFailed",
                            Throwable(if (failure?.reason == 0) "CaptureFailure.REASON_ERROR" else "CaptureFailure.REASON_FLUSHED")
                        )
                        // Stopping first clears the listener, and starting again re-sends the
                        // repeating request and re-registers the listener.
                        stopPreview()
                        startPreview()
                        emitter.tryOnError(Throwable("onCaptureFailed"))
                    }
                },
                cameraHandler
            )
        }
    }

    /**
     * Builds one OutputConfiguration per surface and creates a high-speed session whose callbacks
     * run on the given executor.
     */
    private fun CameraDevice.createSession(
        surfaces: Collection<Surface>,
        callback: CameraCaptureSession.StateCallback,
        executor: Executor
    ) {
        val outputs = surfaces.map { output -> OutputConfiguration(output)}
        createCaptureSession(SessionConfiguration(
            SessionConfiguration.SESSION_HIGH_SPEED,
            outputs, executor, callback)
        )
    }

    /**
     * The thread must be started before its looper is read, because a HandlerThread's looper
     * exists only after start.
     */
    private fun initHandlerThread() {
        cameraThread = HandlerThread("Camera2").apply { start() }
        cameraHandler = Handler(cameraThread!!.looper)
    }

    private fun destroyHandlerThread() {
        cameraThread?.quitSafely()
        cameraThread = null
        cameraHandler = null
    }

    /**
     * Builds a TEMPLATE_PREVIEW request for both the texture surface and the preview reader, so
     * open must have run. Debug modes 1 to 4 pick the action, HDR, face-priority or portrait scene
     * mode, and any other non-zero value picks night portrait. Debug off or mode 0 uses auto
     * control with auto exposure and continuous-picture focus.
     */
    private fun CameraDevice.previewCaptureRequest(openTorch: Boolean): CaptureRequest {
        return createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW).apply {

            // Camera mode or normal mode
            if (RFConstant.debugEnabled
                && RFConstant.debugs.cameraMode != 0
            ) {
                set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_USE_SCENE_MODE)
                set(
                    CaptureRequest.CONTROL_SCENE_MODE,
                    when (RFConstant.debugs.cameraMode) {
                        1 -> CameraMetadata.CONTROL_SCENE_MODE_ACTION
                        2 -> CameraMetadata.CONTROL_SCENE_MODE_HDR
                        3 -> CameraMetadata.CONTROL_SCENE_MODE_FACE_PRIORITY
                        4 -> CameraMetadata.CONTROL_SCENE_MODE_PORTRAIT
                        else -> CameraMetadata.CONTROL_SCENE_MODE_NIGHT_PORTRAIT
                    }
                )
            } else {
                set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO)
                set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON)
                set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE)
            }

            // 閃光燈狀態
            val flashMode = if (openTorch) CaptureRequest.FLASH_MODE_TORCH
            else CaptureRequest.FLASH_MODE_OFF

            set(CaptureRequest.FLASH_MODE, flashMode)
            addTarget(previewSurface)
            addTarget(previewReader.surface)
        }.build()
    }

    /**
     * Builds a TEMPLATE_STILL_CAPTURE request aimed only at the capture reader. As a side effect,
     * it replaces that reader's listener so the next image goes to this emitter. Characteristics
     * are fetched again by device id.
     */
    private fun CameraDevice.captureShotRequest(emitter: Emitter<CameraImage>): CaptureRequest {
        return createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE).apply {

            val characteristics = cameraManager.getCameraCharacteristics(id)

            // 取得相機 HDR 支援狀態
            val hdrEnable = (characteristics[CameraCharacteristics.CONTROL_AVAILABLE_SCENE_MODES] ?: intArrayOf())
                .contains(CameraMetadata.CONTROL_SCENE_MODE_HDR)
                    && cameraLevel != "LEGACY"

            // HDR scene mode is used only when listed and the hardware level is not LEGACY;
            // otherwise the portrait scene mode when listed, else the auto control mode.
            if (hdrEnable) {
                set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_USE_SCENE_MODE)
                set(CaptureRequest.CONTROL_SCENE_MODE, CameraMetadata.CONTROL_SCENE_MODE_HDR)
            } else if ((characteristics[CameraCharacteristics.CONTROL_AVAILABLE_SCENE_MODES] ?: intArrayOf()).contains(CameraMetadata.CONTROL_SCENE_MODE_PORTRAIT)) {
                set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_USE_SCENE_MODE)
                set(CaptureRequest.CONTROL_SCENE_MODE, CameraMetadata.CONTROL_SCENE_MODE_PORTRAIT)
            } else {
                set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO)
            }

            // acquireLatestImage returns the newest image and drops older ones, and a null result
            // completes the stream without an item. The image goes out unclosed, so with one slot
            // the next shot can be acquired only after it is closed.
            captureReader.setOnImageAvailableListener({ reader ->
                reader?.acquireLatestImage()?.let { image ->
                    emitter.onNext(CameraImage(image, sensorRotation, cameraMirrored))
                }
                emitter.onComplete()
            }, cameraHandler)

            addTarget(captureReader.surface)
        }.build()
    }

    /**
     * Used as the callback for repeating preview requests. Failures are only logged, and each
     * completed frame sets cameraReady.
     */
    private fun initPreviewCallback(): CameraCaptureSession.CaptureCallback {
        return object : CameraCaptureSession.CaptureCallback() {
            override fun onCaptureFailed(
                session: CameraCaptureSession,
                request: CaptureRequest,
                failure: CaptureFailure
            ) {
                super.onCaptureFailed(session, request, failure)
                RFLog.e(
                    TAG,
                    "previewCallback",
                    Throwable(
                        if (failure.reason == 0) "CaptureFailure.REASON_ERROR"
                        else "CaptureFailure.REASON_FLUSHED"
                    )
                )
            }

            override fun onCaptureCompleted(
                session: CameraCaptureSession,
                request: CaptureRequest,
                result: TotalCaptureResult
            ) {
                super.onCaptureCompleted(session, request, result)
                cameraReady = true
            }
        }
    }

    /**
     * onConfigured is where the session becomes usable. It starts preview without any outside
     * call. A failed configuration is only logged and leaves cameraSession null.
     */
    private fun initStatesCallback(): CameraCaptureSession.StateCallback {
        return object : CameraCaptureSession.StateCallback() {
            override fun onConfigureFailed(session: CameraCaptureSession) {
                RFLog.e(TAG, "statesCallback", Throwable("CameraCaptureSession Failed"))
            }

            override fun onConfigured(session: CameraCaptureSession) {
                cameraSession = session
                startPreview()
            }
        }
    }

    /**
     * One instance of each callback is shared by every request and session of this object.
     */
    private val cameraPreviewCallback by lazy { initPreviewCallback() }
    private val cameraStatesCallback by lazy { initStatesCallback() }
    /**
     * Becomes true after the first completed preview capture, and nothing in this class sets it
     * back to false.
     */
    private var cameraReady = false

    /**
     * 根據長寬比挑選適合 Size
     * 長寬比以短邊 / 長邊計算
     */
    private fun sortSize(supportedSizes: Array<Size>, targetSize: RFSize): Size {

        // Short side over long side, so the result is at most 1 and the same in both orientations:
        // 1920x1080 and 1080x1920 both give 0.5625.
        fun Size.aspectRatio() = min(width, height).toFloat() / max(width, height)

        // Scores each ratio as the smaller of it and the target over the larger, which gives 1 for
        // a match. Descending order puts the closest ratio first. For target 0.75, ratio 0.5625
        // scores 0.75 and ratio 0.6 scores 0.8, so 0.6 sorts ahead.
        fun sortSizeComparator(targetRatio: Float) = compareByDescending<Pair<Float, Size>> {
            min(targetRatio, it.first) / max(targetRatio, it.first)
        }

        val strBuilder = StringBuilder().apply {
            append("supported size: \n")
            supportedSizes.forEach { append("{$it},") }
        }

        RFLog.d(this::class.java.simpleName, strBuilder.toString().removeSuffix(","))

        // A phone-specific dimension, when set and listed in either orientation, wins over every
        // other rule. When it is not listed, the miss is logged and normal selection runs.
        PhoneSpecifyProvider.previewDimension?.let { dimension ->

            // 尋找分辨率是否支援
            val result = supportedSizes.firstOrNull { (it.width == dimension.width && it.height == dimension.height) ||
                    (it.width == dimension.height && it.height == dimension.width) }

            if (result != null) {
                return result
            } else {
                RFLog.d(this::class.java.simpleName, "Override Error, ${dimension.width} x ${dimension.height} not found")
            }
        }

        // 最高限額為 1080p
        val targetRatio = min(targetSize.width, targetSize.height).toFloat() / max(targetSize.width, targetSize.height)
        // Keeps sizes whose short side is at most 1080, so 3840x2160 drops out while 1920x1080
        // stays. If nothing qualifies, the whole list is used.
        val preSize = supportedSizes
            .filter { min(it.width, it.height) <= 1080 }
            .let { result ->
                if (result.isEmpty()) supportedSizes.toList()
                else result
            }

        // 同長寬尺寸
        val sameSize = preSize.firstOrNull { (max(it.width, it.height) == max(targetSize.width, targetSize.height))
                && (min(it.width, it.height) == min(targetSize.width, targetSize.height)) }

        // 回傳同大小
        if (sameSize != null) return sameSize

        // 按長寬比最近原則回傳相機支援長寬
        return preSize.map { it.aspectRatio() to it }
            .sortedWith(sortSizeComparator(targetRatio))
            .reduce { acc, pair ->

                if (acc.first != pair.first) {
                    // Sorted closest ratio first, so the reduce keeps the first entry unless one
                    // of the same ratio has a larger pixel area. An empty size list makes reduce
                    // throw.
                    acc
                } else {
                    // Among equal ratios a tie in area keeps the later entry. For example, target
                    // 1000x750 (ratio 0.75) with 640x480, 1280x960 and 1920x1080 keeps the first
                    // 0.75 entry, swaps to 1280x960 for its larger area, and then ignores
                    // 1920x1080 (ratio 0.5625).
                    if (acc.second.width * acc.second.height > pair.second.width * pair.second.height) {
                        acc
                    } else {
                        pair
                    }
                }
            }.second
    }
}
