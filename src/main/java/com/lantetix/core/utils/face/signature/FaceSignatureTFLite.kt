/*
 * Turns a face bitmap into a fixed-length float signature using a TensorFlow Lite model that all
 * instances share through companion-object state. Constructing an instance calls initialise, which
 * loads the model only when no instance holds it and then raises a reference count; onDestroy
 * calls close, which lowers the count and releases the model at zero. generate scales the bitmap,
 * normalize whitens its pixels into a direct float buffer, and execute runs inference under a
 * lock. downloadModel fetches the model into app storage, which initialise checks before falling
 * back to assets.
 */
package com.lantetix.core.utils.face.signature

import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.os.Environment
import android.os.StatFs
import com.lantetix.core.LanteTix
import com.lantetix.core.entities.exceptions.NotEnoughPylonException
import com.lantetix.core.services.providers.RFHttpsProvider
import com.lantetix.core.services.providers.RFLog
import com.lantetix.core.utils.subFile
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import org.tensorflow.lite.Interpreter
import org.tensorflow.lite.nnapi.NnApiDelegate
import java.io.File
import java.io.FileInputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import java.nio.channels.FileChannel
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.max
import kotlin.math.pow
import kotlin.math.sqrt
import com.lantetix.core.utils.serverUrl

class FaceSignatureTFLite(context: Context) : FaceSignature {

    companion object {
        private const val TAG = "FaceSignatureTFLite"
        private const val INPUT_DIMENSION = 3
        private const val FLOAT_BYTE_SIZE = 4
        private const val INPUT_WIDTH = 160
        private const val INPUT_HEIGHT = 160
        private const val MODEL_FILE_NAME = "facenet_512_quantized.tflite"
        private val FACENET_URL =
            serverUrl("https://models.example/facenet_512.tflite")

        /**
         * Free bytes needed on the data partition before downloadModel starts a download.
         */
        private const val MODEL_SIZE = 23650552L

        // tflite
        private var sInterpreter: Interpreter? = null
        private var sNNAPIDelegate: NnApiDelegate? = null

        // counter
        private val count = AtomicInteger(0)

        /**
         * Emits an error when the application context is null or free space is short; otherwise it
         * returns the download observable, with the download started on the io scheduler.
         */
        fun downloadModel(): Observable<Pair<Long, Long>> {
            return LanteTix.INSTANCE?.appContext?.let {
                // This check runs when downloadModel is called, not when the result is subscribed
                // to, so a later subscription reuses the earlier answer.
                val externalFreeSpace = StatFs(Environment.getDataDirectory().path).freeBytes
                return@let if (externalFreeSpace < MODEL_SIZE) {
                    Observable.error(NotEnoughPylonException(MODEL_SIZE))
                } else {
                    // observeOn moves the flatMap, and so the download call, onto the io
                    // scheduler.
                    Observable.just(it.filesDir.subFile(MODEL_FILE_NAME)).observeOn(Schedulers.io())
                        .flatMap { modelFile ->
                            return@flatMap RFHttpsProvider.get()
                                .downloadCallObservable(FACENET_URL, modelFile)
                        }
                }
            } ?: Observable.error(NullPointerException("app context is null"))
        }

        /**
         * Synchronized on the companion object, so concurrent generate calls run inference on the
         * shared interpreter one at a time. If no interpreter is loaded, run is skipped and the
         * zero-filled direct output buffer is left unchanged.
         */
        @Synchronized
        private fun execute(
            input: FloatBuffer,
            output: FloatBuffer
        ) {
            RFLog.d(TAG, "input_${input.remaining()} / interpreter_$sInterpreter")

            // Run the inference call.
            sInterpreter?.run(input, output)
        }

        /**
         * Each instance's onDestroy lowers the shared count; only the call that brings it to zero
         * closes the native resources and clears the interpreter, so the next initialise loads
         * again.
         */
        @Synchronized
        private fun close() {
            synchronized(count) {
                if (count.decrementAndGet() == 0) {
                    RFLog.d(TAG, "closing interpreter")
                    sInterpreter?.close()
                    sNNAPIDelegate?.close()
                    sInterpreter = null
                }
            }
        }

        /**
         * Reference-counted loader: only the first caller, with count 0, builds the interpreter,
         * and every successful call adds one to the count.
         */
        @Synchronized
        @Throws(Exception::class)
        private fun initialise(context: Context) {
            val supportedAbi = Build.SUPPORTED_ABIS.firstOrNull()
            synchronized(count) {
                if (count.get() == 0) {
                    // Gets file
                    val modelFile = File(context.filesDir, MODEL_FILE_NAME)
                    val options =
                        Interpreter.Options()
                            .setUseNNAPI(false)

                    // A non-empty file in filesDir, where downloadModel writes, takes priority
                    // over the bundled asset.
                    if (modelFile.exists() && modelFile.isFile && (modelFile.length() > 0L)) { // found model file

                        sInterpreter =
                            Interpreter(modelFile, options)
                        // Fixes the input tensor to one 160×160 RGB image, matching what normalize
                        // produces.
                        sInterpreter?.resizeInput(
                            0,
                            intArrayOf(1, INPUT_WIDTH, INPUT_HEIGHT, INPUT_DIMENSION)
                        )

                        RFLog.d(TAG, "Initialised from file")
                    } else {
                        try {
                            // Memory-maps the asset's byte range read-only instead of copying it,
                            // so the interpreter reads the model straight from the APK region.
                            context.assets.openFd(MODEL_FILE_NAME).use { afd ->
                            val startOffset = afd.startOffset
                            val declaredLength = afd.declaredLength
                            FileInputStream(afd.fileDescriptor).use {
                                sInterpreter = Interpreter(
                                    it.channel.map(
                                        FileChannel.MapMode.READ_ONLY,
                                        startOffset,
                                        declaredLength
                                    ), options
                            ).apply {
                                resizeInput(
                                    0,
                                    intArrayOf(1, INPUT_WIDTH, INPUT_HEIGHT, INPUT_DIMENSION)
                                )
                            }
                            it.close()

                            RFLog.d(TAG, "Initialised from assets")
                        } } } catch (e: Throwable) {
                            RFLog.d(TAG, "Model does not found")
                            throw Exception("Model does not found")
                        }
                    }

                }
                // Reached only when loading succeeded or was already done, so the count matches
                // the live instances that will call close.
                count.incrementAndGet()
            }
        }
    }

