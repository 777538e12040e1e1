/*
 * Runs face capture over camera preview frames. Each frame is detected, its faces are sorted and
 * measured, and per-face samples are collected until enough faces qualify or a countdown ends.
 * onPreview drives each frame through generateFaceInfo into faceRecords, which the
 * InteractorCapture* step classes share, and emits named events on eventSubject. composeResult
 * takes one snapshot of the records, builds signatures, and runs the eye-close test and
 * compareSignatureList's mirror check. isPreviewing allows one frame at a time and composingLock
 * allows one composition, and onDestroy releases the subscriptions and engines.
 */
package com.lantetix.core.camera.interactor

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.util.Log

import com.lantetix.core.camera.CameraContract
import com.lantetix.core.entities.CameraImage
import com.lantetix.core.entities.internal.CaptureResult
import com.lantetix.core.entities.user.BioIdentityModel
import com.lantetix.core.services.providers.RFLog
import com.lantetix.core.utils.RFConstant
import com.lantetix.core.utils.LoG
import com.lantetix.core.utils.area
import com.lantetix.core.utils.crop
import com.lantetix.core.utils.luminosity
import com.lantetix.core.utils.resize
import com.lantetix.core.utils.scale
import com.lantetix.core.utils.face.detection.FacialDetection
import com.lantetix.core.utils.face.mask.MaskDetector
import com.lantetix.core.utils.face.realface.RealFace
import com.lantetix.core.utils.face.signature.FaceSignature

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.toObservable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

import kotlin.jvm.internal.Ref
import kotlin.math.max
import kotlin.math.sqrt

/**
 * Capture mode of the camera (no candidates to compare against): collects face samples per
 * tracking id, and once enough faces are real composes a CaptureResult with one signature per
 * face and the mirror check of the first two faces. Its steps are the InteractorCapture* classes.
 */
