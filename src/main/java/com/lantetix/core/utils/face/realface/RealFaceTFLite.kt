/*
 * Scores how likely a detected face is real by running one TensorFlow Lite model held in the
 * companion object and shared by all instances. The first instance memory-maps the model from
 * assets and builds the interpreter. Every instance counts itself in instanceCount, and onDestroy
 * or a finished run closes the interpreter once that count reaches zero. evaluate crops the face
 * rectangle from the camera bitmap, scales and normalizes it, and passes it to the locked
 * runInterpreter, whose two outputs become a spoof probability and then a realness value. The
 * batch overload repeats this for each face and writes the value into that face's model.
 */
package com.lantetix.core.utils.face.realface

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import com.lantetix.core.entities.CameraImage
import com.lantetix.core.entities.user.BioIdentityModel
import com.lantetix.core.services.providers.RFLog
import io.reactivex.Observable
import io.reactivex.rxkotlin.toObservable
import io.reactivex.schedulers.Schedulers
import java.io.FileInputStream
import java.lang.ref.WeakReference
import java.nio.channels.FileChannel
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import org.tensorflow.lite.Interpreter

/**
 * detect if the face detected by system is real
 */
class RealFaceTFLite(context: Context) : RealFace {

    /**
     * Keeps only the application context, and only weakly; once it has been collected, evaluate
     * signals an error instead of producing a score.
     */
    private val _context = WeakReference(context.applicationContext)

    private val context: Context?
        get() = _context.get()

    /**
     * Pairs the two model outputs. spoofProb is computed once, at construction, as the sum over
     * the first eight entries of |prediction[i]| times leafNodeMask[i]. Example: prediction [0.2,
     * -0.5, 0, ...] with mask [1, 1, 0, ...] gives 0.2 + 0.5 = 0.7.
     */
    private data class Result(val leafNodeMask: FloatArray, val prediction: FloatArray) {
        @Suppress("LocalVariableName")
        val spoofProb: Float = try {
            (0..7).map {
                val tree_pred = abs(prediction[it])
                val leaf_node_mask = leafNodeMask[it]
                tree_pred * leaf_node_mask
            }.sum()
        } catch (t: Throwable) {
            // An array with fewer than eight entries makes the index throw; the fallback of 1.0 is
            // reported by evaluate as realness 0.
            RFLog.e("RealFaceTFLite", t)
            1.0f
        }
    }

    companion object {
        private const val TAG = "RealFaceTFLite"
        private const val MODEL_ASSET = "face_anti_spoofing.tflite"
        private const val LAPLACE_THRESHOLD = 40

        private const val INPUT_IMAGE_SIZE = 256

        private const val NUM_OF_CORE = 4

        /**
         * Number of live instances sharing the interpreter; init increments it and onDestroy
         * decrements it.
         */
        private val instanceCount: AtomicInteger = AtomicInteger(0)

        /**
         * Null before the first instance is created and after the last one has released it.
         */
        private var interpreter: Interpreter? = null
        private var isRunning: Boolean = false

        /**
         * Locks on the companion object, the same monitor onDestroy takes, so a run and a close
         * never overlap and concurrent evaluations run one at a time.
         */
        @Synchronized
        @Suppress("LocalVariableName", "UNCHECKED_CAST")
        private fun runInterpreter(inputs: Array<Any>): Result? {
            isRunning = true
            val leaf_node_mask = Array(1) { FloatArray(8) }
            val prediction = Array(1) { FloatArray(8) }
            val outputs = HashMap<Int, Any>(2)
            // Output tensors are bound by name to the arrays read below; the !! throws if the
            // interpreter is already null.
            outputs[interpreter?.getOutputIndex("Identity")!!] = prediction
            outputs[interpreter?.getOutputIndex("Identity_1")!!] = leaf_node_mask
            interpreter?.runForMultipleInputsOutputs(inputs, outputs)
            isRunning = false

            // Checked after the run: if every instance was destroyed meanwhile, the interpreter is
            // released here, and null makes evaluate emit 0.
            if (instanceCount.get() <= 0) {
                RFLog.d("RealFaceMLClassifier_LC", "close shared interpreter when on instance")
                interpreter?.close()
                interpreter = null
                return null
            }
            return Result(leaf_node_mask[0], prediction[0])
        }
    }

    init {
        // Only the instance that moves the count up from zero loads the model; later instances
        // reuse the shared interpreter.
        if (instanceCount.getAndIncrement() == 0 && interpreter == null) {
            // load model
            val fd = context.assets.openFd(MODEL_ASSET)
            val modelBuffer = fd.use {
                FileInputStream(fd.fileDescriptor).use { stream ->
                    val fileChannel = stream.channel
                    // Maps just the asset's byte range; the mapping stays usable after the
                    // descriptor and stream are closed by use.
                    fileChannel.map(FileChannel.MapMode.READ_ONLY, fd.startOffset, fd.declaredLength)
                }
            }
            val interpreterOpt = Interpreter.Options()
                .setUseNNAPI(false)
                .setNumThreads(NUM_OF_CORE)
            interpreter = Interpreter(modelBuffer, interpreterOpt)
        }
    }

