/*
 * Drives a front-camera face capture screen. When the preview surface becomes available, it opens
 * the camera, reports the preview size to the view and streams preview frames to an interactor.
 * Interactor events come back on the main thread. A face detection event draws a dimmed overlay
 * with a highlighted face rectangle, enables capture and requests more preview frames. Capturing
 * sends the image through the interactor and pops the screen with the result, while closing pops
 * with null. All subscriptions share one CompositeDisposable, which pop clears before routing.
 */
package com.lantetix.rf.pages.profile.camera

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.SurfaceTexture
import android.os.Build
import android.view.Surface
import android.view.TextureView
import com.lantetix.core.R
import com.lantetix.core.entities.RFOverlayDrawable
import com.lantetix.core.entities.RFSize
import com.lantetix.core.entities.user.BioIdentity
import com.lantetix.core.entities.user.BioIdentityModel
import com.lantetix.core.services.providers.RFLog
import com.lantetix.core.utils.camera.CameraModule
import com.lantetix.rf.apis.abstracts.RFActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference

internal class ProfileCameraPresenter(
	context: Context,
	private val viewCtrl : ProfileCameraContract.ViewCtrl,
	internal val reference : BioIdentity?
) : ProfileCameraContract.Presenter {
	companion object {
		private const val TAG = "ProfileCameraPresenter"
	}
	override fun onClose() { pop(null) }
	
	/**
	 * Does nothing until the surface callback has opened the camera. On success the screen is
	 * popped with the interactor's result; on failure the error is logged and preview extraction
	 * restarts so face tracking continues.
	 */
	override fun onCapture() {
		if(!this::camera.isInitialized) return
		camera.onCaptureImage(cameraPreviewSize)
			.subscribeOn(Schedulers.io())
			.observeOn(Schedulers.computation())
			.flatMap { interactor.onCapture(it) }
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe({ pop(it) },{
				RFLog.e(TAG, "on_capture", it)
				extractPreview()
			}).let { gcDisposable.add(it) }
	}
	
	override val surfaceTextureListener by lazy {
		object : TextureView.SurfaceTextureListener {
			override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
				RFLog.d(TAG, "surface available")
				camera = CameraModule.get(activity!!)
				
				// The returned preview size is kept because capture, the view's preview layout and
				// the overlay's coordinate mapping all depend on it.
				cameraPreviewSize = camera.open(CameraModule.Facing.FRONT, surface, phoneDisplaySize, 0)
				viewCtrl.setPreviewSize(cameraPreviewSize)
				// Stored and later passed to the overlay as the sensor rotation, which decides
				// whether preview width and height are swapped.
				cameraRotation = camera.cameraRotation
				RFLog.d(TAG, "camera initalized")
				
				extractPreview()
			}
			override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
				RFLog.d(TAG, "surface destroyed")
				camera.close()
				// Returning true tells TextureView it may release the SurfaceTexture itself once
				// the camera is closed.
				return true
			}
			override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {}
			override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}
		}
	}
	
	/***************************************************************************************/
	/******************************** PRIVATE FUNCTIONS ************************************/
	/***************************************************************************************/
	
	private fun extractPreview() {
		synchronized(cameraLock) {
			camera.extractPreviewFrame()
				.subscribeOn(Schedulers.io())
				.observeOn(Schedulers.computation())
				.retry()
				.subscribe {
					// Each frame is tagged with phoneRotation before the interactor analyses it.
					interactor.onPreview(it.also { it.postRotation = phoneRotation })
				}.let {
					gcDisposable.add(it)
				}
		}
	}
	
	/**
	 * Clearing first stops pending frames, captures and interactor events before routing away. If
	 * the activity is gone, nothing is routed.
	 */
	private fun pop(passback : Any?) {
		gcDisposable.clear()
		activity?.router?.popWith(passback)
	}
	
	/***************************************************************************************/
	/******************************** PRIVATE MEMBERS **************************************/
	/***************************************************************************************/
	
	private val interactor : ProfileCameraContract.Interactor by lazy {
		// Built on first use, from preview extraction or capture, and subscribes once to the
		// interactor's event stream. A stream error becomes an "ERR" pair, which interactorEvents
		// has no branch for, so it is ignored and the stream ends.
		ProfileCameraInteractor(context, reference).also { ctrl ->
			val disposable = ctrl.toSubscribe()
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.onErrorReturnItem("ERR" to Any())
				.subscribe { interactorEvents(it) }
			gcDisposable.add(disposable)
		}
	}
	
	/**
	 * Held weakly so the presenter does not keep the activity alive.
	 */
	private val _activity = WeakReference(context as? RFActivity)
	private val activity : RFActivity? get() = _activity.get()
	
	private lateinit var camera : CameraModule
	private lateinit var cameraPreviewSize : RFSize
	private var cameraRotation = 0
	private var phoneRotation = 0
	private val cameraLock = Object()
	/**
	 * Requested size passed to camera.open.
	 */
	private var phoneDisplaySize = RFSize(720, 960)
	
	
	internal val gcDisposable = CompositeDisposable()
	
	private fun interactorEvents(event : Pair<String, Any?>) {
		when(event.first) {
			"FACE_DETECTED" -> {
				// A missing or non-BioIdentityModel payload clears the overlay and disables
				// capture.
				when(val r = event.second as? BioIdentityModel) {
					null -> {
						viewCtrl.presentOverlay(emptyList())
						viewCtrl.enableCapture(false)
					}
					else -> {
						// Yields a Surface.ROTATION_* constant, taken from Activity.display on API
						// 30+ and from the deprecated default display before that. It falls back
						// to 0 when no activity is available.
						val phone = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
							activity?.display?.rotation
						else
							@Suppress("DEPRECATION") activity?.windowManager?.defaultDisplay?.rotation
						// Argument order matters: cameraRotation fills cameraSensorRot,
						// phoneRotation fills cameraRot, and the live display rotation fills
						// phoneRot.
						viewCtrl.presentOverlay(listOf(
							BioIdentityOverlay(
								r.faceRect, cameraPreviewSize, cameraRotation, phoneRotation,
								phone ?: 0,
								activity?.resHolder?.colorBrand?.primary ?: Color.GREEN,
								activity?.resources?.getDimension(R.dimen.edge_xs) ?: 8f
							)
						))
						viewCtrl.enableCapture(true)
					}
				}
				// Requests further preview frames after every detection result, whether or not a
				// face was found.
				extractPreview()
			}
			"VERIFY_RESULT" -> {
				pop(event.second)
			}
		}
	}
	
	/**
	 * Maps the detected face rectangle into preview coordinates once, at construction. It picks
	 * the mapping from display rotation and rotation degrees, then on each draw dims the overlay
	 * except for a cutout around the face.
	 */
	private class BioIdentityOverlay(previewRect : Rect, private val previewSize : RFSize, cameraSensorRot : Int, cameraRot : Int, phoneRot : Int, rectColor : Int, rectStroke : Float) : RFOverlayDrawable() {
		private val paintTransparent by lazy { Paint(Paint.ANTI_ALIAS_FLAG) }
		private val rectPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
			style = Paint.Style.STROKE
			strokeWidth = rectStroke
			alpha = 55
			color = rectColor
		}
		
		// phoneRot is a Surface.ROTATION_* constant, cameraRot is in degrees
		private val rect : Rect = when(phoneRot) {
			Surface.ROTATION_90 -> {
				// Face box shrunk to 80% width and grown to 120% height around its centre. For
				// example, 100..200 on both axes becomes x 110..190, y 90..210.
				val transformed = scale(previewRect, 0.8, 1.2)
				
				// A 90 or 270 degree sensor swaps the frame's width and height.
				val isFlipped = cameraSensorRot % 180 != 0
				val cameraW = if(isFlipped) previewSize.height else previewSize.width
				val cameraH = if(isFlipped) previewSize.width else previewSize.height
				
				when(cameraRot) {
					90 -> {
						// Mirrors both axes inside the cameraH × cameraW frame.
						Rect(
							cameraH - transformed.right,
							cameraW - transformed.bottom,
							cameraH - transformed.left,
							cameraW - transformed.top
						)
					}
					
					270 -> {
						Rect(
							transformed.left,
							transformed.top,
							transformed.right,
							transformed.bottom,
						)
					}
					else -> {
						// Rotates a quarter turn: y values become x, and x is flipped against
						// cameraW.
						Rect(
							transformed.top,
							cameraW - transformed.right,
							transformed.bottom,
							cameraW - transformed.left
						)
					}
				}
			}
			Surface.ROTATION_270 -> {
				val transformed = scale(previewRect, 0.8, 1.2)
				
				val isFlipped = cameraSensorRot % 180 != 0
				val cameraW = if(isFlipped) previewSize.height else previewSize.width
				val cameraH = if(isFlipped) previewSize.width else previewSize.height
				
				when(cameraRot) {
					90 -> {
						Rect(
							transformed.left,
							transformed.top,
							transformed.right,
							transformed.bottom,
						)
					}
					
					270 -> {
						Rect(
							cameraH - transformed.right,
							cameraW - transformed.bottom,
							cameraH - transformed.left,
							cameraW - transformed.top
						)
					}
					else -> {
						Rect(
							cameraH - transformed.bottom,
							transformed.left,
							cameraH - transformed.top,
							transformed.right
						)
					}
				}
			}
			else -> {
				// Covers ROTATION_0, ROTATION_180 and any other value.
				val transformed = scale(previewRect, 0.8, 1.2)
				
				val isFlipped = cameraSensorRot % 180 != 0
				val cameraW = if(isFlipped) previewSize.height else previewSize.width
				val cameraH = if(isFlipped) previewSize.width else previewSize.height
				
				when(cameraRot) {
					90 -> {
						Rect(
							transformed.top,
							cameraH - transformed.right,
							transformed.bottom,
							cameraH - transformed.left
						)
					}
					
					270 -> {
						Rect(
							cameraW - transformed.bottom,
							transformed.left,
							cameraW - transformed.top,
							transformed.right
						)
					}
					else -> {
						// The scaled box is used unchanged.
						Rect(
							transformed.left,
							transformed.top,
							transformed.right,
							transformed.bottom
						)
					}
				}
			}
		}
		
		override fun draw(context: Context, canvas: Canvas, overlayWidth: Int, overlayHeight: Int) {
			// Draws into an offscreen layer so the DST_OUT cutout erases only the veil, not
			// whatever is beneath the overlay.
			val prevCount = canvas.saveLayer(0f, 0f, overlayWidth.toFloat(), overlayHeight.toFloat(), null)
			paintTransparent.apply {
				xfermode = null
				// Semi-transparent white veil over the whole overlay.
				color = Color.argb(117, 255, 255, 255)
			}
			
			canvas.drawRect(0f, 0f, overlayWidth.toFloat(), overlayHeight.toFloat(), paintTransparent)
			
			paintTransparent.apply {
				color = Color.WHITE
				// DST_OUT with an opaque colour clears the veil inside the face rectangle.
				xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
			}
			
			val stretched = stretch(rect, previewSize, RFSize(overlayWidth, overlayHeight))
			
			canvas.drawRect(stretched, paintTransparent)
			// Compositing the layer first keeps the outline below from being erased by the cutout.
			canvas.restoreToCount(prevCount)
			
			canvas.drawRect(stretched, rectPaint)
		}
		
		/**
		 * Pairs short side with short side and long side with long side, so size orientation does
		 * not matter. For example, origin 720×960 to overlay 1080×1440 scales both axes by 1.5, so
		 * left 100 becomes 150.
		 */
		private fun stretch(rect : Rect, originSize : RFSize, actualSize : RFSize) : RectF {
			val oW = minOf(originSize.width, originSize.height)
			val oH = maxOf(originSize.width, originSize.height)
			val aW = minOf(actualSize.width, actualSize.height)
			val aH = maxOf(actualSize.width, actualSize.height)
			
			return RectF(
				(rect.left * aW.toFloat()) / oW.toFloat(), (rect.top * aH.toFloat()) / oH.toFloat(),
				(rect.right * aW.toFloat()) / oW.toFloat(), (rect.bottom * aH.toFloat()) / oH.toFloat()
			)
		}
		
		/**
		 * Resizes about the centre, truncating edges to Int. Each scale accepts any Number.
		 */
		private fun scale(rect : Rect, xScale : Number, yScale : Number) : Rect {
			val cX = rect.centerX()
			val cY = rect.centerY()
			val newW = rect.width() * xScale.toFloat()
			val newH = rect.height() * yScale.toFloat()
			
			return Rect(
				(cX - newW/2).toInt(),
				(cY - newH/2).toInt(),
				(cX + newW/2).toInt(),
				(cY + newH/2).toInt()
			)
		}
	}
}
