/*
 * Runs face verification on camera preview frames and matches the faces it sees against a set of
 * candidate identities. Each preview frame goes through detection, cropping and per-face scoring
 * in generateFaceInfo, then through process, which computes signatures once a face has enough
 * realness samples and greedily pairs faces with candidates by similarity. Shared maps guarded by
 * faceLock carry per-face samples and signatures between frames, while the evaluated sets and
 * reference maps accumulate matches until enough candidates are covered, the retry limit is hit or
 * the timeout fires. composeResult or onTimeout then publishes a single RESULT_VERIFY event,
 * optionally after a mirror check that compares each matched face against the flipped image of
 * another.
 */
package com.lantetix.core.camera.interactor

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.util.Log

import com.lantetix.core.camera.CameraContract
import com.lantetix.core.entities.CameraImage
import com.lantetix.core.entities.internal.VerifyResult
import com.lantetix.core.entities.user.BioIdentity
import com.lantetix.core.entities.user.BioIdentityModel
import com.lantetix.core.services.providers.RFLog
import com.lantetix.core.utils.RFConstant
import com.lantetix.core.utils.LoG
import com.lantetix.core.utils.luminosity
import com.lantetix.core.utils.resize
import com.lantetix.core.utils.scale
import com.lantetix.core.utils.face.detection.FacialDetection
import com.lantetix.core.utils.face.mask.MaskDetector
import com.lantetix.core.utils.face.realface.RealFace
import com.lantetix.core.utils.face.signature.FaceSignature

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.toObservable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

import java.lang.ref.WeakReference
import java.util.Vector
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt

/**
 * Callers receive every outcome as (type, value) pairs from eventSubscribe; onPreview is the only
 * input that drives the state forward, and onCapture always fails.
 */
