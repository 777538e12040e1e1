/*
 * Runs a camera screen that streams preview frames to an interactor for face detection or
 * verification, draws the results as an overlay, and closes the activity with a result. onResume
 * subscribes to the interactor's keyed events on the main thread and attaches light and gravity
 * sensors. The camera opens when the texture surface becomes available, and extractPreview then
 * feeds each frame, tagged with the phone rotation and current lux, to interactor.onPreview.
 * Events come back through onEvent, which updates the view, pauses the preview, shows dialogs or
 * calls pop to report the result and finish. previewPause, phoneRotation, ambilightLux,
 * cameraPreviewSize and dialog are shared between these paths, and cameraLock serializes camera
 * reopening and frame subscription.
 */
package com.lantetix.core.camera

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.SurfaceTexture
import android.graphics.drawable.Drawable
import android.hardware.Sensor
import android.os.Build
import android.util.Log
import android.view.Gravity
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import com.lantetix.core.R
import com.lantetix.core.camera.interactor.InteractorCapture
import com.lantetix.core.camera.interactor.InteractorVerify
import com.lantetix.core.dialog.RxDialog
import com.lantetix.core.entities.CameraImage
import com.lantetix.core.entities.RFOverlayDrawable
import com.lantetix.core.entities.RFSize
import com.lantetix.core.entities.internal.CaptureResult
import com.lantetix.core.entities.user.BioIdentity
import com.lantetix.core.entities.user.BioIdentityModel
import com.lantetix.core.holders.SensorHolder
import com.lantetix.core.services.providers.RFLog
import com.lantetix.core.services.providers.UIProvider
import com.lantetix.core.utils.RFConstant
import com.lantetix.core.utils.camera.CameraModule
import com.lantetix.core.utils.camera.CameraModule.Facing
import com.lantetix.core.utils.widgets.SimpleRecyclerView
import de.hdodenhof.circleimageview.CircleImageView
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.ConcurrentHashMap

/**
 * The context builds the interactor and sensors, and is kept as the activity only if it is an
 * AppCompatActivity; otherwise window brightness, dialogs and finish are skipped, and opening the
 * camera throws on activity!!.
 */