    /**
     * Construction fails with an Exception if no model can be loaded.
     */
    init {
        initialise(context)
    }

    override fun onDestroy() {
        close()
    }

    /**
     * Cold observable: scaling, normalization and inference happen only on subscription, on the
     * computation scheduler, and emit one signature array then complete.
     */
    override fun generate(bitmap: Bitmap): Observable<FloatArray> {
        return Observable.create<FloatArray> { emitter ->
            RFLog.d(TAG, "scale bitmap")
            // Resizes to the model's input without filtering; a bitmap already at 160×160 is used
            // as is.
            val scaleBitmap = if (bitmap.width != INPUT_WIDTH || bitmap.height != INPUT_HEIGHT) {
                Bitmap.createScaledBitmap(bitmap, INPUT_WIDTH, INPUT_HEIGHT, false)
            } else {
                bitmap
            }
            RFLog.d(TAG, "normalise")
            // Normalize.
            val input = normalize(scaleBitmap)

            // Output signature of image as list of floats (512 floats).
            val output: FloatBuffer = ByteBuffer.allocateDirect(
                FaceSignature.SIGNATURE_SIZE * FLOAT_BYTE_SIZE
            ).order(ByteOrder.nativeOrder()).asFloatBuffer()

            RFLog.d(TAG, "execute")
            // Execute the inference call.
            execute(input, output)
            RFLog.d(TAG, "transfer data")
            val signature = FloatArray(FaceSignature.SIGNATURE_SIZE)
            for (index in 0 until FaceSignature.SIGNATURE_SIZE) {
                // Absolute get by index, so the output buffer's position after run does not
                // matter.
                signature[index] = output[index]
            }

            RFLog.d(TAG, "clear feeds and output")
            // Clear the feeds and fetches that were provided.
            input.clear()
            output.clear()

            RFLog.d(TAG, "return results")
            emitter.onNext(signature)
            emitter.onComplete()
        }.subscribeOn(Schedulers.computation())
    }

    /**
     * Unpacks pixels into RGB shorts, then standardizes them by one mean and standard deviation
     * taken over all channels together, with the buffer laid out in the same channel order.
     */
    private fun normalize(bitmap: Bitmap): FloatBuffer {

        val width = bitmap.width
        val height = bitmap.height

        val intArray = IntArray(width * height)
        val bitmapView = ShortArray(width * height * INPUT_DIMENSION)

        bitmap.getPixels(intArray, 0, width, 0, 0, width, height)

        for (i in 0 until width * height) {
            val pixelValue = intArray[i]
            // Alpha is discarded; bits 16–23 go to slot 0 (red), 8–15 to slot 1, and 0–7 to slot
            // 2.
            bitmapView[i * 3 + 2] = (pixelValue and 255).toShort()
            bitmapView[i * 3 + 1] = (pixelValue shr 8 and 255).toShort()
            bitmapView[i * 3] = (pixelValue shr 16 and 255).toShort()
        }

        val mean = bitmapView.average()
        val squareError = bitmapView.map { (it - mean).pow(2) }.sum()
        // The floor avoids dividing by zero: with N = 160·160·3 = 76800 it is about 0.0036, so a
        // flat gray image with a deviation of 0 maps every value to 0 rather than NaN.
        val stdDev = max(
            sqrt(squareError / (width * height * INPUT_DIMENSION).toDouble()),
            1 / sqrt((width * height * INPUT_DIMENSION).toDouble())
        )

        // Capacity is fixed at 160×160×3 floats, which the loop fills exactly only because
        // generate always passes a 160×160 bitmap.
        val normalizeBuffer = ByteBuffer.allocateDirect(
            INPUT_WIDTH * INPUT_HEIGHT * INPUT_DIMENSION * FLOAT_BYTE_SIZE
        ).order(ByteOrder.nativeOrder()).asFloatBuffer()
        for (i in 0 until width * height) {
            normalizeBuffer.put( ((bitmapView[i * 3] - mean) / stdDev).toFloat() )
            normalizeBuffer.put( ((bitmapView[i * 3 + 1] - mean) / stdDev).toFloat() )
            normalizeBuffer.put( ((bitmapView[i * 3 + 2] - mean) / stdDev).toFloat() )
        }
        // Resets the position to 0 after the puts so the interpreter reads the buffer from the
        // start.
        normalizeBuffer.rewind()

        return normalizeBuffer
    }
}
