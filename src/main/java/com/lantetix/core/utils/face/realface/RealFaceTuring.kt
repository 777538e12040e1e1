/*
 * Scores liveness for a batch of detected faces through the shared FaceEngine. The constructor
 * creates the engine instance, and onDestroy closes it at most once per object. The list-based
 * evaluate turns each face model into a FaceResult with a vertically re-centred box. It also picks
 * a rotation code from the image orientation and mirror flag, and passes these with the NV21 frame
 * to execute. The returned raw scores are matched to faces by tracking id, mapped through a
 * logistic curve configured in RFConstant.APP_CONFIG and written into each model.
 */
package com.lantetix.core.utils.face.realface

import android.content.Context
import android.graphics.Rect
import android.util.Log
import com.lantetix.core.entities.CameraImage
import com.lantetix.core.entities.user.BioIdentityModel
import com.lantetix.core.services.providers.RFLog
import com.lantetix.core.utils.RFConstant
import com.lantetix.core.utils.face.FaceEngine
import com.ttv.face.FaceResult
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.roundToInt

/**
 * detect if the face detected by system is real
 */
class RealFaceTuring(context: Context) : RealFace {
    companion object {
        private const val TAG = "RealFaceTuringClassifier"
        private val count = AtomicInteger(0)
    }

    /**
     * Guards onDestroy so that FaceEngine.close runs only on the first call for this instance.
     */
    private val isEnabled = AtomicBoolean(true)

    private val _context = WeakReference(context.applicationContext)

    init {
        // create the shared face engine
        FaceEngine.createInstance(context)
    }

    override fun reset() {
        // nothing
    }

    override fun onDestroy() {
        if (isEnabled.getAndSet(false)) {
            FaceEngine.close()
        }
    }

    override fun evaluate(image: CameraImage, rect: Rect): Observable<Float> {
        // The single-rectangle path does no detection and always emits 0.
        return Observable.just(0f)
    }

    override fun evaluate(image: CameraImage, vararg bioIds: BioIdentityModel): Observable<List<BioIdentityModel>> {
        return evaluate(image, bioIds.toList())
    }

    override fun evaluate(image: CameraImage, bioIds: Iterable<BioIdentityModel>): Observable<List<BioIdentityModel>> {
        // Work starts on the computation scheduler and results arrive on the io scheduler; any
        // throwable, including one from the engine, becomes onError.
        return Observable.create<List<BioIdentityModel>> {
            try {
                val data: ByteArray = image.nv21Bytes
                val width = image.width
                val height = image.height
                // Maps the mirror flag and orientation to the engine's rotation code; an
                // orientation other than 0, 90, 180 or 270 falls through to 7.
                val rotation = if (image.isMirrored && image.orientation == 0) {
                    2
                } else if (image.isMirrored && image.orientation == 90) {
                    5
                } else if (image.isMirrored && image.orientation == 180) {
                    // need check these
                    4
                } else if (image.isMirrored && image.orientation == 270) {
                    7
                } else if (image.orientation == 0) {
                    1
                } else if (image.orientation == 90) {
                    6
                } else if (image.orientation == 180) {
                    3
                } else if (image.orientation == 270) {
                    8
                } else 7
                val scale = 1.3

                val faceList: MutableList<FaceResult> = ArrayList()
                for (face in bioIds) {
                    val left: Int = face.faceRect.left
                    val right: Int = face.faceRect.right
                    // The box keeps the face's left and right edges, but its height becomes 1.3
                    // times its width around the original vertical centre. Example: rect (100, 50,
                    // 200, 170) gives size 130, centreY 110, top 45 and bottom 175.
                    var size: Int = (scale * abs(face.faceRect.right - face.faceRect.left)).roundToInt()
                    val centreY: Int = ((face.faceRect.top + face.faceRect.bottom) / 2)
                    val top: Int = centreY - (size / 2)
                    val bottom: Int = centreY + (size / 2)
                    Log.d(
                        "RealFaceTuring",
                        "face co-ordinates - left: $left top: $top right: $right bottom: $bottom"
                    )

                    faceList.add(
                        FaceResult(
                            left,
                            top,
                            right,
                            bottom,
                            0,
                            face.trackingId,
                            face.realness,
                            face.brisque,
                            byteArrayOf(),
                            face.landmarks
                        )
                    )
                }

                // run liveness detection
                val result = execute(data, width, height, rotation, faceList)
                // Keyed by tracking id, so when two results share an id the later score wins.
                val score = LinkedHashMap<Int, Float>()
                result.forEach { item ->
                    score[item.trackID] = item.livenessScore
                }
                // Used only for logging; an empty score map prints N\A.
                val faceDebug = score.map { "face ${it.key} : ${it.value}" }.joinToString("\n").takeIf { it.isNotEmpty() }
                RFLog.d(TAG, "real raw scores:\n${faceDebug ?: "N\\A"}")
                // map to face
                val mapResults = bioIds.toList()
                // map result to face, also apply with realness score
                mapResults.forEach {
                    // A face with no returned score is treated as raw 0 and still passes through
                    // the curve, so its realness is not simply 0.
                    val realness = calculateRealnessScore(score[it.trackingId] ?: 0.0f)
                    it.realness = realness
                    it.rawRealness = score[it.trackingId] ?: 0.0f
                }
                // done
                it.onNext(mapResults)
                it.onComplete()
            } catch (t: Throwable) {
                it.onError(t)
            }
        }.subscribeOn(Schedulers.computation()).observeOn(Schedulers.io())
    }

    private fun Float.reArrangeScore(relativeWidth: Float): Float {
        val p = (this + 8.0f) / 16.0f
        return max(0.0f, min(p, 1.0f))
    }

    private fun calculateRealnessScore(rawResult: Float): Float {
        // use generic curve
        val x = rawResult - RFConstant.APP_CONFIG.realnessScoreShiftAndroid
        // Logistic curve 1 / (base^(x * shift) + 1) with x = raw - shift. When raw equals the
        // shift the result is 0.5, and for a positive base it stays between 0 and 1.
        return 1.0f / (RFConstant.APP_CONFIG.realnessCurveBase.toDouble().pow((x * RFConstant.APP_CONFIG.realnessScoreShiftAndroid).toDouble()).toFloat() + 1.0f)
    }

    /**
     * Locks on this object, so calls on one instance run one at a time; separate instances are not
     * serialized against each other here.
     */
    @Synchronized
    private fun execute(yuvData: ByteArray, width: Int, height: Int, rotation: Int, faceList: List<FaceResult>): List<FaceResult> {
        val start: Long = System.currentTimeMillis()

        // detect liveness; scores are written into the given face list
        FaceEngine.getInstance(_context.get()).detectLivenessFromYuv(yuvData, width, height, rotation, faceList)

        val end: Long = System.currentTimeMillis()
        val timeConsumed = end - start
        Log.d("RealFaceTuring", "Width: $width Height: $height time: ${timeConsumed}ms")

        // Returns the same list it was given, now carrying the engine's liveness scores.
        return faceList
    }
}