class CameraPresenter(
    context: Context,
    private val viewCtrl: CameraContract.ViewCtrl,
    private val config: CameraContract.Config<Any>
) : CameraContract.Presenter {

    /**
     * Picked on first use, which is the eventSubscribe call in onResume: an empty
     * config.candidates gives InteractorCapture, and any candidates give InteractorVerify.
     */
    private val interactor: CameraContract.Interactor by lazy {
        if (config.candidates.isEmpty()) InteractorCapture(context, config)
        else InteractorVerify(context, config)
    }

    /**
     * A weak reference keeps the presenter from holding the activity alive, so each use goes
     * through activity and may see null.
     */
    private val _activity: WeakReference<AppCompatActivity?> =
        if (context is AppCompatActivity) WeakReference(context) else WeakReference(null)

    private val activity get() = _activity.get()
    /**
     * Assigned in onSurfaceTextureAvailable; onSwitchCamera reopens the camera on it, so it must
     * not run before the surface exists.
     */
    private lateinit var texture: SurfaceTexture
    /**
     * Also set only when the surface becomes available; onCapture, onSwitchCamera and
     * onSwitchFlash need it initialized first.
     */
    private lateinit var camera: CameraModule
    /**
     * Held while the camera is closed and reopened and while a frame subscription is made, so that
     * a new extraction never subscribes to a half-switched camera.
     */
    private val cameraLock = Object()
    private var cameraFacing: Facing = Facing.FRONT
    /**
     * Read from the camera after it opens on the first available surface, then passed to the
     * overlay to choose which preview side counts as width.
     */
    private var cameraRotation = 0

    /**
     * One of 0, 90 or 270 once known. It stays -1 until the gravity sensor reports after the
     * preview size is set, or the no-sensor fallback sets 0.
     */
    private var phoneRotation = -1
    /**
     * Requested preview resolution passed to camera.open; debug mode replaces it on every resume.
     */
    private var phoneDisplaySize = RFSize(1080, 1440)
    private lateinit var cameraPreviewSize: RFSize
    private lateinit var textureListener: TextureView.SurfaceTextureListener
    /**
     * Sensors are built lazily, attached in onResume and detached in onPause.
     */
    private val ambilightHolder by lazy { SensorHolder(context, Sensor.TYPE_LIGHT) }
    private val gravityHolder by lazy { SensorHolder(context, Sensor.TYPE_GRAVITY) }
    /**
     * Holds the event and capture subscriptions; onPause clears it, which disposes them but leaves
     * the container usable for the next resume.
     */
    private val gcDisposable = CompositeDisposable()
    /**
     * Disposed and nulled whenever the camera is switched.
     */
    private var countDownDisposable: Disposable? = null
    private var isFlashing = false

    private var dialog: RxDialog? = null

    /**
     * -1 means no light reading has arrived yet; it is also passed with each frame and capture.
     */
    private var ambilightLux = -1f
    /**
     * While true, every preview frame is aborted in extractPreview. It is set by the close dialog
     * and START_PROCESS, and cleared by that dialog's dismiss or cancel listeners and by the
     * not-match button.
     */
    private var previewPause = false
    /**
     * Reset on each resume, so pop measures time from the most recent resume.
     */
    private var cameraStartTime = 0L

    private var referenceIdx = 0

    override fun onResume() {
        ambilightHolder.attach(this::onAmbilightChange)
        gravityHolder.attach(this::onGravityChange)

        // if device does not have gravity sensors, set it to 0 for a portrait fallback
        if (!gravityHolder.isSupported) {
            phoneRotation = 0
            // With no gravity sensor, no callback will ever publish a rotation, so the view is
            // told once here.
            viewCtrl.presentRotation(phoneRotation)
        }

        // if debug mode is enable, set the custom camera preview resolution
        if (RFConstant.debugEnabled) {
            // Debug index maps to fixed sizes, for example 1 gives 720x960; any index outside 0 to
            // 2 gives 1440x1920.
            phoneDisplaySize = when (RFConstant.debugs.cameraResolution) {
                0 -> RFSize(600, 800)
                1 -> RFSize(720, 960)
                2 -> RFSize(1080, 1440)
                else -> RFSize(1440, 1920)
            }
        }

        // listen to callbacks and events from interactor
        interactor.eventSubscribe()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                Log.d(TAG, " it.second: timeout: " + it.second)
                // Each event is a pair of a string key and an optional payload, handled on the
                // main thread.
                onEvent(it.first, it.second)
            }, {
                RFLog.e(this.javaClass.simpleName, "event_observable", it)
            }).also(gcDisposable::add)

        // Marks the start for the open-time figure that pop computes.
        cameraStartTime = System.currentTimeMillis()

        // start processing camera feed if camera is already initialized
        if (this::camera.isInitialized) extractPreview()

        // The screen is forced to full brightness while the presenter is resumed; onPause sets -1,
        // which hands brightness back to the system setting.
        activity?.window?.let {
            val lp: WindowManager.LayoutParams? = activity?.window?.getAttributes()
            lp?.screenBrightness = 1f
            it.setAttributes(lp)
        }

    }

    override fun onPause() {
        // Only the subscriptions collected in gcDisposable are disposed here.
        gcDisposable.clear()

        // Only a showing dialog is dismissed; the reference itself is kept.
        dialog?.run {
            if (isShowing) dismiss()
        }

        ambilightHolder.detach()
        gravityHolder.detach()

        activity?.window?.let {
            val lp: WindowManager.LayoutParams? = activity?.window?.getAttributes()
            lp?.screenBrightness = -1f
            it.setAttributes(lp)
        }
    }

    /**
     * Releases the sensor holders and the interactor; the camera is closed separately, when the
     * surface is destroyed.
     */
    override fun onDestroy() {
        ambilightHolder.onDestroy()
        gravityHolder.onDestroy()
        interactor.onDestroy()
    }

    /**
     * The listener is built once and cached, so the view always receives the same instance.
     */
    override val surfaceTextureListener: TextureView.SurfaceTextureListener get() {
        if (!this::textureListener.isInitialized) {
            textureListener = object : TextureView.SurfaceTextureListener {
                override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {}

                override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}

                // The order matters: the surface and camera are stored first, the opened preview
                // size is sent to the view, and cameraRotation is read after open, all before
                // frame extraction starts.
                override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
                    RFLog.d(this@CameraPresenter.javaClass.simpleName, "surface available")

                    texture = surface
                    camera = CameraModule[activity!!]
                    // open returns the preview size actually chosen, which can differ from
                    // phoneDisplaySize; that returned size is what the overlay maps faces against.
                    cameraPreviewSize = camera.open(cameraFacing, surface, phoneDisplaySize, 0)
                    viewCtrl.setPreviewSize(cameraPreviewSize)

                    cameraRotation = camera.cameraRotation
                    RFLog.d(this@CameraPresenter.javaClass.simpleName, "camera initalized")
                    extractPreview()
                }

                // Returning true tells TextureView that the surface may be released after this
                // callback.
                override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
                    RFLog.d(this@CameraPresenter.javaClass.simpleName, "surface destroyed")

                    camera.close()
                    return true
                }
            }
        }
        return textureListener
    }

    /**
     * Front captures light the screen as a flash while the preview is stopped. After capture,
     * preview and flash are restored on the main thread, and the image goes with the lux to the
     * interactor on io. Its result, or any error, reaches pop, which finishes the activity.
     */
    override fun onCapture() {
        viewCtrl.setFrontalFlashLight(cameraFacing == Facing.FRONT)
        camera.stopPreview()
        camera.onCaptureImage(cameraPreviewSize)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map {
                camera.startPreview()
                viewCtrl.setFrontalFlashLight(false)
                return@map it
            }
            .observeOn(Schedulers.io())
            .flatMap { interactor.onCapture(it, ambilightLux) }
            .subscribe(this::pop) { e ->
                AndroidSchedulers.mainThread().scheduleDirect {
                    viewCtrl.setFrontalFlashLight(false)
                    pop(e)
                }
            }
            .also(gcDisposable::add)

    }

    /**
     * Under both the instance monitor and cameraLock, the countdown is stopped, the overlay is
     * blanked, the camera is closed, the facing is flipped (FRONT to BACK or BACK to FRONT), the
     * camera is reopened on the same texture, frames restart and the interactor is reset.
     */
    @Synchronized
    override fun onSwitchCamera() {
        synchronized(cameraLock) {
            countDownDisposable?.dispose()
            countDownDisposable = null
            clearOverlay()
            viewCtrl.presentOverlay(listOf(RFOverlayDrawable.EMPTY))
            camera.close()
            // Cleared so that the first onSwitchFlash call on the newly opened camera tries to
            // open the flash.
            isFlashing = false

            cameraFacing = if (cameraFacing == Facing.FRONT) Facing.BACK else Facing.FRONT
            RFLog.d(javaClass.simpleName, "Switch camera to $cameraFacing")
            cameraPreviewSize = camera.open(cameraFacing, texture, phoneDisplaySize, 0)

            viewCtrl.setPreviewSize(cameraPreviewSize)
            extractPreview()
            interactor.reset()
        }
    }

    /**
     * The front camera has no flash, so it returns false. Otherwise the flash is toggled and the
     * camera's return value becomes the new state; for example, from off, openFlash returning true
     * gives true.
     */
    override fun onSwitchFlash(): Boolean {
        synchronized(cameraLock) {
            when (cameraFacing) {
                Facing.FRONT -> {
                }
                Facing.BACK, Facing.EXTERNAL -> {
                    isFlashing = if (isFlashing) camera.closeFlash() else camera.openFlash()
                    return isFlashing
                }
            }
        }
        return false
    }

    /**
     * With interruptOnBackAction, frames are paused and a non-cancelable dialog is shown. Its
     * positive button pops null, and its negative button sets cancelTrip and pops the interactor's
     * failed result. Without an activity, no dialog appears and previewPause stays true.
     */
    override fun onClose() {
        if (config.interruptOnBackAction) {
            // Any earlier dialog is dismissed so a second back press does not stack dialogs.
            dialog?.dismiss()
            previewPause = true
            activity?.let {
                dialog = RxDialog.Builder(it)
                    .setTitle(config.interruptOnBackTitle)
                    .setMessage(config.interruptOnBackMessage)
                    .setCancelable(false)
                    .setPositiveButton(RFConstant.LANG.getText("frag_singlecam_audit_skip_positive")) { di, _ ->
                        pop(null)
                        di.dismiss()
                    }
                    .setNegativeButton(RFConstant.LANG.getText("frag_singlecam_audit_skip_negative")) { di, _ ->
                        RFConstant.cancelTrip = true
                        pop(interactor.getFailedResult())
                        di.dismiss()
                    }
                    .setOnCancelListener { previewPause = false }
                    .setOnDismissListener { previewPause = false }
                    .create()
                dialog?.show()
            }
        } else {
            pop(null)
        }
    }

    /**
     * Three payload cases: null only sets dismissProgressBar, a Throwable goes to onFailure, and
     * anything else goes to onResult. Every case then finishes the activity.
     */
    private fun pop(payload: Any?) {
        val timeforCameraOpen = System.currentTimeMillis() - cameraStartTime
        // Seconds since resume, less cameraCloseDelay; for example, 12,500 ms elapsed with a delay
        // of 500 gives 12.0.
        RFConstant.cameraOpenTime = ((timeforCameraOpen - RFConstant.cameraCloseDelay) / 1000f)
        RFLog.d(TAG, " pop() payload: " + payload)
        if (payload == null || payload is Throwable) {
            when (payload) {
                is Throwable -> config.resultListener?.onFailure(payload)

                else -> RFConstant.dismissProgressBar = true
            }
        } else {
            try {
                if (config.resultListener != null) {
                    // Requires the exact runtime class; a subclass of config.clazz, or any other
                    // type, is dropped without a callback.
                    if (payload::class.java == config.clazz) {
                        config.resultListener?.onResult(payload)
                    }
                }
            } catch (ex: TypeNotPresentException) {
                RFLog.e(this.javaClass.simpleName, ex)
            }
        }

        // close the activity after a short delay
        RFLog.d(TAG, " cameraCloseDelay: " + RFConstant.cameraCloseDelay + "ms")
        // Each pop schedules a new Timer that calls finish on the Timer's own thread 10 ms later.
        Timer().schedule(object : TimerTask() {
            override fun run() {
                activity?.finish()
            }
        }, 10)
    }

    /**
     * Frames are aborted while previewPause is set. Throwing after the abort ends the stream, and
     * retry() then resubscribes without limit, so frames are skipped until the pause clears.
     * Unpaused frames go to interactor.onPreview.
     */
    private fun extractPreview() {

        synchronized(cameraLock) {
            camera.extractPreviewFrame()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map {
                    if (previewPause) {
                        it.abort()
                        throw Exception("pause")
                    }
                    return@map it
                }
                .retry()
                .subscribe(object : Observer<CameraImage> {

                    private var d: Disposable? = null

                    override fun onComplete() {
                        // Disposes only once, even if completion is signalled again.
                        if (d?.isDisposed == false) {
                            d?.dispose()
                        }
                    }

                    override fun onSubscribe(d: Disposable) {
                        this.d = d
                    }

                    override fun onNext(t: CameraImage) {
                        // Each frame carries the phone rotation current at delivery, so the
                        // interactor sees the device orientation with the image.
                        interactor.onPreview(t.also { it.postRotation = phoneRotation }, ambilightLux)
                    }

                    override fun onError(e: Throwable) {
                        RFLog.e(this@CameraPresenter.javaClass.simpleName, "extract_preview", e)
                    }
                })
        }
    }

    /**
     * Dispatches on the event key. Most payloads are checked by exact runtime class, and any event
     * with a mismatched payload is ignored.
     */
    private fun onEvent(key: String, value: Any?) {
        when (key) {
            "FACES_DETECTED" -> {
                // Exact class check: a LinkedHashMap payload would fail it and skip the whole
                // update.
                if (value?.javaClass != HashMap::class.java) return
                @Suppress("UNCHECKED_CAST")
                val values = value as Map<BioIdentityModel, CameraContract.FaceState>

                // Display rotation as a Surface.ROTATION_* constant, falling back to ROTATION_0
                // when there is no activity.
                var phoneOrientation = 0
                phoneOrientation = if (Build.VERSION.SDK_INT >= 30) {
                    activity?.display?.rotation // preferred method >= 30
                        ?: 0 // provide fall back value
                } else {
                    @Suppress("DEPRECATION")
                    activity?.windowManager?.defaultDisplay?.rotation // deprecated method < 30
                        ?: 0 // provide fall back value
                }
                // A text size of zero tells the overlay's secondary constructor to build no score
                // lines.
                val textSize = if (config.showValues) {
                    activity?.resources?.getDimension(R.dimen.text_l)
                        ?: 28f // fallback text size
                } else {
                    0f    // set the text size to zero to hide it
                }

                viewCtrl.presentOverlay(
                    listOf(
                        BioIdentitiesOverlay(
                            values,
                            cameraPreviewSize,
                            cameraRotation,
                            phoneRotation,
                            phoneOrientation,
                            textSize
                        )
                    )
                )

                // Counts faces that are IS_REAL or IS_EVALUATED; with one of each plus one
                // NOT_REAL, the view gets 2 of 3.
                var numberFreal = 0
                values.forEach {
                    if (it.value == CameraContract.FaceState.IS_REAL || it.value == CameraContract.FaceState.IS_EVALUATED) {
                        numberFreal++
                    }
                }
                viewCtrl.presentDetectedCount(numberFreal, values.size)

                interactor.luminosityValues()
                    .apply {
                        viewCtrl.getLuminosity(this)
                    }
            }
            "FACE_HINT" -> {
                // Only an exact String payload is shown.
                if (value == null || value.javaClass != String::class.java) return
                viewCtrl.presentMessage(value as? String)
            }
            "TIMEOUT_COUNTDOWN" -> {
                if (value is Long) {
                    viewCtrl.presentTimeout(value)
                    // Dwell time is 20 minus the remaining count, and it only grows. With a dwell
                    // of 3 and a value of 15, 17 > 15, so both dwell fields become 5; a later
                    // value of 18 leaves them unchanged.
                    if ((20L - RFConstant.passengerCameraDwellTime) > value) {
                        RFConstant.passengerCameraDwellTime = (20L - value)
                        RFConstant.reVerifyCameraDwellTime_1 = (20L - value)
                    }
                } else return
            }

            "NO_FACE_FOUND" -> {
                // No faces means no overlay and zero counts.
                viewCtrl.presentOverlay(emptySet())
                viewCtrl.presentDetectedCount(0, 0)
            }
            "EXTRACT_PREVIEW" -> {
                // Each call adds a further frame subscription.
                extractPreview()
            }
            "START_PROCESS" -> {
                dialog?.run {
                    if (isShowing) dismiss()
                }
                // Frames stop reaching the interactor while it processes, and the overlay is
                // cleared under the processing view.
                previewPause = true
                viewCtrl.presentOverlay(emptyList())
                viewCtrl.presentProcessingView(true)
            }
            "RESULT_CAPTURE" -> {

                // Accepts null, which pops as a plain close, or an exact CaptureResult; any other
                // type is ignored.
                if (value?.javaClass != CaptureResult::class.java && value != null) return
                val status = value as? CaptureResult
                dialog?.run {
                    if (isShowing) dismiss()
                }
                // Cleared so later dismiss calls do not touch the old dialog.
                dialog = null

                viewCtrl.presentProcessingView(false)
                pop(value)
            }
            "RESULT_VERIFY" -> {
                dialog?.run {
                    if (isShowing) dismiss()
                }
                viewCtrl.presentProcessingView(false)
                viewCtrl.clearView()
                // The verify payload goes to pop unchecked, so its class decides whether onResult
                // fires.
                pop(value)
            }
            "STATUS_VERIFY" -> {
                // Requires an exact ArrayList; each element must be non-null, because the loop
                // uses !!.
                if (value?.javaClass != ArrayList::class.java) return
                @Suppress("UNCHECKED_CAST")
                val values = value as ArrayList<Pair<BioIdentity, Boolean>?>
                if (values.isEmpty()) return
                values.forEach {
                    viewCtrl.presentStatus(it!!.first, it.second)
                }
            }
            "FACE_NOT_MATCH" -> {
                // The pair holds the unrecognized face models first and the still-expected
                // identities second.
                if (value?.javaClass != Pair::class.java) return
                @Suppress("UNCHECKED_CAST")
                val values = value as Pair<List<BioIdentityModel>, List<BioIdentity>>
                dialog?.run {
                    if (isShowing) dismiss()
                }
                dialog = null
                displayNotMatch(values.first, values.second)
            }
        }
    }

    /**
     * Uses the first sensor value, or -1 if there is none. The auxiliary light is requested below
     * 25 lux, which includes the -1 no-reading case; for example, 10 lux gives true.
     */
    private fun onAmbilightChange(values: FloatArray) {
        ambilightLux = values.firstOrNull() ?: -1f
        viewCtrl.presentAuxLight(ambilightLux < 25)
    }

    /**
     * Maps the gravity x-axis to a rotation: above 6 gives 270, below -6 gives 90, and anything
     * between gives 0. A reading of 7.2 gives 270, and 3.0 gives 0. Changes are published only
     * after the preview size exists, so earlier readings are dropped.
     */
    private fun onGravityChange(values: FloatArray) {
        val currentRotation = phoneRotation
        val rotation = when {
            values[0] > 6f -> 270
            values[0] < -6f -> 90
            else -> 0
        }
        if (currentRotation != rotation && this::cameraPreviewSize.isInitialized) {
            phoneRotation = rotation
            viewCtrl.presentRotation(phoneRotation)
        }

    }

    /**
     * Builds a vertical layout with a grid of face pictures over a no-match message, then shows it
     * in a non-cancelable dialog. The dialog's button resets the interactor, clears the pause and
     * restarts frames. If the activity disappears while building, the method returns with no
     * dialog.
     */
    private fun displayNotMatch(unknowns: List<BioIdentityModel>, remains: List<BioIdentity>) {
        val vg = activity?.let {
            LinearLayoutCompat(it).also {
                it.orientation = LinearLayoutCompat.VERTICAL
            }
        } ?: return

        val lp = LinearLayoutCompat.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
            gravity = Gravity.CENTER_HORIZONTAL
        }
        val textView = AppCompatTextView(activity ?: return).apply {
            text = RFConstant.LANG.getText("frag_camera_no_match")
            textAlignment = View.TEXT_ALIGNMENT_CENTER
        }
        val rv = SimpleRecyclerView(activity ?: return)
            .also {
                // Unknown faces come first, followed by the remaining identities.
                val data = ArrayList<BioIdentity>(unknowns)
                data.addAll(remains)
                // The grid gets minOf(4, total): 3 for three faces, and 4 for seven.
                it.setStyle(activity ?: return, SimpleRecyclerView.Style.GRID, minOf(4, unknowns.size + remains.size))
                it.setData(
                    data,
                    { group: ViewGroup ->
                        val side = activity?.resources?.getDimensionPixelSize(R.dimen.round_img_m)
                            ?: 160
                        val params = ViewGroup.LayoutParams(side, side)
                        CircleImageView(group.context).apply { layoutParams = params }
                    },
                    { item: BioIdentity, imageView: CircleImageView ->
                        imageView.setImageBitmap(item.profilePicture)
                    }
                )
            }
        vg.apply {
            addView(rv, lp)
            addView(textView, lp)
        }
        dialog = activity?.let {
            RxDialog.Builder(it)
                .setCancelable(false)
                .setView(vg)
                .setPositiveButton(RFConstant.LANG.getText("frag_camera_no_match_btn")) { d, _ ->
                    interactor.reset()
                    previewPause = false
                    extractPreview()
                    d.dismiss()
                }
                .create()
        } ?: let {
            // With no activity for the dialog, scanning is restarted directly instead of waiting
            // for the button.
            extractPreview() // resume scanning if activity is not available
            return
        }
        dialog?.show()
    }

    private fun clearOverlay() {}

    /**
     * Holds face rectangles already mapped into display orientation, and draws a dimmed cover with
     * cut-outs for each face, an outline colored by state, an optional check mark and score lines.
     */
    private class BioIdentitiesOverlay(
        previewRects: List<Triple<Rect, CameraContract.FaceState, List<String>>>,
        cameraPreviewSize: RFSize,
        cameraRotation: Int,
        phoneRotation: Int,
        phoneOrientation: Int,
        textSize: Float,
    ) : RFOverlayDrawable() {
        private val previewSize: RFSize = cameraPreviewSize
        private var points: Iterable<PointF> = emptyList()
        private val paintTransparent by lazy { Paint(Paint.ANTI_ALIAS_FLAG) }
        /**
         * Outline paints are cached per color, so each color is built once per overlay.
         */
        private val rectPaints: MutableMap<Int, Paint> = ConcurrentHashMap()
        private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
             .apply {
                this.style = Paint.Style.FILL
                 this.textSize = textSize

                this.color = Color.parseColor("#008A10")

            }

        /**
         * Kept for draw, which uses them to place the check mark; the init block maps rectangles
         * from the constructor parameters.
         */
        var phoneOrientation = phoneOrientation
        var phoneRotation = phoneRotation

        /**
         * Each entry holds the mapped rectangle, the face state and the text lines to print.
         */
        private val rects: List<Triple<Rect, CameraContract.FaceState, List<String>>>

        init {
            // map the face rects from camera preview space into the displayed orientation
            rects = previewRects.map {
                // Widens height and narrows width around the center; a 100x100 rectangle centered
                // at (200,200) becomes (160,140,240,260).
                val rect = it.first.scale(0.8, 1.2)
                // With a camera rotation of 90 or 270 the preview sides swap; for example, a
                // 1440x1080 preview at 90 gives width 1080 and height 1440.
                val width = if ((cameraRotation % 180) == 0) previewSize.width else previewSize.height
                val height = if ((cameraRotation % 180) == 0) previewSize.height else previewSize.width
                // Chooses the mapping by display rotation first, then by phone rotation. Each
                // non-identity branch reflects or transposes the coordinates against width or
                // height.
                val mapped = when (phoneOrientation) {
                    Surface.ROTATION_90 -> when (phoneRotation) {    // landscape
                        // For example, with height 1440, width 1080 and rect (100,200,300,400),
                        // this gives (1140,780,1340,980).
                        90 -> Rect(
                            height - rect.right,
                            width - rect.bottom,
                            height - rect.left,
                            width - rect.top
                        )
                        270 -> Rect(rect.left, rect.top, rect.right, rect.bottom)
                        else -> Rect(
                            rect.top,
                            width - rect.right,
                            rect.bottom,
                            width - rect.left
                        )
                    }
                    Surface.ROTATION_270 -> when (phoneRotation) {    // reverse landscape
                        90 -> Rect(rect.left, rect.top, rect.right, rect.bottom)
                        270 -> Rect(
                            height - rect.right,
                            width - rect.bottom,
                            height - rect.left,
                            width - rect.top
                        )
                        else -> Rect(
                            height - rect.bottom,
                            rect.left,
                            height - rect.top,
                            rect.right
                        )
                    }
                    else -> when (phoneRotation) {    // portrait
                        // For example, with height 1440 and rect (100,200,300,400), this gives
                        // (200,1140,400,1340).
                        90 -> Rect(
                            rect.top,
                            height - rect.right,
                            rect.bottom,
                            height - rect.left
                        )
                        270 -> Rect(
                            width - rect.bottom,
                            rect.left,
                            width - rect.top,
                            rect.right
                        )
                        else -> Rect(rect.left, rect.top, rect.right, rect.bottom)
                    }
                }
                Triple(mapped, it.second, it.third)
            }
        }

        /**
         * Turns the state map into triples. Score lines are added only when textSize is positive;
         * a realness of 0.873 prints as "Real Score: 87.30%", formatted in the default locale.
         */
        constructor(
            bioIds: Map<BioIdentityModel, CameraContract.FaceState>,
            cameraPreviewSize: RFSize,
            cameraRotation: Int,
            phoneRotation: Int,
            phoneOrientation: Int,
            textSize: Float,
        ) : this(
            bioIds.map { (bioId, state) ->
                Triple(
                    bioId.faceRect,
                    state,
                    if (textSize > 0f) {
                        listOf(
                            String.format("Real Score: %.2f%%", bioId.realness * 100),
                            String.format("Raw Score: %.2f", bioId.rawRealness)
                        )
                    } else {
                        emptyList()
                    }
                )
            },
            cameraPreviewSize,
            cameraRotation,
            phoneRotation,
            phoneOrientation,
            textSize
        )

        /**
         * Draws in three passes. The cover and its cut-outs are composited in one layer, then
         * outlines, check marks and text are drawn per face, then landmark points.
         */
        override fun draw(context: Context, canvas: Canvas, overlayWidth: Int, overlayHeight: Int) {

            // draw the transparent frame
            val saveCount = canvas.saveLayer(
                (0).toFloat(), 0f, overlayWidth.toFloat(), overlayHeight.toFloat(),
                null,
            )
            // The paint still carries DST_OUT from the previous draw, so its mode is reset before
            // the cover is filled.
            paintTransparent.xfermode = null
            paintTransparent.color = if (RFConstant.debugEnabled) {
                android.graphics.Color.argb(RFConstant.debugs.whiteCoverTransparency, 0xff, 0xff, 0xff)
            } else {
                android.graphics.Color.argb(0b10111111, 0xff, 0xff, 0xff)
            }
            canvas.drawRect(0f, 0f, overlayWidth.toFloat(), overlayHeight.toFloat(), paintTransparent)
            paintTransparent.color = android.graphics.Color.WHITE
            // Inside the saved layer, DST_OUT erases the cover wherever each face rectangle is
            // drawn, so the preview under the overlay shows through; restoring the layer
            // composites the result.
            paintTransparent.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
            var evaluations = 1
            rects.forEach {
                val rect = it.first.stretch(previewSize, RFSize(overlayWidth, overlayHeight))
                canvas.drawRect(rect, paintTransparent)
            }
            canvas.restoreToCount(saveCount)

            //=== draw the bounding box
            rects.forEach {
                val rect = it.first.stretch(previewSize, RFSize(overlayWidth, overlayHeight))
                val status = it.second
                val strings = it.third

                // The color value itself is the cache key. Grey is used for every not-yet-passed
                // state, and the primary outline color for IS_REAL and IS_EVALUATED.
                val paint = when (status) {
                    CameraContract.FaceState.NOT_EVALUATED,
                    CameraContract.FaceState.NOT_REAL,
                    CameraContract.FaceState.NOT_BRIGHT,
                    CameraContract.FaceState.NOT_CLEAR -> Color.GRAY
                    CameraContract.FaceState.IS_REAL -> UIProvider.colorCameraFaceOutlinePrimary
                    CameraContract.FaceState.IS_EVALUATED -> UIProvider.colorCameraFaceOutlinePrimary
                }
                val boxPaint = rectPaints.getOrPut(paint) {
                    Paint(Paint.ANTI_ALIAS_FLAG).also {
                        it.style = Paint.Style.STROKE
                        it.strokeWidth = context.resources.getDimension(R.dimen.edge_xs)
                        it.alpha = 55
                        it.color = paint
                    }
                }

                canvas.drawRect(rect, boxPaint)
                // draw a check mark on evaluated faces
                if (status?.equals(CameraContract.FaceState.IS_EVALUATED)!!) {
                    RFLog.d(TAG, "FaceState.IS_EVALUATED -- green check mark")
                    Log.d(TAG, "status == CameraContract.FaceState.IS_EVALUATED")
                    RFLog.d(TAG, "drawRect() evaluations: $evaluations")
                    Log.d(TAG, "drawRect() evaluations: $evaluations")
                    val side = context.resources.getDimensionPixelSize(R.dimen.len_camera_activity_checkmark_side)
                    val half = (side / 2).toFloat()

                    // The check bitmap is decoded again for each evaluated face on every draw.
                    val cross = BitmapFactory.decodeResource(context.resources, R.drawable.ic_check)
                    if ((phoneOrientation == Surface.ROTATION_0) && (phoneRotation == 270)) {

                        canvas.drawBitmap(
                            cross.rotate(90f),
                            null, RectF(
                                rect.right - cross.width + half,
                                rect.bottom - cross.height + half,
                                rect.right + half,
                                rect.bottom + half
                            ), null
                        )
                    } else if ((phoneOrientation == Surface.ROTATION_0) && (phoneRotation == 90)) {

                        canvas.drawBitmap(
                            cross.rotate(270f),
                            null, RectF(
                                rect.left - half,
                                rect.top - half,
                                rect.left + half,
                                rect.top + half
                            ), null
                        )
                    } else {
                        canvas.drawBitmap(
                            cross,
                            null, RectF(
                                rect.right - half,
                                rect.top - half,
                                rect.right + half,
                                rect.top + half
                            ), null
                        )
                    }

                    if (evaluations >= RFConstant.offerOccupancy) {
                        Log.d(TAG, "evaluations==: $evaluations")
                        RFLog.d(TAG, "evaluations==: $evaluations")
                        val state = CameraContract.FaceState.IS_REAL
                    }
                    evaluations++
                }
                if (status.equals(CameraContract.FaceState.IS_REAL)) {
                    RFLog.d(TAG, "FaceState.IS_REAL -- green box")
                    Log.d(TAG, "FaceState.IS_REAL -- green box")
                }
                if (status.equals(CameraContract.FaceState.NOT_REAL)) {
                    RFLog.d(TAG, "FaceState.NOT_REAL -- grey box")
                    Log.d(TAG, "FaceState.NOT_REAL -- grey box")
                }
                // Each line sits one text size below the previous one; with a size of 28, the
                // baselines are at top+28 and top+56, inset by edge_xs from the left.
                strings.forEachIndexed { i, s ->
                    canvas.drawText(
                        s,
                        rect.left + context.resources.getDimension(
                            R.dimen.edge_xs
                        ),
                        rect.top + (i + 1) * textPaint.textSize,
                        textPaint
                    )
                }
            }

            //=== draw face landmarks
            val paint = Paint(Paint.ANTI_ALIAS_FLAG).also {
                it.color = android.graphics.Color.YELLOW
            }
            points.forEach {
                canvas.drawCircle(it.x, it.y, 4f, paint)
            }
        }

        /**
         * Scales by short side for x and long side for y, whatever each size's orientation. A
         * 1080x1440 source and 720x960 overlay give a factor of 2/3 on both axes, so a left of 300
         * becomes 200.
         */
        private fun Rect.stretch(origin: RFSize, actual: RFSize): RectF {
            val sLeast = minOf(origin.width, origin.height)
            val sMost = maxOf(origin.width, origin.height)
            val rLeast = minOf(actual.width, actual.height)
            val rMost = maxOf(actual.width, actual.height)

            return RectF(
                left * rLeast.toFloat() / sLeast,
                top * rMost.toFloat() / sMost,
                right * rLeast.toFloat() / sLeast,
                bottom * rMost.toFloat() / sMost
            )
        }

        /**
         * Resizes around the center and truncates coordinates to integers.
         */
        private fun Rect.scale(x: Number, y: Number): Rect {
            val cx = centerX()
            val cy = centerY()
            val w = width().times(x.toFloat())
            val h = height().times(y.toFloat())
            return Rect(
                (cx - w / 2f).toInt(),
                (cy - h / 2f).toInt(),
                (cx + w / 2f).toInt(),
                (cy + h / 2f).toInt()
            )
        }

        /**
         * Renders the drawable at its intrinsic size into a new ARGB_8888 bitmap; the !! throws if
         * the resource cannot be loaded.
         */
        private fun decodeVector(context: Context, id: Int): Bitmap {

            val vectorDrawable: Drawable = ContextCompat.getDrawable(context, id)!!
            val bitmap = Bitmap.createBitmap(
                vectorDrawable.intrinsicWidth,
                vectorDrawable.intrinsicHeight, Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmap)

            vectorDrawable.setBounds(0, 0, canvas.width, canvas.height)
            vectorDrawable.draw(canvas)
            return bitmap
        }

        /**
         * Returns a new filtered bitmap; rotations of 90 or 270 swap its width and height.
         */
        fun Bitmap.rotate(degrees: Float): Bitmap {
            val matrix = Matrix().apply { postRotate(degrees) }
            return Bitmap.createBitmap(this, 0, 0, this.width, this.height, matrix, true)
        }
    }

    companion object {
        const val TAG = "MultiCameraPresenter"
    }
}