class InteractorVerify(context: Context, internal val config: CameraContract.Config<Any>)
	: CameraContract.Interactor {

	/**
	 * The getters below read the app config on every access, so config changes take effect
	 * immediately; RETRY_ATTEMPTS is the exception and is read only once, when the class is first
	 * loaded.
	 */
	companion object {
		private const val TAG = "CameraInteractor_Verify"
		private val RETRY_ATTEMPTS: Int  = RFConstant.APP_CONFIG.verifyFailedCount
		private val LUMINOSITY_NOT_CLEAR: Float
			get() = RFConstant.APP_CONFIG.faceLuminosityThreshold

	    // signatureSimilarity gives percent (0..100), the config a share (0..1), as for mirrorSimilarityThreshold
	    private val SIMILARITY_THRESHOLD: Float
			get() = RFConstant.APP_CONFIG.faceSimilarityThreshold * 100f

		private val REALNESS_THRESHOLD: Float
	 	get() = RFConstant.APP_CONFIG.realnessThreshold

		private val REALNESS_COUNT: Int
		get() = RFConstant.APP_CONFIG.realnessValidCount

		internal val SAMPLE_TOTAL: Int
			get() = RFConstant.APP_CONFIG.realnessSampleTotal

		/**
		 * This is a share of the smaller image side; in debug mode the value comes from the debug
		 * settings instead of the app config.
		 */
		private val FACE_DETECT_MIN_PERCENTAGE: Float
			get() = if (RFConstant.debugEnabled) RFConstant.debugs.faceMinPercentageExit
			else RFConstant.APP_CONFIG.faceMinPercentageExit
	}

	/**
	 * The context is weakly held, so the lazy engines below dereference it with !! and would throw
	 * if they were first touched after the context had been collected.
	 */
	private val _context = WeakReference(context)
	private val context: Context?
		get() = _context.get()
	/**
	 * Every event from onEvent goes out on this subject, and eventSubscribe exposes it read-only.
	 */
	private val eventSubject = PublishSubject.create<Pair<String, Any?>>()
	private val gcDisposable = CompositeDisposable()
	/**
	 * Set while one detection chain is running, so onPreview drops frames that arrive before the
	 * previous frame's chain has finished.
	 */
	private val isPreviewing = AtomicBoolean(false)
	private val isProcessing = AtomicBoolean(false)
	/**
	 * Once set, by composeResult or onTimeout, the face lists are frozen, realFaces is no longer
	 * reset and process does nothing, so a result can be composed only once.
	 */
	internal val isComposing = AtomicBoolean(false)
	/**
	 * Set after a failed match attempt when images are required; process then refuses to run until
	 * reset() clears it.
	 */
	private val needReset = AtomicBoolean(false)
	/**
	 * This holds at most one bitmap, the best frame chosen in onPreview.
	 */
	internal val frames: MutableList<Bitmap> = Vector<Bitmap>() //@Synchronized thread safe

	internal val notRecognized = HashMap<Int, List<BioIdentityModel>>()

	/**
	 * All reads and writes of faceRecords, and most of faceSignatures, take this lock, because the
	 * preview chain and the process chain touch them on different schedulers.
	 */
	private val faceLock = Any()
	internal val faceRecords = HashMap<Int, MutableList<BioIdentityModel>>()
	internal val faceSignatures = HashMap<Int, FloatArray>()
	/**
	 * These are tracking ids of faces that have already been matched to a candidate and found
	 * real; such faces are skipped in later rounds.
	 */
	private val faceEvaluated = HashSet<Int>()
	/**
	 * These maps are keyed by candidate uid and hold the matched face's samples and its similarity
	 * score; together they make up the content of the final VerifyResult.
	 */
	internal val referenceXsample = HashMap<String, List<BioIdentityModel>>()
	internal val referenceXsimilarity = HashMap<String, Float>()
	private val referenceEvaluated = HashSet<String>()

	private val timeout = config.timeout
	/**
	 * Counts down once for each unpaused second and is sent out with TIMEOUT_COUNTDOWN.
	 */
	private var timeoutCount = timeout
	private var timeoutDisposable: Disposable? = null
	private var timeoutPaused = false
	private val groupedReference: List<List<BioIdentity>>
    private var imageLuminosity = 0f

    /**
     * Starts at 1 and rises after each failed round that requires images; composeResult runs once
     * it reaches RETRY_ATTEMPTS.
     */
    private var failureCount = 1
	var referencesSize = 0

    /**
     * These track the face count and sharpness of the frame currently kept in frames, so a new
     * frame replaces it only if it is better.
     */
    private var framesFaceCount = 0
    private var framesSharpness = 0
	/**
	 * Recomputed in every process round as the number of faces whose samples count as real.
	 */
	var realFaces = 0
	private val faceDetector: FacialDetection by lazy { FaceDetectorProvider(context!!)() }
	private val realFaceClassifier: RealFace by lazy { RealFace.get(context!!) }
	private val signatureEngine: FaceSignature by lazy { SignatureEngineFactory(context!!)() }
	private val maskDetector: MaskDetector by lazy { MaskDetectorProvider(context!!)() }
	internal var timeStart = 0L

	/**
	 * Holds the last face passed through generateFaceInfo, used for luminosityValues and for the
	 * lighting hint.
	 */
	internal lateinit var bio: BioIdentityModel

	init {
		// config.bounds lists groups of uids; each uid is resolved to a candidate and then taken
		// out of the local copy, so a candidate can land in only one group.
		if (config.candidates.isNotEmpty()) {
			// Copying into a Vector lets the removals below run without touching
			// config.candidates.
			val localReferences = Vector(config.candidates)
			groupedReference = config.bounds.map { uidSet ->
				uidSet.mapNotNull { uid ->
					val reference = localReferences.firstOrNull { it.uid == uid }
					reference?.let { localReferences.remove(it) }
					reference
				}
			}

			// referenceEvaluated is still empty here, so this value is the number of distinct
			// candidates.
			referencesSize = config.candidates.filter { it.uid !in referenceEvaluated }.toHashSet().size
			RFLog.d(TAG,"set valReferencesSize: $referencesSize")

		}else{
			groupedReference = emptyList()
		}
	}

	/**
	 * Clearing needReset lets process run again after a failed round; the samples are cleared
	 * along with it, so realness has to be gathered again from new frames.
	 */
	override fun reset() {
		synchronized(faceLock) {
			needReset.set(false)
			faceRecords.clear()
		}
	}

	/**
	 * Calling this forces any lazy engine that has not yet been created to be built, which needs
	 * the context to still be alive.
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
	 * intentClose marks this result as a close of the screen rather than a verification outcome.
	 */
	override fun getFailedResult(): Any {
        return VerifyResult(
			references = config.candidates,
			related = emptyMap(),
			similarity = emptyMap(),
			notRecognized = emptyList(),
			frames = emptyList(),
			realFaces = 0,
			isMirrored = false,
			faceBitmaps = Pair(null, null),
			mirrorSimilarity = 0f
		).apply {
			intentClose = true
		}
    }

	override fun eventSubscribe(): Observable<Pair<String, Any?>> {
		return eventSubject.hide()
	}

	@Synchronized
	override fun onPreview(image: CameraImage, lux: Float) {
		// getAndSet gives a single-entry guard: only one frame at a time goes through the
		// detection chain, and any other frame is aborted right away.
		if (isPreviewing.getAndSet(true)) {
			image.abort()
			return
		}
		val facialDetect = faceDetector.detect(image)
			.subscribeOn(Schedulers.computation())
			.observeOn(Schedulers.computation())

		val facesPrefilter = facialDetect
			.map {
				resumeTimeout()
				it.toList().filter {
					// A face passes only if its smaller side is at least the set share of the
					// smaller image side; with a 480x640 image and a share of 0.2, faces narrower
					// than 96 px are dropped.
					min(image.width,image.height) * FACE_DETECT_MIN_PERCENTAGE <= min(it.faceRect.width(), it.faceRect.height())
				}.sortedByDescending { it.faceRect.area() }
				.take(config.candidates.size)
			}

		val facesDetected = facesPrefilter.flatMap {

			if (it.isEmpty())
				Observable.just(emptyList())
			else{
				// Frames with fewer faces than the kept one are never considered; a frame with
				// more faces replaces it whatever its sharpness, while one with the same count
				// replaces it only if its LoG sharpness is higher.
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
		}.observeOn(Schedulers.io())

		val faceVerified = facesDetected
			.subscribe({ bioIds ->
				val faceIds = bioIds.map { it.trackingId }.toHashSet()
				// These are tracking ids that have records but are absent from this frame, meaning
				// faces that have left the view.
				val facesLeftIndex = synchronized(faceLock) { faceRecords.keys.minus(faceIds) }

				val faceReals = bioIds.associateWith {
					// A face counts as real only if its accumulated samples pass isReal; faces
					// with no record count as not real.
					synchronized(faceLock) { faceRecords[it.trackingId]?.isReal() } ?: false
				}

				// Records and cached signatures of faces that have left are dropped, but not while
				// a result is being composed, because composition reads these maps.
				if (!isComposing.get()) { //disable change face list while composing result
					synchronized(faceLock) {
						facesLeftIndex.forEach { faceRecords.remove(it) }
						facesLeftIndex.forEach { faceSignatures.remove(it) }
					}
				}

				// The UI gets every detected face tagged with whether it has already been matched
				// and found real.
				onEvent("FACES_DETECTED", hashMapOf<BioIdentityModel, CameraContract.FaceState>()
					.apply {
						faceReals.forEach {
							put(it.key, if (faceEvaluated.contains(it.key.trackingId)) CameraContract.FaceState.IS_EVALUATED else CameraContract.FaceState.NOT_EVALUATED)
						}
					})

				val faceStates = faceReals.mapValues {
					if (faceEvaluated.contains(it.key.trackingId)) CameraContract.FaceState.IS_EVALUATED
					else CameraContract.FaceState.NOT_EVALUATED
				}

				if (!isComposing.get()) {
					RFLog.d(TAG," reset realFaces: $realFaces to 0")
					realFaces = 0
				}
				// process ignores this call while an earlier round is still running, so most
				// frames only add samples.
				process(image, faceReals)
			}, {
				// Both error and completion clear isPreviewing, which is what lets the next frame
				// through.
				RFLog.e(TAG, "::onPreview", it)
				onEvent("EXTRACT_PREVIEW")
				isPreviewing.set(false)
			}, {
				onEvent("EXTRACT_PREVIEW")
				isPreviewing.set(false)
			})

		gcDisposable.add(faceVerified)
	}

	@Synchronized
	override fun onCapture(image: CameraImage, lux: Float): Observable<List<BioIdentityModel>> {
		return Observable.error(Throwable("Not applicable"))
	}

	override fun luminosityValues(): Pair<BioIdentityModel?, Float> {
		return if (this::bio.isInitialized) Pair(bio, imageLuminosity) else Pair(null, 0f)
	}

	internal fun onEvent(type: String, value: Any? = null) {
		eventSubject.onNext(type to value)
	}

	private fun disposeTimeout() {
		// The reference is not set to null here, so a later resumeTimeout will not start a new
		// countdown.
		if (timeoutDisposable != null && timeoutDisposable?.isDisposed == false) {
			timeoutDisposable?.dispose()
			RFLog.d(TAG, "disposeTimeout - dispsoed")
		}
	}

	@Synchronized
	internal fun resumeTimeout() {
		timeoutPaused = false
		// Only the first call creates the countdown; later calls just unpause it. A timeout of
		// zero or less turns the countdown off.
		if (timeout <= 0 || timeoutDisposable != null) return
		RFLog.d(TAG, "startTimeout - create")
		timeoutCount = timeout
		// Paused ticks are filtered out before take, so the countdown completes, and onTimeout
		// runs, only after timeout seconds in which it was not paused. With a timeout of 10, the
		// tenth unpaused tick sends 0 and then completes.
		timeoutDisposable = Observable.interval(1, TimeUnit.SECONDS, Schedulers.computation())
			.subscribeOn(Schedulers.computation())
			.observeOn(Schedulers.io())
			.filter { !timeoutPaused }
			.take(timeout)
			.subscribe({
				timeoutCount -= 1
				onEvent("TIMEOUT_COUNTDOWN", timeoutCount)
				RFLog.d(TAG, "camera_timeout $timeoutCount")
			}, { it.printStackTrace() }, ::onTimeout)
	}

	private fun pauseTimeout() {
		timeoutPaused = true
	}

	private fun generateFaceInfo(image: CameraImage, bounds: List<BioIdentityModel>):
			Observable<List<BioIdentityModel>> {
		Log.d("CameraInteractor_Verify", "generateFaceInfo..")
		RFLog.d(TAG, "generateFaceInfo..")
		// A null context yields an empty list instead of failing the frame.
		val filtered = context?.let { image.getBitmap(it) }?.let { bitmap ->
			val x = image.getBitmap(context!!).width / 16
			val y = image.getBitmap(context!!).height / 16
			imageLuminosity = image.getBitmap(context!!).resize(x, y).luminosity(0.5f)
			RFLog.d(TAG, "imageLuminosity: $imageLuminosity")
			RFConstant.ambientLight = imageLuminosity
			bounds.toObservable()
				.subscribeOn(Schedulers.computation())
				.map { faceInfo ->
					faceInfo.profilePicture = faceInfo.faceRect.scale(1.2).crop(bitmap)
					faceInfo.faceCrop = faceInfo.faceRect.crop(bitmap)
					faceInfo
				}
				.toList()
				.toObservable()
				.flatMap { bouncesInfo ->
					val classifyFaces = realFaceClassifier
						.evaluate(image, bouncesInfo)
						.subscribeOn(Schedulers.computation())

					val faceMask = maskDetector
						.detectMask(image, bouncesInfo)
						.subscribeOn(Schedulers.computation())

					val laplacian = calculateLaplacian(bouncesInfo)
						.subscribeOn(Schedulers.computation())

					val luminosity = calculateLuminosity(bouncesInfo)
						.subscribeOn(Schedulers.computation())

					// The four evaluations run in parallel and fill in fields on the same models,
					// and reduce waits until all of them finish before passing the original list
					// on.
					classifyFaces
						.mergeWith(faceMask)
						.mergeWith(laplacian)
						.mergeWith(luminosity)
						.reduce{ _, _ -> bouncesInfo }
						.toObservable()
				}
				.flatMap { bioIds ->
					bioIds.toObservable()
						.map { faceInfo ->
							faceInfo.faceCrop?.let{ cropped ->
								faceInfo.centerLuminosity = cropped.resize(256, 256).luminosity(0.5f)
								faceInfo.alignedFace = cropped
							}
							// Ends up holding the last face handled in this frame.
							bio = faceInfo
							faceInfo
						}.map { synchronized(faceLock) { GenerateFaceInfoRecorder(this)(it) } }
						.toList().toObservable()
						.map { bioIds }
				}
		}

		return filtered ?: Observable.just(emptyList())
	}

	private fun process(cameraImage: CameraImage, bioIds: Map<BioIdentityModel, Boolean>) {
		RFLog.d(TAG, "isProcessing: ${isProcessing.get()}, needReset: ${needReset.get()}, isComposing: ${isComposing.get()}, isEmpty: ${bioIds.isEmpty()}")
		// A round is skipped while another one runs, after an unreset failure, during composition,
		// or when no faces were passed in.
		if (isProcessing.get() || needReset.get() || isComposing.get() || bioIds.isEmpty()) return
		isProcessing.set(true)

		RFLog.d(TAG, "realness : ${bioIds.entries.map {
			"\nface ${it.key.trackingId} is real: ${it.value}"
		}.takeUnless { it.isEmpty() }?.joinToString("") ?: "null"}")

		// Paused while this round runs, and resumed at its start and again on completion.
		pauseTimeout()

		val faces = bioIds
			.toList()
			.toObservable()
			.subscribeOn(Schedulers.io())
			.observeOn(Schedulers.computation())
			.flatMap {
				val faceBounce = it.first
				val faceSamples = synchronized(faceLock) { faceRecords[faceBounce.trackingId] } ?: arrayListOf()
				val faceReal = faceSamples.isReal()
				RFLog.d(TAG, "queue - face ${faceBounce.trackingId} samples.size : ${faceSamples.size} isReal: $faceReal")
				val _signature = synchronized(faceLock) { faceSignatures[faceBounce.trackingId] }
				when {
					_signature==null || _signature.isEmpty()-> {
						when {
							// A signature is computed only once a face is real or has collected
							// REALNESS_COUNT samples; after that it is cached per tracking id and
							// reused by later rounds.
							faceReal || faceSamples.size >= REALNESS_COUNT-> {
								RFLog.d(TAG, String.format("face %d signature calculating", faceBounce.trackingId))

								// The tight face crop is preferred; the profile picture is the
								// fallback.
								calculateSignature(faceBounce.faceCrop ?: faceBounce.profilePicture!!)
									.subscribeOn(Schedulers.computation())
									.map { signature ->
										synchronized(faceLock) { faceSignatures[faceBounce.trackingId] = signature }
										val model = faceBounce.apply { this.signature = signature }
										model to faceSamples
									}
							}
							else -> {
								RFLog.d(TAG, String.format("face %d remains %d (out of %d) frames to calculate signature", faceBounce.trackingId, REALNESS_COUNT - faceSamples.size, REALNESS_COUNT))

								Observable.just(faceBounce to faceSamples)
							}
						}
					}
					else -> {
						RFLog.d(TAG, String.format("face %d use existing signature", faceBounce.trackingId))
						faceBounce.signature = synchronized(faceLock) { faceSignatures[faceBounce.trackingId] }
						Observable.just(faceBounce to faceSamples)
					}
				}
			}
			.filter {
				val notReal = it.second.isReal()
				if (notReal) {
					realFaces += 1
					RFLog.d(TAG, "realFaces: $realFaces")
				}

				RFLog.d(TAG, "face ${it.first.trackingId} is_real $notReal / sample size ${it.second.size}")

				notReal || it.second.size >= REALNESS_COUNT
			}
			.toList()
			.toObservable()
			.map { it.associate { it.first to it.second.toList() } }

		val facesVerified = faces
			.subscribe({ faceSamples ->
				resumeTimeout()
				// Runs after the signature work, so a frame with too few faces still adds samples
				// but ends with only a hint.
				if (bioIds.size < config.minDetectNumber) {
					RFLog.d(TAG, "${bioIds.size} < ${config.minDetectNumber} break process")
					RFConstant.cameraHint = "insufficient_face_count"
					onEvent("FACE_HINT", String.format(RFConstant.LANG.getText("frag_camera_x_number_required"),
						config.minDetectNumber))
					return@subscribe
				}

				val facesNotEvaluated = faceSamples.keys
					.filterNot { faceEvaluated.contains(it.trackingId) }
					.toHashSet()

				// These are faces that can be matched but whose samples do not count as real;
				// their matches are kept but not marked as evaluated.
				val facesRealness = facesNotEvaluated.filter { faceSamples[it]?.isReal() != true }.toList()
				val referencesNotEvaluated = config.candidates
					.filterNot { referenceEvaluated.contains(it.uid) }
					.toHashSet()

				// These are aliases, not copies, so removing a paired reference or face below also
				// removes it from references and samples.
				val references = referencesNotEvaluated
				val samples = facesNotEvaluated

				// a missing reference signature is treated as a full-size one
				val matches = (referencesNotEvaluated.toList()[0].signature?.size ?: FaceSignature.SIGNATURE_SIZE).let {
						if (it == FaceSignature.SIGNATURE_SIZE) {
							RFLog.d(TAG, "camera trip - matchSignatures")
							val matches = matchSignatures(references, samples)
								.filter {
									// Only pairs above the threshold are kept; they stay sorted
									// best-first from matchSignatures.
									it.first > SIMILARITY_THRESHOLD
								}.toMutableList()
							matches
						} else {
							RFLog.d(TAG, "no camera trip - matchDummySignatures")
							matchDummySignatures(references, samples)
								.toMutableList()
						}
					}

				val eligibleReferences = HashMap<BioIdentity, Pair<BioIdentityModel, Float>>()
				// Greedy one-to-one pairing that takes the highest scores first. For example, with
				// (92, R1, S1), (88, R1, S2) and (85, R2, S2), R1 gets S1, the second pair is
				// skipped because R1 is already used, and R2 gets S2.
				while (matches.isNotEmpty()) {
					RFLog.d(TAG, "matches.size: ${matches.size} ")
					val (similarityScore, reference, sample) = matches.removeFirst()

					if (sample in samples && reference in references) {
						referencesNotEvaluated.remove(reference)
						facesNotEvaluated.remove(sample)

						eligibleReferences[reference] = sample to similarityScore
						RFLog.d(TAG, "matches --> sample ( uid: ${sample.uid}  name: ${sample.name} realness: ${sample.realness} )")
						RFLog.d(TAG, "matches --> reference ( name: ${reference.name} uid: ${reference.uid}  bitmap)")
						RFLog.d(TAG, "matches referencesSize: ${referencesNotEvaluated.size} references: $referencesNotEvaluated ")
						RFLog.d(TAG, "matches samplesLeftSize: ${facesNotEvaluated.size} samplesLeft: $facesNotEvaluated ")
						RFLog.d(TAG, "matches similarity: $similarityScore")
					}

				}
				RFLog.d(TAG, "process_result:" + eligibleReferences.entries.map {
					"\n%s match with face %d with confidence %.2f%%".format(
						it.key.uid,
						it.value.first.trackingId,
						it.value.second * 100)
				}.takeIf { it.isNotEmpty() }?.joinToString("") ?: "null")

				val matchedReferences = eligibleReferences.keys.toHashSet()
				// Grouped candidates count only together: if any member of a group is unmatched,
				// the whole group's matches are dropped. With group {R1, R2} and only R1 matched,
				// R1 is removed again.
				groupedReference.forEach { group ->
					if (!matchedReferences.containsAll(group)){
						group.forEach { ref ->
							eligibleReferences.remove(ref)
						}
					}
				}

				// Only matches to real faces become final, so a non-real face can be paired again
				// in a later round.
				faceEvaluated.addAll(eligibleReferences.filter { !facesRealness.contains(it.value.first) }.values.map { it.first.trackingId })

				referenceEvaluated.addAll(eligibleReferences.filter { !facesRealness.contains(it.value.first) }.keys.map { it.uid })
				// Sample lists are stored for every remaining match, real or not, and overwrite
				// earlier entries for the same uid.
				referenceXsample.putAll(eligibleReferences.mapKeys { it.key.uid }.mapValues { faceSamples[it.value.first]?.toList() ?: emptyList() })

				referenceXsimilarity.putAll(if (RFConstant.isAdHocTrip) {
					// In ad hoc trips the score is replaced by -1 for every match.
					eligibleReferences.mapKeys { it.key.uid }.mapValues { -1f }
				}else{
					eligibleReferences.mapKeys { it.key.uid }.mapValues { it.value.second }
				})
				onEvent("STATUS_VERIFY", ArrayList(eligibleReferences.filterNot { facesRealness.contains(it.value.first) }.keys.map { it to true }))

				// Faces left unpaired are recorded by tracking id, and their cached signatures are
				// dropped so the next round computes them again.
				notRecognized
					.putAll(faceSamples.filter { it.key in facesNotEvaluated }.mapKeys { it.key.trackingId })

				faceSignatures.also {
					notRecognized.keys.forEach { faceId ->
						synchronized(faceLock) { it.remove(faceId) }
					}
				}

				RFLog.d(TAG, "face_evaluated : $faceEvaluated")
				RFLog.d(TAG, "reference_evaluated: $referenceEvaluated")
				RFLog.d(TAG, "reference_with_sample: ${referenceXsample.map{ entry ->
					String.format("%s -> %s", entry.key, entry.value.firstOrNull()?.trackingId?.toString() ?: "null")
				}}")
				RFLog.d(TAG, "not_recognized: " + notRecognized.keys)

				RFLog.d(TAG, "face_evaluated size: " + faceEvaluated.size)
				RFLog.d(TAG, "reference_with_sample size: ${referenceXsample.map{ entry ->
					String.format("%s -> %s", entry.key, entry.value.firstOrNull()?.trackingId?.toString() ?: "null")
				}.size}")

				Log.d("CameraInteractor_Verify", "referenceXsampleSize: "+ referenceXsample.map{ entry ->
					String.format("%s -> %s", entry.key, entry.value.firstOrNull()?.trackingId?.toString() ?: "null")
				}	.size)

				// The round finishes when at most referencesSize - offerOccupancy candidates
				// remain and at least offerOccupancy faces are evaluated, or when retries run out.
				// For example, with 3 candidates and offerOccupancy 2, it needs at most one
				// candidate left and two evaluated faces.
				if (referencesNotEvaluated.size <= (referencesSize - RFConstant.offerOccupancy) && faceEvaluated.size >= RFConstant.offerOccupancy
					|| failureCount >= RETRY_ATTEMPTS) {
					RFLog.d(TAG, "if references.size <=")
					RFLog.d(TAG, "references.size : ${referencesNotEvaluated.size} valReferencesSize: $referencesSize")
					RFLog.d(TAG, "notReals : ${facesRealness.size}")
					RFLog.d(TAG, "RFConstant.offerOccupancy : ${RFConstant.offerOccupancy}")
					composeResult()
				}

				else if (!config.imageless) {
					RFLog.d(TAG, "else if (!config.imageless)")
					val refs = facesRealness + facesNotEvaluated
					val notReference = eligibleReferences.filter { facesRealness.contains(it.value.first) }.keys
					// needReset blocks later rounds until reset() is called, so each failure is
					// reported once.
					failureCount++
					needReset.set(true)
					// The payload carries the faces to act on (non-real and unmatched faces) and
					// the candidates still missing, including those matched only to non-real
					// faces.
					onEvent("FACE_NOT_MATCH", Pair(refs.toList(), (referencesNotEvaluated.toList() + notReference).toList()))
				}

				else {
					RFLog.d(TAG, "else frag_camera_no_match")

					if (bioIds.size < config.minDetectNumber) {
						RFLog.d(TAG, "${bioIds.size} < ${config.minDetectNumber} break process..")
						RFConstant.cameraHint = "insufficient_face_count"
						onEvent("FACE_HINT", String.format(RFConstant.LANG.getText("frag_camera_x_number_required"),
							config.minDetectNumber))
						RFLog.d(TAG, "else insufficient_face_count..")
					} else if (this::bio.isInitialized && bio.centerLuminosity < imageLuminosity / 2) {
						RFConstant.cameraHint = "poor_face_lighting"
						onEvent("FACE_HINT", RFConstant.LANG.getText("camera_instruction_more_light"))
						RFLog.d(TAG, "else poor_face_lighting..")
					} else {
						RFConstant.cameraHint = "low_face_quality"
						onEvent("FACE_HINT", RFConstant.LANG.getText("camera_face_low_quality"))
						RFLog.d(TAG, "else low_face_quality..")
					}
				}
			}, {
				RFLog.e(TAG, "::process", it)
				cameraImage.abort()
				isProcessing.set(false)
			}, {
				// Completion frees the next round and restarts the countdown that was paused at
				// the start of this round.
				cameraImage.abort()
				isProcessing.set(false)
				resumeTimeout()
			})
		gcDisposable.add(facesVerified)
	}

	private fun matchSignatures(references: Collection<BioIdentity>, samples: Collection<BioIdentityModel>): List<Triple<Float, BioIdentity, BioIdentityModel>> {
		RFLog.d(TAG, "matchSignatures()")
		return references.asSequence()
				.map { reference ->
					samples.mapNotNull { sample ->
						if (reference.signature?.isEmpty() != false || sample.signature?.isEmpty() != false) null
						else Triple(signatureSimilarity(reference.signature!!, sample.signature!!), reference, sample)
					}
				}
				.flatten()
					.sortedByDescending {it.first}
				.toList()
	}

	private fun matchDummySignatures(references: Collection<BioIdentity>, samples: Collection<BioIdentityModel>): List<Triple<Float, BioIdentity, BioIdentityModel>> {
		RFLog.d(TAG, "matchDummySignatures()")
		return references.asSequence()
				.map { reference ->
					samples.map { sample ->
						Triple(0F, reference, sample)
					}
				}
				.flatten()
					.sortedByDescending {it.first}
				.toList()
	}

	private fun composeResult() {

		RFLog.d(TAG, "composeResult()")
		// Guards against composing twice; onTimeout shares the same flag, so only one
		// RESULT_VERIFY is sent.
		if (isComposing.getAndSet(true)){
			return
		}
		pauseTimeout()
		// The countdown is disposed and cleared here so that onTimeout cannot fire while the
		// result is being delayed.
		if (timeoutDisposable != null && timeoutDisposable?.isDisposed == false) {
			timeoutDisposable?.dispose()
			timeoutDisposable = null
		}
		// The result waits for the dismiss delay, with negative values treated as zero, and the
		// face maps can no longer change in that time because isComposing is set.
		Observable.timer(max(config.dismissDelayInMills, 0L), TimeUnit.MILLISECONDS)
			.subscribeOn(Schedulers.computation())
			.observeOn(Schedulers.io())
			.doOnError {
				RFLog.d(TAG, "doOnError")
				// On failure the result is sent without mirror data.
				onEvent("RESULT_VERIFY", VerifyResult(config.candidates, referenceXsample.toMap(), referenceXsimilarity.toMap(), notRecognized.values.toList(), frames.toList(), realFaces, isMirrored = false, faceBitmaps = Pair(null, null), mirrorSimilarity = 0f))
			}
			.doOnComplete {
				RFLog.d(TAG, "doOnComplete")
				if (!RFConstant.debugEnabled && RFConstant.APP_CONFIG.mirrorCheckEnabled || RFConstant.debugEnabled && RFConstant.debugs.enableMirrorCheck)
					// The eye test runs only when the mirror check is on; its result is saved in
					// RFConstant.eyeTestPassed, which compareSignatureList reads.
					RFConstant.eyeTestPassed = eyeCloseTest(referenceXsample)

				compareSignatureList(referenceXsample)
					.subscribeOn(Schedulers.computation())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe({ result ->
						onEvent(
							"RESULT_VERIFY",
							VerifyResult(config.candidates, referenceXsample.toMap(), referenceXsimilarity.toMap(), notRecognized.values.toList(), frames.toList(), realFaces, result.first, result.second, result.third)
						)
					}, {
						it.printStackTrace()
					})
					.also { gcDisposable.add(it) }
			}

			.subscribe()
			.also { gcDisposable.add(it) }
	}

	private fun onTimeout() {
		RFLog.d(TAG, "onTimeout()")
		// The countdown has completed by now, so only the reference is cleared.
		timeoutDisposable = null
		// Does nothing if composeResult already took over.
		if (isComposing.getAndSet(true)) return
		onEvent("RESULT_VERIFY", VerifyResult(config.candidates, referenceXsample.toMap(), referenceXsimilarity.toMap(), notRecognized.values.toList(), frames.toList(), realFaces, isMirrored = false, faceBitmaps = Pair(null, null), mirrorSimilarity = 0f))
	}

	//region calculateSignature
	private fun calculateSignature(bitmap: Bitmap): Observable<FloatArray> {
		RFLog.d(TAG, "calculateSignature()")
		return signatureEngine.generate(bitmap)
			.subscribeOn(Schedulers.computation())
	}

	private fun calculateLuminosity(bioIds: Iterable<BioIdentityModel>) : Observable<List<BioIdentityModel>>{
		return bioIds.toObservable().subscribeOn(Schedulers.computation())
			.map(CalculateLuminosity)
			.toList().toObservable()
	}

	private fun calculateLaplacian(bioIds: Iterable<BioIdentityModel>) : Observable<List<BioIdentityModel>>{
		return bioIds.toObservable().subscribeOn(Schedulers.computation())
			.map(CalculateLaplacian)
			.toList().toObservable()
	}

	private fun calculateLuminosity(bitmap: Bitmap): Observable<Float> {
		return Observable.create<Float> {
			it.onNext(bitmap.luminosity(0.5f ))
			it.onComplete()
		}
	}

	private fun calculateLaplacian(bitmap: Bitmap): Observable<Int> {
		return Observable.create<Int> {
			it.onNext(bitmap.resize(256, 256).LoG())
			it.onComplete()
		}
	}

	//endregion
	//region extFun
	private fun Rect.area(): Int {
		return width() * height()
	}

	private fun List<BioIdentityModel>.isReal(): Boolean {
		return this.count {
			it.realness >= REALNESS_THRESHOLD
		} >= REALNESS_COUNT
	}

	private fun Rect.crop(bitmap: Bitmap): Bitmap {
		// The rectangle is clipped to the bitmap, so a face partly outside the frame yields a
		// smaller crop; a left edge of -10 becomes 0.
		val l = max(left, 0)
		val r = min(right, bitmap.width)
		val t = max(top, 0)
		val b = min(bottom, bitmap.height)

		return Bitmap.createBitmap(bitmap, l, t, r - l, b - t, null, true)
	}

	internal fun Bitmap.flip(w: Float, h: Float, cx: Float, cy: Float): Bitmap {
		val matrix = Matrix()
		// A scale of (-1, 1) around the center mirrors the image horizontally while keeping its
		// size.
		matrix.postScale(w, h, cx, cy)
		return Bitmap.createBitmap(this, 0, 0, this.width, this.height, matrix, true)
	}

	/**
	 * This is cosine similarity mapped from -1..1 to 0..100; a cosine of 0.6 gives (0.6 + 1) / 2 *
	 * 100 = 80. Both signatures must have the same length, and a zero vector scores 0.
	 */
	internal fun signatureSimilarity(signature1: FloatArray, signature2: FloatArray): Float {
		require(signature1.size == signature2.size) { "Signatures must have the same dimensionality" }
		var dotProduct = 0.0
		var magnitude1 = 0.0
		var magnitude2 = 0.0
		for (index in signature1.indices) {
			dotProduct += signature1[index] * signature2[index]
			magnitude1 += signature1[index] * signature1[index]
			magnitude2 += signature2[index] * signature2[index]
		}

		return if (magnitude1 == 0.0 || magnitude2 == 0.0) 0F else (((dotProduct / (sqrt(magnitude1) * sqrt(magnitude2))) + 1) / 2
		).times(100).toFloat().also { similarity ->
			RFLog.d(TAG, "mirrorCheck - similarity is: $similarity%")
			Log.d(TAG, "mirrorCheck - similarity is: $similarity%")
		}
	}

	private fun eyeCloseTest(facerecords:  Map<String, List<BioIdentityModel>>): Boolean {
		val face1: BioIdentityModel
		val face2: BioIdentityModel
		Log.d(TAG, "mirrorCheck - eyeCloseTest called...")
		var eyeCloseTestPassed = false
		// Needs at least two matched candidates and looks only at the first sample of the first
		// two.
		if (facerecords.size < 2){
			return eyeCloseTestPassed
		}else {

			val leftEyeProb = facerecords
			Log.d(TAG, "leftEyeProb faceRecords.size: ${facerecords.size}")
			val contacts1 = leftEyeProb.values.elementAtOrNull(0)?.elementAtOrNull(0)
			val contacts2 = leftEyeProb.values.elementAtOrNull(1)?.elementAtOrNull(0)
			if (contacts1 == null || contacts2 == null) {
				return eyeCloseTestPassed
			}
			if (leftEyeProb.values.elementAtOrNull(0)!!.isNotEmpty() && leftEyeProb.values.elementAtOrNull(1)!!.isNotEmpty()) {
				face1 = leftEyeProb.values.elementAtOrNull(0)!!.first()
				face2 = leftEyeProb.values.elementAtOrNull(1)!!.first()

			} else {
				return eyeCloseTestPassed
			}
			// Each face passes if one eye is below 0.2 and the other above 0.8; the test passes
			// only if both faces close the same eye.
			val condition1 = (face1.leftEye < 0.2 && face1.rightEye > 0.8)
			val condition2 = (face2.leftEye < 0.2 && face2.rightEye > 0.8)

			val condition3 = (face1.leftEye > 0.8 && face1.rightEye < 0.2)
			val condition4 = (face2.leftEye > 0.8 && face2.rightEye < 0.2)
			Log.d(TAG, "mirrorCheck - face1 leftEye: ${face1.leftEye} face1 rightEye: ${face1.rightEye}  ")
			Log.d(TAG, "mirrorCheck - face2 leftEye: ${face2.leftEye} face2 rightEye: ${face2.rightEye}  ")

			Log.d(TAG, "mirrorCheck condition - 1:" + condition1 + " 2:" + condition2 + " 3:" + condition3 + " 4:" + condition4)
			if ((condition1 && condition2) || (condition3 && condition4)) {
				RFConstant.eyeTestPassed = true
				Log.d(TAG, "mirrorCheck - eyeTestPassed : true...")
			}
			eyeCloseTestPassed = (condition1 && condition2) || (condition3 && condition4)
		}
		return eyeCloseTestPassed
	}

	fun compareSignatureList(filteredRealFaces: Map<String, List<BioIdentityModel>>): Observable<Triple<Boolean, Pair<Bitmap?, Bitmap?>, Float>> {
		timeStart = System.currentTimeMillis()
		// When the eye test flag is set, a fixed threshold is used instead of the configured
		// mirror threshold.
		var signatureSimilarityThreshold = if (RFConstant.enableEyeTest) {
			85F
		} else {
			RFConstant.mirrorSimilarityThreshold
		}
		Log.d(TAG, "mirrorCheck - signatureSimilarityThreshold: $signatureSimilarityThreshold")
		return Observable.create<Triple<Boolean, Pair<Bitmap?, Bitmap?>, Float>> { emitter ->

			// every face queues its own signature followed by the signature of its flipped image
			val singatureQueue = arrayListOf<Observable<Pair<FloatArray, Bitmap>>>()
			filteredRealFaces.entries.forEach {
				// Candidates with fewer than two samples are skipped; for the others, the sample
				// with the largest facePercentage is used.
				if (it.value.size < 2) return@forEach

				it.value.maxByOrNull {
					it.facePercentage
				}?.faceCrop?.let { mirrorImage ->
					singatureQueue.add(
						signatureEngine.generate(mirrorImage).map { signature1 ->
							signature1 to mirrorImage
						}.subscribeOn(Schedulers.computation())
					)

					val mirrorImageFlipped = mirrorImage.flip(-1F, 1F, mirrorImage.width / 2F, mirrorImage.height / 2F)
					singatureQueue.add(
						signatureEngine.generate(mirrorImageFlipped).map { signature1 ->
							signature1 to mirrorImageFlipped
						}.subscribeOn(Schedulers.computation())
					)
				}

			}

			// Fewer than four queued signatures means fewer than two faces to compare, which
			// always gives a failed mirror check.
			if (singatureQueue.size < 4) {
				emitter.onNext(Triple(false, Pair(null, null), 0F))
				emitter.onComplete()
			} else {
				// zip waits until every signature is ready and hands them over in queue order, so
				// even indices are original faces and each odd index is the flipped image of the
				// face just before it.
				Observable.zip(singatureQueue) { signatures ->
					@Suppress("UNCHECKED_CAST")
					val signatureImages = signatures.map { it as Pair<FloatArray, Bitmap> }
					var bestSimilarity = 0F
					var bestImages: Pair<Bitmap?, Bitmap?> = Pair(null, null)
					// compare the original signature of one face with the flipped signature of another face
					for (origIndex in signatureImages.indices step 2) {
						for (flippedIndex in 1 until signatureImages.size step 2) {
							if (flippedIndex == origIndex + 1) continue
							val similarity = signatureSimilarity(signatureImages[origIndex].first, signatureImages[flippedIndex].first)
							if (similarity > bestSimilarity) {
								bestSimilarity = similarity
								bestImages = Pair(signatureImages[origIndex].second, signatureImages[flippedIndex].second)
							}
						}
					}
					Log.d(TAG, "mirrorCheck - overall similarity is: $bestSimilarity")

					val eyeTestEnabled = !RFConstant.debugEnabled && RFConstant.APP_CONFIG.eyeTest || RFConstant.debugEnabled && RFConstant.debugs.enableEyeTest
					// Passing needs the best similarity above the threshold and, if the eye test
					// is enabled, a passed eye test.
					val passed = bestSimilarity > signatureSimilarityThreshold && (!eyeTestEnabled || RFConstant.eyeTestPassed)
					Log.d(TAG, "mirrorCheck - eye test result: $passed" + " time shot: ${System.currentTimeMillis() - timeStart}")
					if (passed) {
						emitter.onNext(Triple(true, bestImages, bestSimilarity))
					} else {
						emitter.onNext(Triple(false, Pair(null, null), 0F))
					}
					emitter.onComplete()
				}
						.subscribeOn(Schedulers.computation())
						.subscribe({ }, {
							// A failure in any signature is reported as a failed mirror check
							// instead of an error.
							emitter.onNext(Triple(false, Pair(null, null), 0F))
							emitter.onComplete()
						}).also { gcDisposable.add(it) }
			}
		}
	}
	//endregion
}
