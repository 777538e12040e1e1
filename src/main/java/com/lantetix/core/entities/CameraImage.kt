/*
 * Holds one camera frame and turns it into Android bitmaps. An Image is repacked into NV21 bytes
 * and closed at construction, while raw input is kept as NV21 or JPEG bytes. getBitmap and
 * getGreyscaleBitmap build their bitmap once, applying the sensor rotation, then the mirror, then
 * postRotation, and return copies of the cached result. setPostRotation stores a turn for bitmaps
 * not yet built, or turns the cached colour bitmap at once. abort empties the data and recycles
 * both caches.
 */
package com.lantetix.core.entities

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.media.Image
import android.media.Image.Plane
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicYuvToRGB
import android.renderscript.Type

import com.lantetix.core.entities.exceptions.DataDoNotExistException

import java.nio.ByteBuffer
import java.util.zip.DataFormatException

class CameraImage private constructor(image: Image?, rawData: ByteArray?, val width: Int, val height: Int,
                                      val format: Int, private val sensorRotation: Int, val isMirrored: Boolean) {

    /**
     * Cached colour result of getBitmap; it is rebuilt when missing or when recycled, for example
     * by abort.
     */
    private lateinit var bitmapInternal: Bitmap
    private lateinit var greyscaleInternal: Bitmap

    lateinit var jpegBytes: ByteArray
        private set

    /**
     * Clockwise degrees applied after the sensor rotation and the mirror; setPostRotation stores
     * it only while no colour bitmap is cached.
     */
    internal var postRotation = 0

    /**
     * Computed once on first access from nv21Bytes, so it needs NV21 or Image input and keeps its
     * value after abort.
     */
    val greyscaleBytes: IntArray by lazy { initGreyscalePixels() }

    val area: Int = width * height

    lateinit var nv21Bytes: ByteArray
        private set

    init {
        if (image != null) {
            val planes = image.planes
            // NV21 holds width*height luma bytes followed by interleaved V and U bytes, one pair
            // per 2x2 block.
            val nv21Buffer: ByteBuffer = yuv420ThreePlanesToNV21(planes, image.width, image.height)
            nv21Buffer.rewind()
            nv21Bytes = ByteArray(nv21Buffer.limit())
            nv21Buffer.get(nv21Bytes, 0, nv21Bytes.size)
        } else if (rawData != null) {
            if (format == ImageFormat.NV21) {
                // Raw data in other formats leaves nv21Bytes uninitialized; JPEG data is kept for
                // getBitmap, any other format makes it throw DataDoNotExistException.
                nv21Bytes = rawData //keep raw NV21 bytes (YUV)
            } else if (format == ImageFormat.JPEG) {
                jpegBytes = rawData
            }
        }

        image?.close()
    }

    constructor(image: Image, rotation: Int, isMirrored: Boolean) :
            this(image, null, image.width, image.height,
                    image.format, rotation, isMirrored)

    constructor(rawData: ByteArray, width: Int, height: Int, format: Int, rotation: Int, isMirrored: Boolean) :
            this(null, rawData, width, height,
                    format, rotation, isMirrored)

    /**
     * Adding 360 keeps the result positive while postRotation exceeds sensorRotation by at most
     * 360: sensor 90 and postRotation 180 give (90 - 180 + 360) % 360 = 270.
     */
    val orientation: Int
        get() = (0 + sensorRotation - postRotation + 360) % 360

    private fun initGreyscalePixels(): IntArray {
        val pixels = IntArray(width * height)
        // Only the first width*height bytes, the luma plane, are read; a luma byte 0x80 is read as
        // -128, masked to 128 and packed as the opaque grey 0xFF808080.
        for (i in 0 until (width * height)) {
            val o = (nv21Bytes[i].toInt()) and 0xFF
            pixels[i] = -0x1000000 or (o shl 16) or (o shl 8) or o
        }
        return pixels
    }

    // Rotates an already created bitmap right away, otherwise remembers the rotation for later creation
    fun setPostRotation(degreeClockwise: Int) {
        if (degreeClockwise == 0) return
        if (::bitmapInternal.isInitialized) {
            val matrix = Matrix()
            // The cached bitmap is already flipped, so the turn is applied as is, like at creation.
            // Neither orientation nor the greyscale cache changes here.
            matrix.postRotate(degreeClockwise.toFloat())
            bitmapInternal = Bitmap.createBitmap(bitmapInternal, 0, 0, bitmapInternal.width, bitmapInternal.height, matrix, true)
        } else {
            postRotation = degreeClockwise
        }
    }

    private fun yuv420ThreePlanesToNV21(planes: Array<Plane>, width: Int, height: Int): ByteBuffer {
        val pixelCount = width * height
        // Luma plus a quarter-size V and U pair: 640x480 gives 307200 + 76800 * 2 = 460800 bytes.
        val nv21Buffer = ByteArray(pixelCount + pixelCount / 4 * 2)
        if (areUVPlanesNV21(planes, width, height)) {
            // Here U and V overlap in one interleaved block, so after the luma comes the first V
            // byte, then the U buffer's run, which already alternates U and V.
            planes[0].buffer[nv21Buffer, 0, pixelCount]
            val uBuffer: ByteBuffer = planes[1].buffer
            val vBuffer: ByteBuffer = planes[2].buffer
            // U and V are swapped
            vBuffer[nv21Buffer, pixelCount, 1]
            // 2*pixelCount/4 - 1 bytes fill the chroma area after that first V; at 640x480 this
            // writes 153599 bytes from index 307201 to the array's end.
            uBuffer[nv21Buffer, pixelCount + 1, 2 * pixelCount / 4 - 1]
        } else {
            // Other layouts are copied sample by sample: luma at stride 1, U at odd and V at even
            // offsets from pixelCount, which gives NV21's V-first order.
            unpackPlane(planes[0], width, height, nv21Buffer, 0, 1)
            unpackPlane(planes[1], width, height, nv21Buffer, pixelCount + 1, 2)
            unpackPlane(planes[2], width, height, nv21Buffer, pixelCount, 2)
        }
        return ByteBuffer.wrap(nv21Buffer)
    }

    // Checks if the UV plane buffers of a YUV_420_888 image are in the NV21 format.
    private fun areUVPlanesNV21(planes: Array<Plane>, width: Int, height: Int): Boolean {
        val imageSize = width * height
        val uBuffer: ByteBuffer = planes[1].buffer
        val vBuffer: ByteBuffer = planes[2].buffer

        // Backup buffer properties.
        val vBufferPosition: Int = vBuffer.position()
        val uBufferLimit: Int = uBuffer.limit()

        // Advance the V buffer by 1 byte, since the U buffer will not contain the first V value.
        vBuffer.position(vBufferPosition + 1)
        // Chop off the last byte of the U buffer, since the V buffer will not contain the last U value.
        uBuffer.limit(uBufferLimit - 1)

        // Check that the buffers are equal and have the expected number of elements.
        val areNV21 = vBuffer.remaining() == 2 * imageSize / 4 - 2 && vBuffer.compareTo(uBuffer) == 0

        // Restore buffers to their initial state.
        vBuffer.position(vBufferPosition)
        uBuffer.limit(uBufferLimit)
        return areNV21
    }

    private fun unpackPlane(plane: Plane, width: Int, height: Int, outputBuffer: ByteArray,
                            offset: Int, pixelStride: Int) {
        val buffer: ByteBuffer = plane.buffer
        buffer.rewind()
        // Compute the size of the current plane.
        // We assume that it has the aspect ratio as the original image.
        val numRow = (buffer.limit() + plane.rowStride - 1) / plane.rowStride
        if (numRow == 0) {
            return
        }
        // Subsampling is taken from the row count: 480 / 240 = 2, so 640 / 2 = 320 samples are
        // copied per row, stepping by the plane's own pixelStride and rowStride.
        val scaleFactor = height / numRow
        val numCol = width / scaleFactor

        // Extract the data in the output buffer
        var outputPos = offset
        var rowStart = 0
        for (row in 0 until numRow) {
            var inputPos = rowStart
            for (col in 0 until numCol) {
                outputBuffer[outputPos] = buffer[inputPos]
                outputPos += pixelStride
                inputPos += plane.pixelStride
            }
            rowStart += plane.rowStride
        }
    }

    @Synchronized
    fun getBitmap(context: Context): Bitmap {
        // The colour bitmap is built once and then served from bitmapInternal; a recycled cache is
        // rebuilt.
        if (!::bitmapInternal.isInitialized || bitmapInternal.isRecycled) {
            // Without NV21 data, JPEG input is decoded on each call and returned uncached; after
            // abort, a JPEG frame gives the 1x1 placeholder and any other frame throws.
            if (!::nv21Bytes.isInitialized || nv21Bytes.isEmpty()) {
                return if (::jpegBytes.isInitialized && format == ImageFormat.JPEG) {
                    jpegRawToBitmap(jpegBytes)
                } else {
                    throw DataDoNotExistException()
                }
            }

            val bmp = nv21ToBitmap(context, nv21Bytes)
            val rotation = sensorRotation

            // rem keeps the sign, so 450 becomes 90 and passes, while -90 stays -90 and throws
            // below.
            val imgrotation = rotation.rem(360)

            when (imgrotation) {
                0, 90, 180, 270 -> {
                    // Points are turned by the sensor rotation, mirrored horizontally, then turned
                    // by postRotation; an odd number of quarter turns swaps the size, so 640x480
                    // becomes 480x640.
                    val matrix = Matrix()
                    matrix.preRotate(imgrotation.toFloat())
                    if (isMirrored) matrix.postScale(-1F, 1F)
                    matrix.postRotate(postRotation.toFloat())
                    bitmapInternal = Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, true)
                }
                else -> throw DataFormatException("Rotation can only be 0, 90, 180, 270 insted of $rotation")
            }
        }
        // Callers get a mutable copy, so recycling or drawing on it leaves the cache intact.
        return bitmapInternal.copy(bitmapInternal.config, true)
    }

    @Synchronized
    @Throws(DataFormatException::class)
    fun getGreyscaleBitmap(): Bitmap {
        // Built once from greyscaleBytes, so it needs NV21 or Image input and fails on JPEG-only
        // frames, where nv21Bytes is never set.
        if (!::greyscaleInternal.isInitialized) {
            val bmp = Bitmap.createBitmap(greyscaleBytes, width, height, Bitmap.Config.ARGB_8888)
            val rotation = sensorRotation

            val imgrotation = rotation.rem(360)

            when (imgrotation) {
                0, 90, 180, 270 -> {
                    val matrix = Matrix()
                    matrix.preRotate(imgrotation.toFloat())
                    if (isMirrored) matrix.postScale(-1F, 1F)
                    matrix.postRotate(postRotation.toFloat())
                    greyscaleInternal = Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, true)
                }
                else -> throw DataFormatException("Rotation can only be 0, 90, 180, 270 insted of $rotation")
            }
        }
        return greyscaleInternal.copy(greyscaleInternal.config, true)
    }

    /**
     * After this, getBitmap has no NV21 data to rebuild from and takes its no-data branch.
     */
    fun abort() {
        nv21Bytes = ByteArray(0)
        jpegBytes = ByteArray(0)
        if (::bitmapInternal.isInitialized) bitmapInternal.recycle()
        if (::greyscaleInternal.isInitialized) greyscaleInternal.recycle()
    }

    private fun jpegRawToBitmap(rawImg: ByteArray): Bitmap {
        // Empty bytes, as left by abort, give a blank 1x1 bitmap instead of a decode.
        if (rawImg.isEmpty()) return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)

        val imgA = BitmapFactory.decodeByteArray(rawImg, 0, rawImg.size)
        // A mirror followed by a turn of 360 - r equals a turn of r followed by the mirror, so
        // mirrored JPEGs match the NV21 path; sensor 90 mirrored turns by 270.
        val rotation = if (isMirrored) (360 - sensorRotation) % 360 else sensorRotation
        val matrix = Matrix()
        if (isMirrored) matrix.postScale(-1F, 1F)
        matrix.postRotate(rotation.toFloat())
        matrix.postRotate(postRotation.toFloat())

        return Bitmap.createBitmap(imgA, 0, 0, imgA.width, imgA.height, matrix, false)
    }

    // Converts NV21 (YUV) bytes to an RGBA bitmap using RenderScript
    private fun nv21ToBitmap(context: Context, nv21Bytes: ByteArray): Bitmap {
        this.nv21Bytes = nv21Bytes
        val renderScript = RenderScript.create(context)
        val yuvToRgbIntrinsic = ScriptIntrinsicYuvToRGB.create(renderScript, Element.U8_4(renderScript))
        // NV21 goes in as a flat byte array; the intrinsic reads it as YUV and writes one RGBA
        // pixel per width*height cell.
        val inputType = Type.Builder(renderScript, Element.U8(renderScript)).setX(nv21Bytes.size)
        val scriptInputAlloc = Allocation.createTyped(renderScript, inputType.create(), Allocation.USAGE_SCRIPT)
        val outputType = Type.Builder(renderScript, Element.RGBA_8888(renderScript)).setX(width).setY(height)
        val finalBitmap = Allocation.createTyped(renderScript, outputType.create(), Allocation.USAGE_SCRIPT)
        scriptInputAlloc.copyFrom(nv21Bytes)
        yuvToRgbIntrinsic.setInput(scriptInputAlloc)
        yuvToRgbIntrinsic.forEach(finalBitmap)

        val bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        finalBitmap.copyTo(bmp)
        scriptInputAlloc.destroy()
        finalBitmap.destroy()
        yuvToRgbIntrinsic.destroy()
        renderScript.destroy()
        return bmp
    }
}
