package com.lantetix.rf.pages.scanner

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.media.Image
import android.media.ImageReader
import android.os.Handler
import android.util.Size
import android.view.Surface
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.common.BitMatrix
import com.google.zxing.oned.Code128Writer
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.StreamConfigurationMapBuilder
import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The scanner's host under Robolectric: a back camera (camera2) whose ImageReader streams receive frames made from a
 * picture ([ImageReaderStandIn.scene]) with a real barcode drawn on it (ZXing's writers). The ML Kit barcode stand-in
 * reads it, and the app's own code turns frames into scans.
 */
object ScannerDriver {
    /** The background of a picture. */
    const val BACKGROUND = 0xff808080.toInt()

    /** Ten modules of quiet zone on each side of a 1-D code: its readers look for that much white beside a darker background. */
    val QUIET_ZONE = mapOf(EncodeHintType.MARGIN to 20)

    /**
     * A 640x480 frame of the back camera held upright before a Code 128 tag of [value], three pixels a module. Its sensor
     * is turned 90 degrees from the screen, so the tag lies across the frame's rows the other way round.
     */
    fun tag(value: String): Bitmap {
        val code = Code128Writer().encode(value, BarcodeFormat.CODE_128, 0, 0, QUIET_ZONE)
        val upright = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888).apply { eraseColor(BACKGROUND) }
        draw(upright, code, (480 - code.width * 3) / 2, 280, 3, 80)
        return Bitmap.createBitmap(upright, 0, 0, 480, 640, Matrix().apply { postRotate(-90f) }, false)
    }

    /** Draws [code] (its modules, quiet zone included) at ([left], [top]), [module] pixels a module and [rows] pixels high. */
    fun draw(picture: Bitmap, code: BitMatrix, left: Int, top: Int, module: Int, rows: Int = code.height * module) {
        for (y in 0 until rows) for (x in 0 until code.width * module) {
            picture.setPixel(left + x, top + y, if (code.get(x / module, y * code.height / rows)) Color.BLACK else Color.WHITE)
        }
    }

    /** A camera2 device of FULL level with 640x480 YUV output, whose frames come from [ImageReaderStandIn]. */
    fun addCamera(id: String, facing: Int, sensorOrientation: Int) {
        val manager = RuntimeEnvironment.getApplication().getSystemService(CameraManager::class.java)
        val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, facing)
        shadowOf(characteristics).set(CameraCharacteristics.SENSOR_ORIENTATION, sensorOrientation)
        shadowOf(characteristics).set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL)
        shadowOf(characteristics).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
            .addOutputSize(Size(640, 480)).addOutputSize(ImageFormat.YUV_420_888, Size(640, 480)).build())
        shadowOf(manager).addCamera(id, characteristics)
    }

    /** The device: a back camera (sensor at 90 degrees) seeing a transponder tag of [value]. */
    fun install(value: String) {
        addCamera("0", CameraCharacteristics.LENS_FACING_BACK, 90)
        ImageReaderStandIn.readers.clear()
        ImageReaderStandIn.scene = tag(value)
    }

    /** The picture's Y, U and V planes (U and V at half width and height), as a camera writes YUV_420_888. */
    fun yuv(bitmap: Bitmap): Triple<ByteArray, ByteArray, ByteArray> {
        val (width, height) = bitmap.width to bitmap.height
        val argb = IntArray(width * height)
        bitmap.getPixels(argb, 0, width, 0, 0, width, height)
        val y = ByteArray(width * height)
        val u = ByteArray(width * height / 4)
        val v = ByteArray(width * height / 4)
        for (j in 0 until height) for (i in 0 until width) {
            val p = argb[j * width + i]
            val (r, g, b) = Triple(p shr 16 and 0xff, p shr 8 and 0xff, p and 0xff)
            y[j * width + i] = (0.299 * r + 0.587 * g + 0.114 * b).toInt().coerceIn(0, 255).toByte()
            if (j % 2 == 0 && i % 2 == 0) {
                val uv = (j / 2) * (width / 2) + i / 2
                v[uv] = (0.5 * r - 0.4187 * g - 0.0813 * b + 128).toInt().coerceIn(0, 255).toByte()
                u[uv] = (-0.1687 * r - 0.3313 * g + 0.5 * b + 128).toInt().coerceIn(0, 255).toByte()
            }
        }
        return Triple(y, u, v)
    }
}

/** A YUV_420_888 camera frame of a picture: three planes, chroma at half resolution. */
class PictureImage(bitmap: Bitmap, private val imageFormat: Int) : Image() {
    private val width = bitmap.width
    private val height = bitmap.height
    private val planes: Array<Plane> = ScannerDriver.yuv(bitmap).toList().mapIndexed { index, bytes ->
        val stride = if (index == 0) width else width / 2
        object : Plane() {
            private val buffer = ByteBuffer.wrap(bytes)
            override fun getRowStride() = stride
            override fun getPixelStride() = 1
            override fun getBuffer(): ByteBuffer = buffer
        }
    }.toTypedArray()

    override fun getFormat() = imageFormat
    override fun getWidth() = width
    override fun getHeight() = height
    override fun getTimestamp() = System.nanoTime()
    override fun getTransform() = 0
    override fun getScalingMode() = 0
    override fun getPlanes() = planes
    override fun close() {}
}

/** ImageReader: a stream the camera writes frames into; the frames are pictures handed in by [deliver]. */
@Implements(ImageReader::class)
class ImageReaderStandIn {
    companion object {
        /** The readers with a listener, in the order they were set. */
        val readers = CopyOnWriteArrayList<ImageReaderStandIn>()

        /** The picture the camera sees now, drawn into each frame. */
        @Volatile
        var scene: Bitmap? = null

        /** One frame of the scene to each camera stream that listens. */
        fun deliverAll() {
            val scene = scene ?: return
            readers.forEach { it.deliver(scene) }
        }
    }

    @RealObject
    private lateinit var reader: ImageReader
    private var listener: ImageReader.OnImageAvailableListener? = null
    private var handler: Handler? = null
    private var surface: Surface? = null
    private val frames = ConcurrentLinkedQueue<Image>()

    @Implementation
    fun getSurface(): Surface = surface ?: Surface(SurfaceTexture(0)).also { surface = it }

    @Implementation
    fun setOnImageAvailableListener(listener: ImageReader.OnImageAvailableListener?, handler: Handler?) {
        this.listener = listener
        this.handler = handler
        if (listener != null) readers.addIfAbsent(this) else readers.remove(this)
    }

    @Implementation
    fun acquireNextImage(): Image? = frames.poll()

    @Implementation
    fun acquireLatestImage(): Image? {
        var latest = frames.poll()
        while (frames.isNotEmpty()) latest = frames.poll()
        return latest
    }

    @Implementation
    fun close() {
        readers.remove(this)
        listener = null
        frames.clear()
    }

    /** A frame of the picture at this stream's size, announced on the stream's handler. */
    fun deliver(picture: Bitmap) {
        val listener = listener ?: return
        frames += PictureImage(Bitmap.createScaledBitmap(picture, reader.width, reader.height, false), reader.imageFormat)
        (handler ?: Handler(RuntimeEnvironment.getApplication().mainLooper)).post { listener.onImageAvailable(reader) }
    }
}
