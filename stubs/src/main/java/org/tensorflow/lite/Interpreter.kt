// Stand-in for the TensorFlow Lite Interpreter: no model is read or run. run/runForMultipleInputsOutputs fill the outputs
// through Interpreter.model, a hook a test (or a camera stand-in) may set. The default model is deterministic: it takes
// all input numbers (float/int/byte arrays at any depth, FloatBuffer, ByteBuffer read as floats) and, for each output,
// adds each input value with a hashed sign into a hashed slot of that output (feature hashing), then scales the output
// to unit length. Equal inputs give equal outputs, and the cosine of two outputs follows the correlation of the two
// inputs (about +-0.05 for 512 slots): equal images give equal face signatures, different images different ones.
package org.tensorflow.lite

import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import kotlin.math.sqrt

class Interpreter private constructor(private val options: Options?) {
    constructor(modelFile: File, options: Options?) : this(options)
    constructor(byteBuffer: ByteBuffer, options: Options?) : this(options)

    class Options {
        var numThreads = -1
            private set
        var useNNAPI = false
            private set

        fun setNumThreads(numThreads: Int) = apply { this.numThreads = numThreads }
        fun setUseNNAPI(useNNAPI: Boolean) = apply { this.useNNAPI = useNNAPI }
    }

    /** Fills [outputs] (by output index) from [inputs]. */
    fun interface Model {
        fun run(inputs: Array<out Any?>, outputs: Map<Int, Any>)
    }

    private var closed = false

    fun resizeInput(idx: Int, dims: IntArray) {}

    /** Output tensors named "Identity", "Identity_1"... have the indices 0, 1... */
    fun getOutputIndex(opName: String): Int = opName.substringAfterLast('_', "0").toIntOrNull() ?: 0

    fun run(input: Any?, output: Any) = runForMultipleInputsOutputs(arrayOf(input), mapOf(0 to output))

    fun runForMultipleInputsOutputs(inputs: Array<out Any?>, outputs: Map<Int, Any>) {
        check(!closed) { "Internal error: The Interpreter has already been closed." }
        model.run(inputs, outputs)
    }

    fun close() {
        closed = true
    }

    companion object {
        @JvmField
        val DEFAULT_MODEL = Model { inputs, outputs ->
            val values = ArrayList<Float>()
            inputs.forEach { collect(it, values) }
            outputs.forEach { (index, output) ->
                val result = FloatArray(size(output))
                if (result.isEmpty()) return@forEach
                values.forEachIndexed { i, value ->
                    val hash = mix(i.toLong() * 31 + index)
                    result[((hash ushr 1) % result.size).toInt()] += if (hash and 1L == 0L) value else -value
                }
                val norm = sqrt(result.fold(0.0) { sum, v -> sum + v * v }).toFloat()
                if (norm > 0f) for (i in result.indices) result[i] /= norm
                fill(output, result, 0)
            }
        }

        /** The computation every interpreter runs; set it in a test, put back DEFAULT_MODEL after. */
        @JvmStatic
        @Volatile
        var model: Model = DEFAULT_MODEL

        private fun mix(seed: Long): Long {
            var z = seed + -0x61c8864680b583ebL
            z = (z xor (z ushr 30)) * -0x40a7b892e31b1a47L
            z = (z xor (z ushr 27)) * -0x6b2fb644ecceee15L
            return z xor (z ushr 31)
        }

        private fun floats(buffer: ByteBuffer): FloatBuffer = buffer.duplicate().order(ByteOrder.nativeOrder()).asFloatBuffer()

        private fun collect(input: Any?, into: MutableList<Float>) {
            when (input) {
                is FloatArray -> input.forEach { into.add(it) }
                is DoubleArray -> input.forEach { into.add(it.toFloat()) }
                is IntArray -> input.forEach { into.add(it.toFloat()) }
                is LongArray -> input.forEach { into.add(it.toFloat()) }
                is ShortArray -> input.forEach { into.add(it.toFloat()) }
                is ByteArray -> input.forEach { into.add((it.toInt() and 0xFF).toFloat()) }
                is Array<*> -> input.forEach { collect(it, into) }
                is FloatBuffer -> input.duplicate().let { while (it.hasRemaining()) into.add(it.get()) }
                is ByteBuffer -> collect(floats(input), into)
                is Number -> into.add(input.toFloat())
            }
        }

        private fun size(output: Any?): Int = when (output) {
            is FloatArray -> output.size
            is Array<*> -> output.sumOf { size(it) }
            is FloatBuffer -> output.limit()
            is ByteBuffer -> output.limit() / 4
            else -> 0
        }

        /** Writes [values] from [offset] into [output]; buffers are written by absolute index from 0. */
        private fun fill(output: Any?, values: FloatArray, offset: Int): Int = when (output) {
            is FloatArray -> offset + output.size.also { values.copyInto(output, 0, offset, offset + it) }
            is Array<*> -> output.fold(offset) { at, item -> fill(item, values, at) }
            is FloatBuffer -> offset + output.limit().also { for (i in 0 until it) output.put(i, values[offset + i]) }
            is ByteBuffer -> fill(floats(output), values, offset)
            else -> offset
        }
    }
}
