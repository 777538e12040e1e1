/*
 * Runs one Camera2 device that feeds a SurfaceTexture preview and hands out single preview frames
 * and still shots as CameraImage streams. open picks a lens and sizes, then builds the preview
 * Surface and two ImageReaders before it asks asynchronously for the device. The chain then runs
 * onOpened, createCaptureSession, onConfigured and startPreview, which starts the repeating
 * request and the frame listener. Each extractPreviewFrame subscription gets the next newer frame
 * and then completes. onCaptureImage pauses preview, shoots into captureReader and restarts
 * preview afterwards. All callbacks run on one HandlerThread, which lives from construction until
 * onDestroy, and lock guards previewEmitter and the torch switches. open must run before
 * startPreview, stopPreview or the flash calls, because the readers and the Surface are lateinit.
 */
package com.lantetix.core.utils.camera

import android.annotation.SuppressLint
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
import android.util.Log
import android.util.Size
import android.view.Surface
import com.lantetix.core.entities.CameraImage
import com.lantetix.core.entities.RFSize
import com.lantetix.core.entities.exceptions.PermissionDeniedException
import com.lantetix.core.services.providers.PhoneSpecifyProvider
import com.lantetix.core.services.providers.RFLog
import com.lantetix.core.utils.RFConstant
import io.reactivex.Emitter
import io.reactivex.Observable
import java.util.concurrent.Executor
import kotlin.math.abs

/**
 * The Context is used only to fetch CameraManager lazily. Construction already starts the camera
 * thread, so each instance needs a matching onDestroy.
 */
class Camera2Device(context: Context): CameraModule {
    private val cameraManager: CameraManager by lazy { context.getSystemService(Context.CAMERA_SERVICE) as CameraManager }
    private var cameraThread: HandlerThread? = null
    private var cameraHandler: Handler? = null
    private var camera: CameraDevice? = null
    private var cameraSession: CameraCaptureSession? = null
    /**
     * True only for a front lens, as set in open. It is passed to every CameraImage built from
     * preview or capture frames.
     */
    private var cameraMirrored = false
    /**
     * Held as a string, so the HDR checks in open and captureShotRequest compare against the
     * literal "LEGACY".
     */
    private var cameraLevel = "UNKNOWN"
    private var cameraReady = false

    /**
     * Computed and logged in open. captureShotRequest evaluates the same condition again from
     * fresh characteristics rather than reading this field.
     */
    private var supportHDR = false
    /**
     * Stays 0 until open runs, then takes SENSOR_ORIENTATION, or 90 when the key is absent. It is
     * returned by cameraRotation and attached to each CameraImage.
     */
    private var sensorRotation = 0
    private var supportSteps = 0
    private lateinit var previewSize: RFSize
    /**
     * After open this is the same RFSize instance as previewSize, so stills come out at preview
     * resolution.
     */
    private lateinit var captureSize: RFSize
    private var captureSizeList: Array<out Size>? = null
    /**
     * Lateinit, so startPreview or stopPreview before the first open throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var previewReader: ImageReader
    /**
     * Created with room for one image, so a still must be acquired before another can be queued.
     */
    private lateinit var captureReader: ImageReader
    /**
     * Wraps the SurfaceTexture given to open. Each open releases the previous one before wrapping
     * the new texture.
     */
    private lateinit var previewSurface: Surface
    private var previewTexture: SurfaceTexture? = null
    /**
     * Only ever rises. A preview image whose timestamp is not above it is closed without being
     * emitted, which drops duplicate or out-of-order frames.
     */
    private var lastPreviewTimestamp = 0L

    /**
     * Both readers are created with previewFormat. captureFormat is used only to list capture
     * output sizes.
     */
    override val previewFormat = ImageFormat.YUV_420_888
    override val captureFormat = ImageFormat.YUV_420_888

    //region CameraCallback
    private val cameraPreviewCallback: CameraCaptureSession.CaptureCallback by lazy {initPreviewCallback()}
    /**
     * Lazy, so each callback is built once on first use and the same object serves every session
     * that later opens.
     */
    private val cameraStatesCallback: CameraCaptureSession.StateCallback by lazy {initStatesCallback()}
    //endregion

    init {
        RFLog.d(TAG, "initialised")
        // Every openCamera, session, capture and ImageReader callback is posted to the handler
        // made here.
        initHandlerThread()
    }