    override fun reset() {
        // nothing to do in tf lite
    }

    override fun onDestroy() {
        synchronized(Companion) {
            // Closes only when this was the last instance and no run is in progress.
            if (instanceCount.decrementAndGet() <= 0 && !isRunning && interpreter != null) {
                RFLog.d("RealFaceMLClassifier_LC", "close shared interpreter on destroy")
                interpreter?.close()
                interpreter = null
            }
        }
    }

    override fun evaluate(image: CameraImage, rect: Rect) = Observable.create<Float> { emitter ->
        // get face bitmap
        val width = if (image.orientation % 180 == 0) image.width else image.height
        val height = if (image.orientation % 180 == 0) image.height else image.width
        // Clamps the face rectangle to those bounds: rect (-10, 20, 300, 700) becomes (0, 20, 300,
        // 640).
        val left = max(rect.left, 0)
        val top = max(rect.top, 0)
        val right = min(rect.right, width)
        val bottom = min(rect.bottom, height)

        val context = context
        if (context != null) {
            image.getBitmap(context)?.let {
                var bm = Bitmap.createBitmap(it, left, top, right - left, bottom - top, null, false)
                if (bm != null) {
                    // resize to model needed for tf lite input size
                    if (bm.width != INPUT_IMAGE_SIZE || bm.height != INPUT_IMAGE_SIZE) {
                        // Any crop size is stretched to 256x256 with filtering, without keeping
                        // the aspect ratio.
                        bm = Bitmap.createScaledBitmap(bm, INPUT_IMAGE_SIZE, INPUT_IMAGE_SIZE, true)
                    }
                    // normalize face image
                    val inputData = normalize(bm)
                    // run interpreter with a batch of one image
                    val result = runInterpreter(arrayOf(arrayOf(inputData)))
                    if (result == null) {
                        emitter.onNext(0.0f)
                        emitter.onComplete()
                    } else {
                        val spoofProb = result.spoofProb
                        RFLog.d(javaClass.simpleName, "spoofing: $spoofProb")
                        // Realness is the complement of the spoof probability, so a spoof
                        // probability of 0.7 is emitted as 0.3.
                        emitter.onNext(1 - spoofProb)
                        emitter.onComplete()
                    }
                    return@create
                }
            }
        }
        // Reached when the context is gone, getBitmap returns null or the crop is null.
        emitter.onError(NullPointerException("Context were destroyed"))
    }

    override fun evaluate(image: CameraImage, vararg bioIds: BioIdentityModel): Observable<List<BioIdentityModel>> {
        return evaluate(image, bioIds.toList())
    }

    /**
     * Each face is evaluated on the computation scheduler, and the interpreter lock serializes the
     * runs. flatMap may finish faces out of input order, so the list order can differ from bioIds.
     * Each model's realness is overwritten in place.
     */
    override fun evaluate(image: CameraImage, bioIds: Iterable<BioIdentityModel>): Observable<List<BioIdentityModel>> {
        return bioIds.toObservable()
            .subscribeOn(Schedulers.computation())
            .observeOn(Schedulers.computation())
            .flatMap { face ->
                evaluate(image, face.faceRect).subscribeOn(Schedulers.computation()).map {
                    face.realness = it
                    return@map face
                }
            }.toList().toObservable()
    }

    /**
     * Builds a height x width x 3 array of RGB values in 0..1, row by row, dropping alpha; pixel
     * 0xFF8040 gives 1.0, about 0.502 and about 0.251.
     */
    private fun normalize(bitmap: Bitmap): Array<Array<FloatArray>> {
        val array = Array(bitmap.height) { Array(bitmap.width) { FloatArray(3) } }
        val pixels = IntArray(bitmap.height * bitmap.width)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        for (y in 0 until bitmap.height) {
            for (x in 0 until bitmap.width) {
                val pixel = pixels[y * bitmap.width + x]
                array[y][x][0] = android.graphics.Color.red(pixel) / 255.0f
                array[y][x][1] = android.graphics.Color.green(pixel) / 255.0f
                array[y][x][2] = android.graphics.Color.blue(pixel) / 255.0f
            }
        }
        return array
    }

    @Suppress("UNCHECKED_CAST", "LocalVariableName")
    private fun calcSpoofPossibility(prediction: Array<FloatArray>, leafNodeMask: Array<FloatArray>): Float {
        var spoofProb = 0f
        for (i in 0 until 8) {
            val tree_pred = abs(prediction[0][i])
            val leaf_node_mask = leafNodeMask[0][i]
            spoofProb += tree_pred * leaf_node_mask
        }
        return spoofProb
    }
}
