/*
 * Scores masks with a TensorFlow Lite model shared by all instances through a live-instance count.
 * detectMask crops each face, caching the crop on its model, and sets maskProb from feed, which
 * resizes the crop to 260x260, normalises it, runs the interpreter and reduces the surviving boxes
 * to one score.
 */
package com.lantetix.core.utils.face.mask

import android.content.Context
import android.graphics.Bitmap
import com.lantetix.core.entities.CameraImage
import com.lantetix.core.entities.user.BioIdentityModel
import com.lantetix.core.utils.HelperUtils
import com.lantetix.core.utils.crop
import io.reactivex.Observable
import io.reactivex.rxkotlin.toObservable
import io.reactivex.schedulers.Schedulers
import org.tensorflow.lite.Interpreter
import java.io.FileInputStream
import java.io.IOException
import java.lang.ref.WeakReference
import java.nio.channels.FileChannel
import java.util.concurrent.atomic.AtomicInteger

class MaskDetectorTFLite @Throws(IOException::class)
constructor(context: Context) : MaskDetector {
    private val _context = WeakReference(context.applicationContext)

    init {
        // Only the first live instance maps the model asset and builds the interpreter; later ones
        // reuse sInterpreter.
        if (counter.getAndIncrement() == 0) {
            val fileDescriptor = context.assets.openFd("face_mask_detection.tflite")
            val startOffset = fileDescriptor.startOffset
            val declaredLength = fileDescriptor.declaredLength
            val inputStream = FileInputStream(fileDescriptor.fileDescriptor)
            val channel = inputStream.channel
            val byteBuffer = channel.map(FileChannel.MapMode.READ_ONLY, startOffset, declaredLength)
            // The mapped buffer stays valid after its stream and descriptor are closed.
            inputStream.close()
            fileDescriptor.close()
            val tfliteOptions = Interpreter.Options()
                .setNumThreads(4)
                .setUseNNAPI(false)
            sInterpreter = Interpreter(byteBuffer, tfliteOptions)
        }
    }

    override fun onDestroy() {
        // When the count drops to zero the interpreter is closed under the companion lock, the
        // same lock @Synchronized run holds, so no inference is mid-run.
        if (counter.decrementAndGet() == 0) {
            synchronized(Companion) {
                sInterpreter?.close()
                sInterpreter = null
            }
        }
    }

    override fun detectMask(image: CameraImage, vararg bioIds: BioIdentityModel)
            : Observable<List<BioIdentityModel>> {
        return detectMask(image, bioIds.asIterable())
    }

    override fun detectMask(image: CameraImage, bioIds: Iterable<BioIdentityModel>): Observable<List<BioIdentityModel>> {
        // Faces are scored in parallel via flatMap, so the emitted list may not follow input
        // order; an empty input emits an empty list.
        return bioIds.toObservable()
            .subscribeOn(Schedulers.computation())
            .flatMap {
                val faceCrop = it.faceCrop
                    ?: it.let {
                        // With the context gone the face is passed through unscored, keeping its
                        // previous maskProb.
                        val context = _context.get() ?: return@flatMap Observable.just(it)
                        val faceCrop = image.getBitmap(context).crop(it.faceRect)
                        it.faceCrop = faceCrop
                        faceCrop
                    }
                feed(faceCrop)
                    .subscribeOn(Schedulers.computation())
                    .map { prob ->
                        it.maskProb = prob
                        it
                    }
            }
            .toList()
            .toObservable()
    }

    private fun feed(input: Bitmap): Observable<Float> {
        return Observable.create { emitter ->
            val resized = Bitmap.createScaledBitmap(input,
                INPUT_WIDTH, INPUT_HEIGHT, true)
            val inputArray = normalization(resized)
            val bboxes = Array(RAW_FACE_SIZE) { FloatArray(4) }
            val confidences = Array(RAW_FACE_SIZE) { FloatArray(2) }
            // If no interpreter exists the outputs stay zero, every candidate fails the threshold
            // and -1 is emitted.
            run(arrayOf(arrayOf(inputArray)), mapOf(0 to arrayOf(bboxes), 1 to arrayOf(confidences)))

            // Box i pairs with confidence i; a candidate needs either score above 0.5 and a box
            // with positive extent, and the largest area comes first.
            val bCandidates = bboxes
                    .zip(confidences)
                    .filter { c -> c.second[0] > CONFIDENCE_THRESHOLD || c.second[1] > CONFIDENCE_THRESHOLD }
                    .filter { c -> c.first[2] > c.first[0] && c.first[3] > c.first[1] }
                    .sortedByDescending { c ->
                        (c.first[2] - c.first[0]) * (c.first[3] - c.first[1])
                    }

            // The keys returned by nms are used as indices into bCandidates; the set drops
            // repeats.
            val ids = HelperUtils.nms(bCandidates.map { c -> c.first }, NMS_THRESHOLD)
                    .keys
                    .toHashSet()

            val result = ids
                    .map { i -> bCandidates[i.toInt()] }
                    .toMap()
                    .mapValues {
                        // The first score is kept if it wins, else the complement of the second:
                        // (0.8, 0.2) gives 0.8, (0.3, 0.7) gives 0.3, and the frame value is the
                        // mean of these.
                        if (it.value[0] > it.value[1])
                            it.value[0]
                        else
                            1f - it.value[1]
                    }

            if (result.isEmpty())
                emitter.onNext(-1f)
            else
                emitter.onNext(result.values.average().toFloat())
            emitter.onComplete()
        }
    }

    /**
     * Turns ARGB pixels into a [row][column][RGB] array scaled to 0..1, dropping alpha; a red byte
     * of 255 becomes 1.0.
     */
    private fun normalization(bitmap: Bitmap): Array<Array<FloatArray>> {
        val constant: Float = 255f
        val (height, width) = bitmap.height to bitmap.width
        val output = Array(height) { Array(width) { FloatArray(3) } }
        val pixels = IntArray(height * width)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, width, height)
        for (i in 0 until height) {
            for (j in 0 until width) {
                val idx = (i * width) + j
                val pixelVal = pixels[idx]
                output[i][j] = floatArrayOf(
                    ((pixelVal shr 16 and 0xFF)) / constant,
                    ((pixelVal shr 8 and 0xFF)) / constant,
                    ((pixelVal and 0xFF)) / constant
                )
            }
        }
        return output
    }

    companion object {
        private const val CONFIDENCE_THRESHOLD = 0.5f
        private const val MASK_THRESHOLD = 0.6f
        private const val NMS_THRESHOLD = 0.2f

        private const val INPUT_HEIGHT = 260
        private const val INPUT_WIDTH = 260
        private const val RAW_FACE_SIZE = 5972

        /**
         * Shared across all instances; null before the first construction and after the last
         * onDestroy.
         */
        private var sInterpreter: Interpreter? = null

        /**
         * Number of live detectors sharing the interpreter
         */
        private val counter = AtomicInteger(0)

        /**
         * Serialises inference across all instances, since they share one interpreter.
         */
        @Synchronized
        private fun run(input: Array<Any>, output: Map<Int, Any>) {
            sInterpreter?.runForMultipleInputsOutputs(input, output)
        }
    }
}