    /**
     * Closes the readers only if open ever created them, then quits the thread. The device and
     * session are left to close().
     */
    override fun onDestroy() {
        if (::previewReader.isInitialized) previewReader.close()
        if (::captureReader.isInitialized) captureReader.close()
        destroyHandlerThread()
    }

    /**
     * Reports the sensor orientation, not the phone orientation passed to open.
     */
    override val cameraRotation: Int
        get()  {

            return sensorRotation
        }

    /**
     * Returns an empty list for every facing.
     */
    override fun getSupportedPreviewSizes(cameraFacing: CameraModule.Facing): List<RFSize> {
        return listOf()
    }

    /**
     * Returns an empty list for every facing.
     */
    override fun getSupportedCaptureSizes(cameraFacing: CameraModule.Facing): List<RFSize> {
        return listOf()
    }

    @SuppressLint("MissingPermission")
    override fun open(
        cameraFacing: CameraModule.Facing,
        previewTexture: SurfaceTexture,
        targetPreviewSize: RFSize,
        phoneOrientation: Int
    ): RFSize {
        //find camera based on facing
        RFLog.d(TAG, "finding camera")
        // Takes the first id whose LENS_FACING equals the requested facing's api2value. Failing
        // that it takes the first camera of any facing, and it throws PermissionDeniedException
        // only when the id list is empty.
        val cameraId = cameraManager.cameraIdList.firstOrNull { id ->
            val cc = cameraManager.getCameraCharacteristics(id)
            cc.get(CameraCharacteristics.LENS_FACING) == cameraFacing.api2value
        } ?: cameraManager.cameraIdList.firstOrNull() ?: throw PermissionDeniedException("No Camera Found")

        val cc = cameraManager.getCameraCharacteristics(cameraId)
        RFLog.d(TAG, "set phone rotation")
        // The old Surface points at the previous texture, so it is released before a new one wraps
        // the texture for this open.
        if (::previewSurface.isInitialized) previewSurface.release()
        previewSurface = Surface(previewTexture)
        cameraMirrored = cc.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_FRONT
        cameraLevel = when (cc.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL)) {
            CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_EXTERNAL -> "EXTERNAL"
            CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL -> "FULL"
            CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY -> "LEGACY"
            CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED -> "LIMITED"
            CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_3 -> "3"
            else -> "UNKNOWN"
        }
        RFLog.d(TAG, "camera2 api level: $cameraLevel")
        Log.d(TAG, "camera2 api level: $cameraLevel")

