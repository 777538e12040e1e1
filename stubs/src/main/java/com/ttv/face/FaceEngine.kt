// Stand-in for the com.ttv face engine (native face detection, liveness and mask models), computed from the frame's
// luminance (the first width*height bytes of the NV21 frame). detectFaceFromYuv finds no face in a flat frame (luminance
// spread below 8) and else one face: the centred square of half the shorter side of the upright frame (orientation
// codes 5-8 turn it), with 64 feature bytes = the mean luminance of an 8x8 grid over the frame, so equal frames give
// equal features. detectLivenessFromYuv and detectMaskFromYuv write livenessScore and mask into the faces they are given,
// from FaceEngine.livenessScore (default 0, a live face) and FaceEngine.maskScore (default 0, no mask), which tests may set.
package com.ttv.face

import android.content.Context
import kotlin.math.sqrt

class FaceEngine private constructor() {

    fun detectFaceFromYuv(yuv: ByteArray, width: Int, height: Int, orientation: Int, maxFaces: Int): List<FaceResult> {
        val pixels = width * height
        if (pixels <= 0 || yuv.size < pixels || maxFaces < 1) return ArrayList()
        var sum = 0.0
        var squares = 0.0
        for (i in 0 until pixels) {
            val y = (yuv[i].toInt() and 0xFF).toDouble()
            sum += y
            squares += y * y
        }
        val mean = sum / pixels
        if (sqrt(squares / pixels - mean * mean) < 8.0) return ArrayList()
        val (w, h) = if (orientation in 5..8) height to width else width to height
        val side = minOf(w, h) / 2
        val feature = ByteArray(64) { cell ->
            val (cx, cy) = cell % 8 to cell / 8
            var cellSum = 0L
            var count = 0
            for (y in cy * height / 8 until (cy + 1) * height / 8) for (x in cx * width / 8 until (cx + 1) * width / 8) {
                cellSum += yuv[y * width + x].toInt() and 0xFF
                count++
            }
            (if (count == 0) 0 else cellSum / count).toByte()
        }
        return arrayListOf(FaceResult((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2, orientation, 0,
            livenessScore, 0f, feature, FloatArray(0)))
    }

    fun detectLivenessFromYuv(yuv: ByteArray, width: Int, height: Int, orientation: Int, faces: List<FaceResult>) {
        faces.forEach { it.livenessScore = livenessScore }
    }

    fun detectMaskFromYuv(yuv: ByteArray, width: Int, height: Int, orientation: Int, faces: List<FaceResult>) {
        faces.forEach { it.mask = maskScore }
    }

    companion object {
        private var instance: FaceEngine? = null

        /** Raw liveness score given to every face. */
        @JvmStatic
        @Volatile
        var livenessScore = 0f

        /** Mask score (0..1) given to every face. */
        @JvmStatic
        @Volatile
        var maskScore = 0f

        @JvmStatic
        @Synchronized
        fun createInstance(context: Context?) {
            if (instance == null) instance = FaceEngine()
        }

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context?): FaceEngine = instance ?: FaceEngine().also { instance = it }

        @JvmStatic
        @Synchronized
        fun close() {
            instance = null
        }
    }
}
