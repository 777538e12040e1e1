/*
 * Drives a barcode scanner screen by opening the camera on a texture the view supplies, pushing
 * preview frames into an interactor and turning its results into overlays and listener calls. The
 * surface listener stores the texture, and toggleCamera opens the camera and starts
 * extractPreview. Each result the interactor emits is handled on the main thread and then calls
 * extractPreview again, so frames and results run as a loop. isCameraOpened gates both halves of
 * that loop, rawCode suppresses repeated values, and onDestroy releases the camera and the result
 * subscription.
 */
package com.lantetix.rf.pages.scanner

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.SurfaceTexture
import android.util.DisplayMetrics
import android.view.Surface
import android.view.TextureView

import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

import com.lantetix.core.entities.CameraImage
import com.lantetix.core.entities.RFBarcode
import com.lantetix.core.entities.RFOverlayDrawable
import com.lantetix.core.entities.RFSize
import com.lantetix.core.services.providers.RFLog
import com.lantetix.rf.R
import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.utils.camera.CameraModule

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class ScannerPresenter(
    private val activity: RFActivity,
    private val viewCtrl: ScannerContract.ViewCtrl
) : ScannerContract.Presenter {

    /**
     * Read by extractPreview and by the result handler, so frames and results arriving after the
     * camera is closed are dropped.
     */
    private var isCameraOpened = false
    private var isFlashing = false
    private var onScanFormat: ((RFBarcode.Format) -> Unit)? = null
    private var onScanValue: ((String) -> Unit)? = null
    /**
     * Assigned only when toggleCamera opens the camera, which happens before isCameraOpened turns
     * true, so the result handler never reads it uninitialised.
     */
    private lateinit var previewSize: RFSize

    /**
     * Set by onSurfaceTextureAvailable; toggleCamera does nothing until it is initialised.
     */
    private lateinit var texture: SurfaceTexture

    /**
     * Created on first use, which also subscribes to the interactor's results and registers that
     * subscription in gcDisposable.
     */
    private val interactor by lazy { initInteractor() }
    private val gcDisposable: CompositeDisposable by lazy { CompositeDisposable() }
    private val camera by lazy { CameraModule.get(activity) }

    override val screenWidth: Int
    override val screenHeight: Int

    private var cameraFacing = CameraModule.Facing.BACK

    /**
     * Last raw value passed to the listeners; reset on every toggle so a code scanned before is
     * reported again after the camera reopens.
     */
    private var rawCode: String = ""

    init {
        val displayMetrics = DisplayMetrics().also {
            // getRealMetrics reports the full display size, including areas taken by system bars.
            activity.windowManager.defaultDisplay.getRealMetrics(it)
        }
        screenWidth = displayMetrics.widthPixels
        screenHeight = displayMetrics.heightPixels
    }

    override fun onDestroy() {
        camera.onDestroy()
        gcDisposable.clear()
    }

    /**
     * Each read of this property builds a new listener object.
     */
    override val surfaceTextureListener: TextureView.SurfaceTextureListener
        get() = object : TextureView.SurfaceTextureListener {
            override fun onSurfaceTextureSizeChanged(p0: SurfaceTexture, p1: Int, p2: Int) {}
            override fun onSurfaceTextureUpdated(p0: SurfaceTexture) {}
            override fun onSurfaceTextureDestroyed(p0: SurfaceTexture): Boolean {
                p0.release()
                // Returning false tells the TextureView not to release the texture itself, since
                // it has just been released here.
                return false
            }

            override fun onSurfaceTextureAvailable(p0: SurfaceTexture, p1: Int, p2: Int) {
                texture = p0
            }
        }

    // ACTION: INTERNALLY -------------------------------------------------------------------------

    override fun pop() {
        activity.router.popWith(null)
    }

    /**
     * Synchronized so two quick taps cannot open or close the camera concurrently; the return
     * value is the resulting open state.
     */
    @Synchronized
    override fun toggleCamera(): Boolean {
        rawCode = ""
        if (!::texture.isInitialized)
            // Without a texture the camera cannot open, so the current state is returned
            // unchanged.
            return isCameraOpened
        if (isCameraOpened) {
            viewCtrl.setPlaceHolderVisible(true)
            camera.stopPreview()
            camera.close()
            isCameraOpened = false
        } else {
            viewCtrl.setPlaceHolderVisible(false)
            // The requested size is only a hint; the size camera.open returns is what the view and
            // the overlay scaling use.
            previewSize = camera.open(
                cameraFacing = cameraFacing,
                previewTexture = texture,
                targetPreviewSize = RFSize(720, 960), // only wished
                phoneOrientation = 0
            )
            camera.startPreview()
            viewCtrl.setPreviewSize(previewSize)
            isCameraOpened = true
            // Must follow setting isCameraOpened, because extractPreview returns at once while it
            // is false.
            extractPreview()
        }
        return isCameraOpened
    }

    // ACTION: CALLBACKS and SETTERS --------------------------------------------------------------

    override fun setFormat(format: RFBarcode.Format) {
        interactor.setBarcodeFormat(format)
    }

    override fun setValueListener(listener: (String) -> Unit) {
        onScanValue = listener
    }

    override fun setTypeListener(listener: (RFBarcode.Format) -> Unit) {
        onScanFormat = listener
    }

    override fun switchFlash(): Boolean {
        // The state flips only if the flash call reports success; on failure the old state is
        // returned.
        if (if (isFlashing) camera.closeFlash() else camera.openFlash()) {
            isFlashing = !isFlashing
        }
        return isFlashing
    }

    // LOGIC: -------------------------------------------------------------------------------------

    private fun initPhoneRotation(): Int {
        // Maps display rotation constants to degrees, treating any other value as 0.
        return when (activity.windowManager.defaultDisplay.rotation) {
            Surface.ROTATION_0 -> 0
            Surface.ROTATION_90 -> 90
            Surface.ROTATION_180 -> 180
            Surface.ROTATION_270 -> 270
            else -> 0
        }
    }

    /**
     * Requests frames on the io scheduler and hands each to the interactor; the next request comes
     * from the result handler, not from here.
     */
    private fun extractPreview() {
        if (!isCameraOpened)
            return
        camera.extractPreviewFrame()
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe(object : Observer<CameraImage> {
                var d: Disposable? = null
                // Disposes its own subscription once the frame source completes.
                override fun onComplete() {
                    if (d != null && !d!!.isDisposed)
                        d?.dispose()
                }

                override fun onSubscribe(d: Disposable) {
                    this.d = d
                }

                override fun onNext(t: CameraImage) {
                    interactor.onPreview(t)
                }

                override fun onError(e: Throwable) {
                    RFLog.e("ScannerPresenter", "extractPreview", e)
                }
            })
    }

    private fun initInteractor(): ScannerContract.Interactor {
        val scanner = ScannerInteractor()
        val disposable = scanner.toSubscribe()
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result ->
                    if (!isCameraOpened) return@subscribe
                    // Results are tagged by string; any other tag updates nothing but still
                    // reaches the extractPreview call below.
                    when (result.first) {
                        "NOTHING_DETECTED" -> {
                            viewCtrl.setOverlay(emptyList())
                        }
                        "BARCODE_RESULT" -> {
                            // The cast and the non-null position are assumed for this tag; either
                            // failing throws inside the handler.
                            val barcode = result.second as RFBarcode

                            viewCtrl.setOverlay(
                                listOf(
                                    ScannerOverlay(
                                        rect = barcode.position!!,
                                        previewSize = previewSize,
                                        cameraRotation = camera.getCameraRotation(),
                                        strokeColor = activity.resHolder.colorBrand.primary
                                    )
                                )
                            )

                            // Only a changed value reaches the listeners, e.g. the same code seen
                            // in ten consecutive frames fires them once.
                            if (barcode.raw != rawCode) {
                                rawCode = barcode.raw
                                onScanValue?.invoke(rawCode)
                                onScanFormat?.invoke(barcode.format)
                            }
                        }
                    }
                    // Requests the next frame, keeping the scan loop running while the camera is
                    // open.
                    extractPreview()
                },
                { error -> RFLog.e("scanner results", error) })
        this.gcDisposable.add(disposable)
        return scanner
    }

    /**
     * Draws the detected barcode's bounding box, scaled from preview coordinates to the overlay,
     * with a check-mark icon on its top-right corner.
     */
    private class ScannerOverlay(
        private val rect: Rect,
        private val previewWidth: Int,
        private val previewHeight: Int,
        private val cameraRotation: Int,
        private val strokeColor: Int = Color.parseColor("#6EB71F")
    ) : RFOverlayDrawable() {

        constructor(
            rect: Rect,
            previewSize: RFSize,
            cameraRotation: Int,
            strokeColor: Int = Color.parseColor("#6EB71F")
        ) : this(rect, previewSize.width, previewSize.height, cameraRotation, strokeColor)

        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = 8f
            color = strokeColor
        }

        override fun draw(
            context: Context,
            canvas: Canvas,
            overlayWidth: Int,
            overlayHeight: Int
        ) {
            // At 90 or 270 degrees the preview is sideways, so width scales by preview height;
            // e.g. preview 960×720, overlay 1080×1440 gives ratios 1080/720 = 1.5 and 1440/960 =
            // 1.5, and a left edge of 100 maps to 100·1.5−10 = 140.
            val translated = when (cameraRotation % 360) {
                90, 270 -> {
                    // switches width and height of preview images
                    translate(
                        rect,
                        widthRatio = overlayWidth / previewHeight.toFloat(),
                        heightRatio = overlayHeight / previewWidth.toFloat()
                    )
                }
                else -> {
                    translate(
                        rect,
                        widthRatio = overlayWidth / previewWidth.toFloat(),
                        heightRatio = overlayHeight / previewHeight.toFloat()
                    )
                }
            }

            // QR
            canvas.drawRect(translated, paint)

            // accept button
            val res = context.resources
            val btnSize = res.getDimensionPixelSize(R.dimen.round_btn_m)
            // Half the button size, so the icon's square is centred on the box's top-right corner.
            val err = (btnSize / 2).toFloat()

            canvas.drawBitmap(
                decodeVector(context, R.drawable.ic_check_mark),
                null,
                RectF(
                    translated.right - err,
                    translated.top - err,
                    translated.right + err,
                    translated.top + err
                ),
                null
            )
        }

        /**
         * @param rect: {tlx, tly, brx, bry}
         * @param widthRatio: display/previewWidth
         * @param heightRatio: display/previewHeight
         */
        private fun translate(
            rect: Rect,
            widthRatio: Float,
            heightRatio: Float,
            enlarge: Float = 10f
        ): RectF {
            // Scales each edge and then grows the box by enlarge pixels on every side, so the
            // stroke sits outside the code.
            return RectF(
                rect.left * widthRatio - enlarge,
                rect.top * heightRatio - enlarge,
                rect.right * widthRatio + enlarge,
                rect.bottom * heightRatio + enlarge
            )
        }

        private fun decodeVector(context: Context, @DrawableRes id: Int): Bitmap {
            //view drawable as bitmap
            val drawable = ContextCompat.getDrawable(context, id)!!
            // Renders the drawable at its intrinsic size into a new bitmap; this runs on every
            // draw call.
            val bitmap = Bitmap.createBitmap(
                drawable.intrinsicWidth,
                drawable.intrinsicHeight, Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmap)
            drawable.setBounds(0, 0, canvas.width, canvas.height)
            drawable.draw(canvas)
            return bitmap
        }
    }
}