        // Throws NullPointerException when the camera reports no stream configuration map.
        val map = cc.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)!!
        sensorRotation = cc.get(CameraCharacteristics.SENSOR_ORIENTATION) ?: 90
        val sceneList = cc.get(CameraCharacteristics.CONTROL_AVAILABLE_SCENE_MODES)
        // Elvis binds tighter than &&, so this reads as (HDR listed, false if the list is null)
        // and not LEGACY. Example: HDR listed on a FULL device gives true, and the same list on
        // LEGACY gives false.
        supportHDR = sceneList?.any { it == CameraCharacteristics.CONTROL_SCENE_MODE_HDR } ?: false && cameraLevel != "LEGACY"
        RFLog.d(TAG, "HDR support: $supportHDR")

        val supportedExposure = cc.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP)

        // Preview candidates come from SurfaceTexture-compatible sizes, not from the YUV reader
        // format.
        val outputSizes = map.getOutputSizes(android.graphics.SurfaceTexture::class.java)
        previewSize = RFSize(sortSize(outputSizes,targetPreviewSize)).apply {
            RFLog.d(TAG, "preview_size: $this")
        }

        captureSizeList = map.getOutputSizes(captureFormat)
        // apply returns its receiver, so captureSize shares previewSize rather than being chosen
        // from captureSizeList.
        captureSize = previewSize.apply {
            RFLog.d(TAG, "capture_size: $this")
        }

        // Old readers are closed before they are replaced, which frees their images and surfaces
        // on a repeated open.
        if (::captureReader.isInitialized) captureReader.close()
        if (::previewReader.isInitialized) previewReader.close()
        captureReader = ImageReader.newInstance(captureSize.width, captureSize.height, previewFormat, 1)
        // The texture buffer is sized to previewSize so the on-screen surface matches the stream
        // the session configures.
        previewTexture.setDefaultBufferSize(previewSize.width, previewSize.height)
        // Up to BUFFER_SIZE preview images can be held at once. Frames nobody wants are closed in
        // the listener to keep slots free.
        previewReader = ImageReader.newInstance(previewSize.width, previewSize.height, previewFormat, BUFFER_SIZE)
        // All three surfaces must be registered now. Preview requests target the first two and
        // still requests target the third, and a request may only target surfaces configured in
        // the session.
        val sessionSurface = listOf(
                previewSurface,
                previewReader.surface,
                captureReader.surface
        )
        this.previewTexture = previewTexture
        RFLog.d(TAG, "opening camera")
        // Asynchronous: open returns previewSize before the device is open, and preview starts
        // later from onConfigured.
        cameraManager.openCamera(cameraId, object : CameraDevice.StateCallback() {
            override fun onOpened(camera: CameraDevice) {
                RFLog.d(javaClass.simpleName, "camera opened")
                //initiate the camera instance
                this@Camera2Device.camera = camera
                // The session reports to cameraStatesCallback on cameraHandler. Its onConfigured
                // stores the session and calls startPreview.
                this@Camera2Device.camera?.createCaptureSession(sessionSurface,cameraStatesCallback, cameraHandler)
            }

            // The device is closed first, then close() drops the session and clears both fields.
            override fun onDisconnected(camera: CameraDevice) {
                camera.close()
                this@Camera2Device.close()
            }

            // Each error code is mapped to a message and logged. Then the device is closed and the
            // fields are cleared just as on disconnect.
            override fun onError(camera: CameraDevice, error: Int) {
                val errorMsg = when (error) {
                    ERROR_CAMERA_DEVICE -> "ERROR_CAMERA_DEVICE: camera device has encountered a fatal error. The camera device needs to be re-opened to be used again."
                    ERROR_CAMERA_DISABLED -> "ERROR_CAMERA_DISABLED: camera device could not be opened due to a device policy."
                    ERROR_CAMERA_IN_USE -> "ERROR_CAMERA_IN_USE: camera being used by a higher-priority camera API client"
                    ERROR_CAMERA_SERVICE -> "ERROR_CAMERA_SERVICE: camera service has encountered a fatal error."
                    ERROR_MAX_CAMERAS_IN_USE -> "ERROR_MAX_CAMERAS_IN_USE: camera device could not be opened because there are too many other open camera devices. Restart / Hardware"
                    else -> "Unknown"
                }
                RFLog.e(TAG, "::openCamera", Throwable(errorMsg))
                camera.close()
                this@Camera2Device.close()
            }
        }, cameraHandler)

        return previewSize
    }

    /**
     * The session is closed before the device, and both fields are nulled so later calls see
     * neither.
     */
    override fun close() {
        cameraSession?.close()
        cameraSession = null
        camera?.close()
        camera = null
    }

    @SuppressLint("MissingPermission")
    override fun startPreview(): Boolean {
        RFLog.d(TAG, "camera start preview")
        if(cameraSession != null) {
            camera?: return false
            cameraSession?.setRepeatingRequest(previewCaptureRequest(camera!!, false), cameraPreviewCallback, cameraHandler)
        }
        // The listener runs on cameraHandler and replaces any earlier one on previewReader.
        previewReader.setOnImageAvailableListener(object : ImageReader.OnImageAvailableListener{

            @Synchronized
            override fun onImageAvailable(reader: ImageReader?) {
                val image = try {
                    // A null image is skipped and the subscriber waits for a later frame. An
                    // exception from acquiring, such as when all BUFFER_SIZE images are held, drops
                    // the frame silently.
                    reader?.acquireLatestImage() ?: return
                } catch (e: Throwable) {
                    return
                }
                // Example: with lastPreviewTimestamp at 500, a frame stamped 400 or 500 is closed
                // at once and one stamped 600 moves the mark to 600.
                if (lastPreviewTimestamp < image.timestamp) {
                    lastPreviewTimestamp = image.timestamp

                    // The emitter is taken and cleared under lock, so each extractPreviewFrame
                    // subscription receives at most one frame.
                    val emitter = synchronized(lock) { previewEmitter.also { previewEmitter = null } }
                    if (emitter == null) {
                        // No subscriber is waiting, so the image is closed to return its reader
                        // slot.
                        image.close()
                    } else {
                        val img = try {
                            CameraImage(image, sensorRotation, cameraMirrored)
                        } catch (e: Throwable) {
                            RFLog.e(TAG, e)
                            image.close()
                            // The emitter is put back only if no newer subscriber has taken the
                            // slot, so this subscriber can get the next frame.
                            synchronized(lock) { if (previewEmitter == null) previewEmitter = emitter }
                            return
                        }

                        // onNext and then onComplete make each subscription a single-frame stream.
                        // The image now belongs to the CameraImage handed downstream.
                        emitter.onNext(img)
                        emitter.onComplete()
                    }
                }else{
                    image.close()
                    return
                }
            }

        }, cameraHandler)
        return true
    }

    /**
     * Stops the repeating request and detaches the frame listener. It needs open to have run,
     * because previewReader is lateinit.
     */
    override fun stopPreview(): Boolean {
        RFLog.d(TAG, "camera stop preview")
        cameraSession?.stopRepeating()
        previewReader.setOnImageAvailableListener(null, null)
        return true
    }

    /**
     * Repeating is stopped and restarted with FLASH_MODE_TORCH under the same lock as
     * previewEmitter. Without a device it returns false, any exception is logged and gives false,
     * and with no session it returns true with nothing sent.
     */
    override fun openFlash(): Boolean = synchronized(lock) {
        try {
            cameraSession?.stopRepeating()
            cameraSession?.setRepeatingRequest(previewCaptureRequest(camera?: return false, true), cameraPreviewCallback, cameraHandler)
            return true
        }catch (e: Throwable){
            RFLog.e(javaClass.simpleName,"openFlash()",e)
            return false
        }
    }

    /**
     * Mirrors openFlash but sends FLASH_MODE_OFF. startPreview also sends torch-off, so the torch
     * resets whenever preview restarts.
     */
    override fun closeFlash(): Boolean = synchronized(lock) {
        try {
            cameraSession?.stopRepeating()
            cameraSession?.setRepeatingRequest(previewCaptureRequest(camera?: return false, false), cameraPreviewCallback, cameraHandler)
            return true
        }catch (e: Throwable){
            RFLog.e(javaClass.simpleName,"closeFlash()",e)
            return false
        }
    }

    override fun setCaptureSize(size: RFSize) {

    }

    override fun getBrightness(): IntArray {
        return intArrayOf()
    }

    override fun setBrightness(brightness: Int) {

    }

    private val lock = Any()

    /**
     * Holds at most one pending frame subscriber. It is written on subscribe and cleared by the
     * preview listener.
     */
    private var previewEmitter: Emitter<CameraImage>? = null

    /**
     * Cold: the emitter is stored only on subscribe. A second subscription made before a frame
     * arrives overwrites the first, which then gets nothing from this path.
     */
    override fun extractPreviewFrame(): Observable<CameraImage> {
        return Observable.create<CameraImage> {
            synchronized(lock) { previewEmitter = it }
        }
    }

    /**
     * Preview stops when this is called, not on subscription. On subscribe without a device or session,
     * preview restarts and the stream completes empty. Otherwise preview restarts once the still
     * capture completes or fails; a failed capture ends the stream with an error.
     */
    override fun onCaptureImage(targetSize: RFSize): Observable<CameraImage> {
        stopPreview()
        return Observable.create<CameraImage> {
            // The request is built per subscription. Building it installs a captureReader listener
            // bound to this emitter.
            val cr = if (camera != null && cameraSession != null) captureShotRequest(camera!!, it) else null
            cr ?: run { startPreview(); it.onComplete(); return@create}
            // The image reaches the subscriber through captureReader's listener. This callback
            // only restarts preview, and both run on cameraHandler.
            cameraSession?.capture(cr, object : CameraCaptureSession.CaptureCallback() {
                override fun onCaptureCompleted(
                    session: CameraCaptureSession,
                    request: CaptureRequest,
                    result: TotalCaptureResult
                ) {
                    super.onCaptureCompleted(session, request, result)
                    startPreview()
                }

                override fun onCaptureFailed(
                    session: CameraCaptureSession,
                    request: CaptureRequest,
                    failure: CaptureFailure
                ) {
                    super.onCaptureFailed(session, request, failure)
                    startPreview()
                    // tryOnError returns without signalling if the stream has already terminated
                    // or been disposed, instead of routing the error to the global RxJava handler.
                    it.tryOnError(Throwable("onCaptureFailed"))
                }
            }, cameraHandler)
        }
    }

    private fun createSession(cameraDevice: CameraDevice, outputSurfaces: Collection<Surface>, callback: CameraCaptureSession.StateCallback, executor: Executor){
        val configs = ArrayList<OutputConfiguration>(outputSurfaces.size)
        for (surface in outputSurfaces) {
            configs.add(OutputConfiguration(surface))
        }
        cameraDevice.createCaptureSession(SessionConfiguration(SessionConfiguration.SESSION_HIGH_SPEED, configs, executor, callback))
    }

    /**
     * The thread is named "Camera2", and its looper backs cameraHandler for every callback.
     */
    private fun initHandlerThread() {
        cameraThread = HandlerThread("Camera2")
        cameraThread!!.start()
        cameraHandler = Handler(cameraThread!!.looper)
    }

    /**
     * quitSafely lets messages that are already due run before the looper stops, and then the
     * references are dropped.
     */
    private fun destroyHandlerThread() {
        cameraThread?.quitSafely()
        cameraThread = null
        cameraHandler = null
    }

    @Suppress("DEPRECATION")
    private fun previewCaptureRequest(cameraDevice: CameraDevice, openTorch: Boolean): CaptureRequest {
        return cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW).apply{
            set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO)
            set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON)
            set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE)
            set(CaptureRequest.FLASH_MODE, if (openTorch) CaptureRequest.FLASH_MODE_TORCH else CaptureRequest.FLASH_MODE_OFF)
            addTarget(previewSurface)
            addTarget(previewReader.surface)
        }.build() //CaptureRequest
    }

    /**
     * Side effect: replaces captureReader's listener every time it is called, so only the latest
     * emitter receives a still. The request targets captureReader alone.
     */
    private fun captureShotRequest(cameraDevice: CameraDevice, imageEmitter: Emitter<CameraImage>): CaptureRequest {
        return cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE).apply {
            // Scene modes are read fresh from the device's characteristics instead of from state
            // cached by open.
            val cc = cameraManager.getCameraCharacteristics(cameraDevice.id)
            val aeModes = cc.get(CameraCharacteristics.CONTROL_AVAILABLE_SCENE_MODES) ?: intArrayOf()

            // Same condition as supportHDR. Falls back to PORTRAIT when listed, otherwise to the
            // auto control mode.
            if (aeModes.contains(CameraMetadata.CONTROL_SCENE_MODE_HDR) && cameraLevel != "LEGACY") {
                set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_USE_SCENE_MODE)
                set(CaptureRequest.CONTROL_SCENE_MODE, CameraMetadata.CONTROL_SCENE_MODE_HDR)
            } else if (aeModes.contains(CameraMetadata.CONTROL_SCENE_MODE_PORTRAIT)) {
                set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_USE_SCENE_MODE)
                set(CaptureRequest.CONTROL_SCENE_MODE, CameraMetadata.CONTROL_SCENE_MODE_PORTRAIT)
            } else {
                set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO)
            }
            // A null image completes the stream with no item. Otherwise one CameraImage is emitted
            // before completion.
            captureReader.setOnImageAvailableListener({ reader ->
                reader?.acquireLatestImage()?.let {imageEmitter.onNext(CameraImage(it, sensorRotation, cameraMirrored)) }
                imageEmitter.onComplete()
            }, cameraHandler)

            addTarget(captureReader.surface)

        }.build() //CaptureRequest
    }

    /**
     * Used for every repeating preview request. Success sets cameraReady on each frame, and
     * failure is only logged.
     */
    private fun initPreviewCallback(): CameraCaptureSession.CaptureCallback {
        return object: CameraCaptureSession.CaptureCallback(){

            override fun onCaptureCompleted(
                session: CameraCaptureSession,
                request: CaptureRequest,
                result: TotalCaptureResult
            ) {
                super.onCaptureCompleted(session, request, result)
                cameraReady = true
            }

            override fun onCaptureFailed(
                session: CameraCaptureSession,
                request: CaptureRequest,
                failure: CaptureFailure
            ) {
                super.onCaptureFailed(session, request, failure)
                // Any reason other than REASON_ERROR is labelled as flushed.
                RFLog.e(
                    TAG,
                    "previewCallback",
                    Throwable(if (failure.reason == CaptureFailure.REASON_ERROR) "CaptureFailure.REASON_ERROR" else "CaptureFailure.REASON_FLUSHED")
                )
            }
        }
    }

    /**
     * onConfigured publishes the session before starting preview, because startPreview only issues
     * the repeating request when cameraSession is set. A configure failure is only logged, which
     * leaves cameraSession null.
     */
    private fun initStatesCallback(): CameraCaptureSession.StateCallback {
        return object: CameraCaptureSession.StateCallback(){
            override fun onConfigured(session: CameraCaptureSession) {
                cameraSession = session
                this@Camera2Device.startPreview()
            }

            override fun onConfigureFailed(session: CameraCaptureSession) {
                RFLog.e(TAG, "statesCallback", Throwable("CameraCaptureSession Failed"))
            }
        }
    }

    /**
     * Picks the preview size. Sizes whose shorter side exceeds the cap are dropped, unless that
     * would drop all of them. An exact match ignores orientation. Otherwise candidates are sorted
     * by ratio distance, and the reduce keeps the closest ratio, preferring the larger area on a
     * tie. Example: target 1000x2000 (0.5) with 1920x1080, 1280x720 and 1440x1080 returns
     * 1920x1080, the larger of the two closest ratios. An empty size array makes reduce throw.
     */
    private fun sortSize(supportedSizes: Array<Size>, targetSize: RFSize): Size {
        // The shadowing let only gives the array a local name. The result is the last expression
        // of the block unless the override returns early.
        return supportedSizes.let { supportedSizes ->
            val supportedSize = StringBuilder("supported size: ").append('\n')
            supportedSizes.forEach { supportedSize.append('{').append(it.toString()).append("},") }
            RFLog.d(javaClass.simpleName, supportedSize.toString().removeSuffix(","))

            // a device specific preview size wins when the camera supports it
            val overriddenSize = PhoneSpecifyProvider.previewDimension
            // The override matches in either orientation and returns before the resolution cap.
            // Example: an override of 720x1280 picks a listed 1280x720.
            if(overriddenSize!=null) {
                supportedSizes.firstOrNull { oSize ->
                    oSize.width == overriddenSize.width && oSize.height == overriddenSize.height ||
                            oSize.width == overriddenSize.height && oSize.height == overriddenSize.width
                }?.let { return it }
                // When the override size is not listed, selection falls through to the ratio
                // search.
                RFLog.d(javaClass.simpleName, "Override Error, ${overriddenSize.width} x ${overriddenSize.height} not found")
            }

            // The ratio is independent of orientation. Example: 1080x1920 or 1920x1080 both give
            // 1080/1920 = 0.5625.
            val targetRatio = minOf(targetSize.width, targetSize.height).toFloat()/maxOf(targetSize.width, targetSize.height)
            // Caps the shorter side at 1080 outside debug, and under debug maps settings 0, 1 and
            // 2 to 600, 720 and 1080, with any other value giving 1440.
            val cameraResolution: Int = if(RFConstant.debugEnabled){
                when (RFConstant.debugs.cameraResolution) {
                    0 -> {
                        600
                    }
                    1 -> {
                        720
                    }
                    2 -> {
                        1080
                    }
                    else -> {
                        1440
                    }
                }
            }else{
                1080
            }

            Log.d(
                TAG,
                "Camera2Log: targetSideMaxMin: $cameraResolution cameraResolution: ${RFConstant.debugs.cameraResolution}"
            )

            // Example with cap 1080: 1920x1080 stays (short side 1080) and 1920x1440 is dropped.
            val filteredSizes = supportedSizes.filter { minOf(it.width, it.height) <= cameraResolution }
                .ifEmpty { supportedSizes.toList() }
            // exact match first, otherwise the closest ratio with the largest area
            filteredSizes.firstOrNull {
                maxOf(it.width, it.height) == maxOf(targetSize.width, targetSize.height) &&
                        minOf(it.width, it.height) == minOf(targetSize.width, targetSize.height)
            } ?: filteredSizes
                .map { Pair(minOf(it.width, it.height).toFloat() / maxOf(it.width, it.height), it) }
                .sortedByDescending { -abs(it.first - targetRatio) }
                .reduce { best, candidate ->
                    val bestDistance = abs(best.first - targetRatio)
                    val candidateDistance = abs(candidate.first - targetRatio)
                    // When distance and area both tie, the earlier pair in the sorted order is
                    // kept.
                    if (bestDistance < candidateDistance || bestDistance == candidateDistance &&
                        best.second.width * best.second.height >= candidate.second.width * candidate.second.height
                    ) best else candidate
                }.second
        }

    }

    /**
     * BUFFER_SIZE sets previewReader's maxImages, and TAG labels the log lines.
     */
    companion object: Any(){
        private const val BUFFER_SIZE = 3
        private const val TAG = "Camera2Device"
    }
}