class InteractorCapture(context: Context, internal val config: CameraContract.Config<Any>)
	: CameraContract.Interactor {

	/**
	 * Thresholds are getters, so each read takes the current config, and a changed config applies
	 * from the next frame on.
	 */
	companion object {
		private const val TAG = "InteractorCapture"

		/**
		 * In debug mode the debug entry replaces the app config entry.
		 */
		internal val FACE_DETECT_MIN_PERCENTAGE: Float
			get() = if (RFConstant.debugEnabled) RFConstant.debugs.faceMinPercentageEntry
			else RFConstant.APP_CONFIG.faceMinPercentageEntry

		internal val LUMINOSITY_NOT_CLEAR: Float
			get() = RFConstant.APP_CONFIG.faceLuminosityThreshold

		private val REALNESS_THRESHOLD: Float
			get() = RFConstant.APP_CONFIG.realnessThreshold

		private val REALNESS_COUNT: Int
			get() = RFConstant.APP_CONFIG.realnessValidCount
	}

	/**
	 * Held weakly so the interactor does not keep the context alive. Users of context must handle
	 * null, and the lazy engines below use context!!, which throws if the context is gone when
	 * they are first built.
	 */
	private val _context = WeakReference(context)
	private val context: Context?
		get() = _context.get()
	/**
	 * Events are pairs of a name and an optional value; eventSubscribe exposes the subject without
	 * its onNext.
	 */
	private val eventSubject = PublishSubject.create<Pair<String, Any?>>()
	/**
	 * Collects each per-frame subscription and each compose subscription; within this class only
	 * onDestroy clears it.
	 */
	private val gcDisposable = CompositeDisposable()
	/**
	 * True while one frame is in the pipeline; frames arriving meanwhile are aborted and dropped.
	 * It is cleared when that frame completes or fails.
	 */
	private val isPreviewing = AtomicBoolean(false)
	/**
	 * Set once a result starts composing. While it is set, composeResult returns at once and faces
	 * that leave the frame keep their samples.
	 */
	internal val composingLock = AtomicBoolean(false)
	internal val faceRecords = InteractorCaptureFaceRecordsFactory()
	internal val frames = InteractorCaptureFramesFactory()
	/**
	 * Face count and sharpness of the frame kept in frames. The count never drops, because it is
	 * updated only by a frame with at least as many faces.
	 */
	private var framesFaceCount = 0
	private var framesSharpness = 0

	/**
	 * Number of one-second countdown ticks; zero or less means no timeout.
	 */
	private val timeout = config.timeout
	private var timeoutCount = timeout
	private var timeoutDisposable: Disposable? = null
	/**
	 * Construction time; each frame passes its elapsed time since then to
	 * InteractorCaptureFaceInfo.
	 */
	private val startTimeEpoch = System.currentTimeMillis()

	/**
	 * Luminosity of the latest frame, set by generateFaceInfo; luminosityValues pairs it with bio.
	 */
	internal var imageLuminosity = 0f
	internal lateinit var bio: BioIdentityModel
	internal var leftTrackingId: Int? = null
	internal var timeStart = 0L

	/**
	 * onDestroy reads all four engines, so any engine not yet used is built there, which needs the
	 * context still alive.
	 */
	private val faceDetector: FacialDetection by lazy { FaceDetectorProvider(context!!)() }
	private val realFaceClassifier: RealFace by lazy { RealFace.get(context!!) }
	internal val signatureEngine: FaceSignature by lazy { SignatureEngineFactory(context!!)() }
	private val maskDetector: MaskDetector by lazy { MaskDetectorProvider(context!!)() }

	/**
	 * Drops all collected samples; the kept frame, its counters and the countdown stay.
	 */
	override fun reset() {
		faceRecords.clear()
	}

	/**
	 * Subscriptions are cleared first, so no frame or compose step keeps writing to the records
	 * while they are cleared and the engines shut down.
	 */
	override fun onDestroy() {
		gcDisposable.clear()
		reset()
		disposeTimeout()
		faceDetector.onDestroy()
		realFaceClassifier.onDestroy()
		signatureEngine.onDestroy()
		maskDetector.onDestroy()
	}

	/**
	 * Nothing was captured: no faces, no signatures and not successful.
	 */
	override fun getFailedResult(): Any {
		return CaptureResult(emptyList(), emptyMap(), emptyMap(), emptyMap(), null, false, false, null, 0f)
	}

	override fun eventSubscribe(): Observable<Pair<String, Any?>> {
		return eventSubject.hide()
	}

	/**
	 * Each frame goes through detection, FaceRectFilter, a largest-first sort with a cap, the
	 * sharpest-frame check and then generateFaceInfo, and results are observed on the io
	 * scheduler. The image is aborted when its pipeline completes or fails, not after each result.
	 */
	@Synchronized
	override fun onPreview(image: CameraImage, lux: Float) {
		// One frame at a time: a frame that arrives while another is in flight is aborted and
		// ignored.
		if (isPreviewing.getAndSet(true)) {
			image.abort()
			return
		}
		val facesDetected = faceDetector.detect(image)
			.subscribeOn(Schedulers.computation())
			.observeOn(Schedulers.computation())
			.map(FaceRectFilter(image))
			.map {
				// The first processed frame starts the countdown; later calls do nothing while it
				// runs.
				resumeTimeout()
				// Example: faces of area 900, 2500 and 400 with maxDetectNumber 2 keep 2500 and
				// 900; a value of 0 or less keeps all faces.
				it.sortedByDescending { bioId -> bioId.faceRect.area() }
					.let { faces -> if (config.maxDetectNumber > 0) faces.take(config.maxDetectNumber) else faces }
			}
			.flatMap {
				if (it.isEmpty()) Observable.just(emptyList())
				else {
					// Example: a kept 2-face frame of sharpness 30 is replaced by a 2-face frame
					// of sharpness 40 or by any 3-face frame, while a 1-face frame is not even
					// measured.
					if (it.size >= framesFaceCount) {
						// Only the sharpest frame is kept, the one the result's users take, so a long preview
						// does not hold a bitmap for every frame.
						val frame = image.getBitmap(context!!)
						val sharpness = frame.LoG()
						if (it.size > framesFaceCount || sharpness > framesSharpness) {
							frames.clear()
							frames.add(frame)
							framesSharpness = sharpness
						}
						framesFaceCount = it.size
					}
					generateFaceInfo(image, it)
				}
			}
			.observeOn(Schedulers.io())

		val faceCaptured = facesDetected
			.subscribe({ bioIds ->
				val faceIds = bioIds.map { it.trackingId }.toHashSet()
				// faces that left the frame lose their samples, unless a result is being composed
				if (!composingLock.get()) faceRecords.keys.minus(faceIds).forEach { faceRecords.remove(it) }

				// An empty list, from no faces or from a lost context in generateFaceInfo, reports
				// NO_FACE_FOUND and stops here.
				if (bioIds.isEmpty()) {
					onEvent("NO_FACE_FOUND")
					return@subscribe
				}
				onEvent("FACES_DETECTED", hashMapOf<BioIdentityModel, CameraContract.FaceState>().apply {
					bioIds.forEach { put(it, faceState(it)) }
				})

				// Qualification is judged on all records, including faces outside this frame that
				// are kept while composing.
				val qualified = faceRecords.filterValues { it.isQualified() }
				RFLog.d(TAG, "faces ${bioIds.size} qualified ${qualified.size} required ${config.minDetectNumber}")
				// Too few faces in view only gives a hint. Composing needs enough faces in view
				// and at least max(minDetectNumber, 1) qualified records, so with minDetectNumber
				// 0 one qualified face is enough. The infinity loop never composes here.
				if (bioIds.size < config.minDetectNumber) {
					RFConstant.cameraHint = "insufficient_face_count"
					onEvent("FACE_HINT", String.format(RFConstant.LANG.getText("frag_camera_x_number_required"),
						config.minDetectNumber))
				} else if (!config.infinityLoop && qualified.size >= max(config.minDetectNumber, 1)) {
					composeResult(true)
				}
			}, {
				// Both an error and completion free the frame and ask for the next preview with
				// EXTRACT_PREVIEW.
				RFLog.e(TAG, "::onPreview", it)
				image.abort()
				isPreviewing.set(false)
				onEvent("EXTRACT_PREVIEW")
			}, {
				image.abort()
				isPreviewing.set(false)
				onEvent("EXTRACT_PREVIEW")
			})

		gcDisposable.add(faceCaptured)
	}

	@Synchronized
	override fun onCapture(image: CameraImage, lux: Float): Observable<List<BioIdentityModel>> {
		// Capture mode works only from previews, so a single capture always fails.
		return Observable.error(Throwable("Not applicable"))
	}

	override fun luminosityValues(): Pair<BioIdentityModel?, Float> {
		// bio is lateinit and is set outside this method; until then no face and a luminosity of 0
		// are returned.
		return if (this::bio.isInitialized) Pair(bio, imageLuminosity) else Pair(null, 0f)
	}

	internal fun onEvent(type: String, value: Any? = null) {
		eventSubject.onNext(type to value)
	}

	private fun generateFaceInfo(image: CameraImage, bounds: List<BioIdentityModel>): Observable<List<BioIdentityModel>> {
		// Without a context the frame yields no faces. The frame's luminosity is measured on a
		// copy shrunk to a sixteenth per side, with at least 1 pixel: 640x480 becomes 40x30.
		val bitmap = context?.let { image.getBitmap(it) } ?: return Observable.just(emptyList())
		imageLuminosity = bitmap.resize(max(bitmap.width / 16, 1), max(bitmap.height / 16, 1)).luminosity(0.5f)
		val gapTimeEpoch = System.currentTimeMillis() - startTimeEpoch
		// Each face gets a crop 1.2 times its rect as its profile picture and an exact crop for
		// signatures. The realness, mask, Laplacian and luminosity steps then run over the same
		// faces, the first two on the computation scheduler. Their merged outputs, in no fixed
		// order, are collected before InteractorCaptureKeepBioIds maps them, and
		// InteractorCaptureFaceInfo runs per face last.
		return bounds.toObservable()
			.map { faceInfo ->
				faceInfo.profilePicture = bitmap.crop(faceInfo.faceRect.scale(1.2))
				faceInfo.faceCrop = bitmap.crop(faceInfo.faceRect)
				faceInfo
			}
			.toList()
			.toObservable()
			.flatMap { bioIds ->
				Observable.merge(listOf(
					realFaceClassifier.evaluate(image, bioIds).subscribeOn(Schedulers.computation()),
					maskDetector.detectMask(image, bioIds).subscribeOn(Schedulers.computation()),
					bioIds.toObservable().map(InteractorCaptureLaplacian).toList().toObservable(),
					bioIds.toObservable().map(InteractorCaptureLuminosity).toList().toObservable()
				))
					.toList()
					.toObservable()
					.map(InteractorCaptureKeepBioIds(bioIds))
			}
			.flatMap { bioIds ->
				bioIds.toObservable()
					.map(InteractorCaptureFaceInfo(this, gapTimeEpoch))
					.toList()
					.toObservable()
					.map(InteractorCaptureKeepBioIds(bioIds))
			}
	}

	/**
	 * Real faces show as IS_REAL; the others as NOT_BRIGHT when too dark, else NOT_REAL.
	 */
	private fun faceState(bioId: BioIdentityModel): CameraContract.FaceState = when {
		// Realness is checked first, so a real face shows IS_REAL even when dark; a face with no
		// record is judged only by its center luminosity.
		faceRecords[bioId.trackingId]?.isReal() == true -> CameraContract.FaceState.IS_REAL
		bioId.centerLuminosity <= LUMINOSITY_NOT_CLEAR -> CameraContract.FaceState.NOT_BRIGHT
		else -> CameraContract.FaceState.NOT_REAL
	}

	@Synchronized
	private fun resumeTimeout() {
		if (timeout <= 0 || timeoutDisposable != null) return
		timeoutCount = timeout
		timeoutDisposable = Observable.interval(1, TimeUnit.SECONDS, Schedulers.computation())
			.observeOn(Schedulers.io())
			.take(timeout)
			.subscribe({
				timeoutCount -= 1
				onEvent("TIMEOUT_COUNTDOWN", timeoutCount)
			}, { it.printStackTrace() }, ::onTimeout)
	}

	private fun disposeTimeout() {
		// Clearing the reference lets resumeTimeout start a fresh countdown later.
		if (timeoutDisposable?.isDisposed == false) timeoutDisposable?.dispose()
		timeoutDisposable = null
	}

	/**
	 * In the infinity loop (debug) the camera starts over; otherwise the result is composed from
	 * whatever was collected, as not successful.
	 */
	private fun onTimeout() {
		RFLog.d(TAG, "onTimeout()")
		// The countdown has ended, so the reference is cleared; in the infinity loop the next
		// frame starts a new one.
		timeoutDisposable = null
		if (config.infinityLoop) reset() else composeResult(false)
	}

	/**
	 * With realness enforced only real faces count; the other faces are reported as unqualified.
	 * The most left face is the one with the smallest left edge in its last sample.
	 */
	private fun composeResult(validResult: Boolean) {
		// Only the first call composes; any later call, from a frame or from the timeout, returns
		// here.
		if (composingLock.getAndSet(true)) return
		// Stops the countdown, so no further countdown events or timeout follow.
		disposeTimeout()
		onEvent("START_PROCESS")
		// Each sample list is copied so that later frames cannot change the lists being composed;
		// faces with no samples are dropped.
		val records: Map<Int, List<BioIdentityModel>> = faceRecords.mapValues { it.value.toList() }.filterValues { it.isNotEmpty() }
		// When realness is not enforced, every record is qualified and unqualified is empty.
		val qualified = records.filter { !config.realnessEnforced || it.value.isReal() }
		val unqualified = records.filterKeys { it !in qualified.keys }
		// Example: face 3 with last left edge 120 and face 5 with last left edge 40 make 5 the
		// most left; with no qualified face this is null.
		leftTrackingId = qualified.minByOrNull { it.value.last().faceRect.left }?.key
		// A mutable holder passed to InteractorCaptureMirrorResult. Example: with minDetectNumber
		// 2, either a timeout (validResult false) or a single qualified face gives false.
		val isSuccessful = Ref.BooleanRef().apply { element = validResult && qualified.size >= config.minDetectNumber }
		RFLog.d(TAG, "compose_result : valid $validResult qualified ${qualified.keys} unqualified ${unqualified.keys} most left $leftTrackingId")

		// Waits dismissDelayInMills, with a negative value counted as 0. Each qualified entry then
		// goes through InteractorCaptureComposeStart, and InteractorCaptureMapToMap turns the
		// collected list into a map whose values pair samples with signatures.
		Observable.timer(max(config.dismissDelayInMills, 0L), TimeUnit.MILLISECONDS)
			.flatMap { qualified.toList().toObservable() }
			.flatMap(InteractorCaptureComposeStart(this, validResult))
			.toList()
			.toObservable()
			.map(InteractorCaptureMapToMap)
			.subscribeOn(Schedulers.computation())
			.observeOn(Schedulers.io())
			.flatMap { composed ->
				val samples = composed.mapValues { it.value.first }
				val signatures = composed.mapValues { it.value.second }
				// && binds tighter than ||, so release builds follow the app config and debug
				// builds follow the debug flag.
				if (!RFConstant.debugEnabled && RFConstant.APP_CONFIG.mirrorCheckEnabled || RFConstant.debugEnabled && RFConstant.debugs.enableMirrorCheck)
					RFConstant.eyeTestPassed = eyeCloseTest(samples)
				// The mirror check runs whatever the eye test gave.
				compareSignatureList(samples)
					.map(InteractorCaptureMirrorResult(this, unqualified, samples, signatures, isSuccessful))
			}
			.subscribe(InteractorCaptureOnComplete, InteractorCaptureMirrorError)
			.also { gcDisposable.add(it) }
	}

	/**
	 * Mirror check of the first two faces: the signature of the first face and of its flipped
	 * image against the signature of the second face. Fewer than two faces are never mirrored.
	 */
	internal fun compareSignatureList(records: Map<Int, List<BioIdentityModel>>): Observable<Triple<Boolean, Pair<Bitmap?, Bitmap?>, Float>> {
		timeStart = System.currentTimeMillis()
		val threshold = Ref.FloatRef().apply {
			// 85 applies whenever the eye test is on, whatever the configured mirror threshold is.
			element = if (RFConstant.enableEyeTest) 85F else RFConstant.mirrorSimilarityThreshold
		}
		Log.d(TAG, "mirrorCheck - signatureSimilarityThreshold: ${threshold.element}")
		return Observable.create<Triple<Boolean, Pair<Bitmap?, Bitmap?>, Float>> { emitter ->
			val faces = records.values.mapNotNull { samples -> samples.maxByOrNull { it.facePercentage }?.faceCrop }
			if (faces.size < 2) {
				emitter.onNext(Triple(false, Pair(null, null), 0F))
				emitter.onComplete()
				return@create
			}
			val face1 = faces[0]
			val face2 = faces[1]
			val face1Flipped = flip(face1, -1F, 1F, face1.width / 2F, face1.height / 2F)
			// The three signatures are zipped so that InteractorCaptureSignatureComparison
			// receives them together: first face, its flip, then the second face.
			Observable.zip(listOf(
				signatureEngine.generate(face1).map(InteractorCapturePairWithFace(face1)),
				signatureEngine.generate(face1Flipped).map(InteractorCapturePairWithFlipped(face1Flipped)),
				signatureEngine.generate(face2).map(InteractorCapturePairWithFace(face2))
			)) { it }
				.subscribeOn(Schedulers.computation())
				.subscribe(InteractorCaptureSignatureComparison(this, threshold, emitter), InteractorCaptureOnError(emitter))
				.also { gcDisposable.add(it) }
		}
	}

	/**
	 * Passes when the first samples of the first two faces both close the left eye only, or both
	 * the right eye only.
	 */
	private fun eyeCloseTest(records: Map<Int, List<BioIdentityModel>>): Boolean {
		// Uses each face's first sample, not the largest one the mirror check uses; with fewer
		// than two faces the test fails.
		val face1 = records.values.elementAtOrNull(0)?.firstOrNull() ?: return false
		val face2 = records.values.elementAtOrNull(1)?.firstOrNull() ?: return false
		// Example: face1 at 0.1/0.9 and face2 at 0.15/0.95 pass as left closed; any eye value
		// between 0.2 and 0.8 fails both cases.
		val leftClosed = face1.leftEye < 0.2 && face1.rightEye > 0.8 && face2.leftEye < 0.2 && face2.rightEye > 0.8
		val rightClosed = face1.leftEye > 0.8 && face1.rightEye < 0.2 && face2.leftEye > 0.8 && face2.rightEye < 0.2
		Log.d(TAG, "mirrorCheck - eye test: face1 ${face1.leftEye}/${face1.rightEye} face2 ${face2.leftEye}/${face2.rightEye}")
		return leftClosed || rightClosed
	}

	/**
	 * Cosine similarity of the two signatures mapped from -1..1 to 0..100; 0 when either is
	 * missing, of another size or all zero.
	 */
	internal fun signatureSimilarity(signature1: FloatArray?, signature2: FloatArray?): Float {
		if (signature1 == null || signature2 == null || signature1.size != signature2.size) return 0F
		// Sums are kept in Double. Example: [1, 0] and [0, 1] give cosine 0, which maps to 50;
		// identical signatures give 100 and opposite ones give 0.
		var dotProduct = 0.0
		var magnitude1 = 0.0
		var magnitude2 = 0.0
		for (index in signature1.indices) {
			dotProduct += signature1[index] * signature2[index]
			magnitude1 += signature1[index] * signature1[index]
			magnitude2 += signature2[index] * signature2[index]
		}
		return if (magnitude1 == 0.0 || magnitude2 == 0.0) 0F
		else ((dotProduct / (sqrt(magnitude1) * sqrt(magnitude2)) + 1) / 2).times(100).toFloat().also {
			RFLog.d(TAG, "mirrorCheck - similarity is: $it%")
		}
	}

	internal fun flip(bitmap: Bitmap, w: Float, h: Float, cx: Float, cy: Float): Bitmap {
		// Scales by w and h around (cx, cy). With -1 and 1 at the center, as compareSignatureList
		// calls it, the image is mirrored left to right at the same size.
		val matrix = Matrix()
		matrix.postScale(w, h, cx, cy)
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
	}

	private fun List<BioIdentityModel>.isReal(): Boolean {
		// Example: with threshold 0.7 and count 3, realness values 0.8, 0.9, 0.5 and 0.75 give 3
		// passing samples, so the face is real.
		return this.count { it.realness >= REALNESS_THRESHOLD } >= REALNESS_COUNT
	}

	/**
	 * A face counts once it is real, or, when realness is not asked for, once it has enough
	 * samples.
	 */
	private fun List<BioIdentityModel>.isQualified(): Boolean {
		// || binds loosest, so a real face always qualifies. When realness is not preferred,
		// REALNESS_COUNT samples qualify even if none of them is real.
		return isReal() || !config.realnessPreferred && size >= REALNESS_COUNT
	}
}
