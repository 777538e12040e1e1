package com.lantetix.core.camera

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.renderscript.Allocation
import android.renderscript.ScriptIntrinsicYuvToRGB
import android.view.TextureView
import androidx.appcompat.app.AppCompatActivity
import com.lantetix.core.LanteTixCallback
import com.lantetix.core.R
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.Random

/**
 * The camera screens' host under Robolectric: a front camera (API 1) whose preview frames are made from a picture the
 * test supplies, the display handing the preview surface to the screen's TextureView, and RenderScript's YUV-to-RGB
 * conversion. The ML Kit stand-in finds the faces where the picture differs from its background. None of them decides
 * whether a face passes: the app's own rules do that on these frames.
 */
object CameraDriver {
    /** The background of a picture; a face is a region that differs from it. */
    const val BACKGROUND = 0xff808080.toInt()

    /** The picture the camera sees now, drawn into each preview frame. */
    @Volatile
    var scene: Bitmap? = null

    /** A person's face: blocks of colours from [seed] inside a dark outline, not symmetric, so its mirror image differs. */
    fun face(seed: Long, width: Int = 120, height: Int = 150): Bitmap {
        val random = Random(seed)
        val block = 15
        val colours = IntArray((width / block + 1) * (height / block + 1)) {
            0xff000000.toInt() or (random.nextInt(0xc0) + 0x40 shl 16) or (random.nextInt(0xc0) + 0x20 shl 8) or random.nextInt(0xff)
        }
        val pixels = IntArray(width * height) { i ->
            val (x, y) = i % width to i / width
            if (x < 4 || y < 4 || x >= width - 4 || y >= height - 4) 0xff101010.toInt()
            else colours[(y / block) * (width / block + 1) + x / block]
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
    }

    /** The picture flipped left to right, as a mirror shows it. */
    fun mirrored(bitmap: Bitmap): Bitmap {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val flipped = IntArray(pixels.size) { i -> pixels[(i / bitmap.width) * bitmap.width + bitmap.width - 1 - i % bitmap.width] }
        return Bitmap.createBitmap(flipped, bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
    }

    /** A scene of these faces side by side on the background, as a 640x480 picture. */
    fun scene(vararg faces: Bitmap): Bitmap {
        val (width, height) = 640 to 480
        val pixels = IntArray(width * height) { BACKGROUND }
        val gap = (width - faces.sumOf { it.width }) / (faces.size + 1)
        var left = gap
        faces.forEach { face ->
            val top = (height - face.height) / 2
            for (y in 0 until face.height) for (x in 0 until face.width) pixels[(top + y) * width + left + x] = face.getPixel(x, y)
            left += face.width + gap
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
    }

    /**
     * The device: one front camera with its sensor upright, and the face model where the app's loading page puts it.
     * Call before the camera screen opens.
     */
    fun install() {
        val app = RuntimeEnvironment.getApplication()
        CameraStandIn.current = null
        ShadowCamera.clearCameraInfo()
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_FRONT; orientation = 0 })
        // LoadingInteractor.saveModelToStorage copies the bundled model into filesDir on the app's first start.
        File(app.filesDir, "facenet_512_quantized.tflite").takeUnless { it.exists() }?.let { model ->
            app.resources.openRawResource(com.lantetix.rf.R.raw.facenet_512_quantized).use { input -> model.outputStream().use { input.copyTo(it) } }
        }
    }

    /** Opens the camera screen with [request] from [host], as the app's callers do; returns what the screen gave back. */
    fun <T> run(host: AppCompatActivity, request: CameraRequest<T>, seconds: Int = 40, during: (Activity) -> Unit = {}): T? {
        val app = RuntimeEnvironment.getApplication()
        val results = ArrayList<T>()
        var failure: Throwable? = null
        request.launch(host, object : LanteTixCallback.Result<T> {
            override fun onResult(result: T) { results += result }
            override fun onFailure(error: Throwable) { failure = error }
        })
        val intent = shadowOf(app).nextStartedActivity
        CameraStandIn.current = null
        @Suppress("UNCHECKED_CAST")
        val controller = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup()
        val screen = controller.get()
        // The display gives the preview TextureView its surface once it is laid out with hardware acceleration.
        if (CameraStandIn.current == null) screen.findViewById<TextureView>(R.id.act_camera_preview_texture).let {
            it.surfaceTextureListener?.onSurfaceTextureAvailable(SurfaceTexture(0), it.width, it.height)
        }
        val end = System.currentTimeMillis() + seconds * 1000L
        while (System.currentTimeMillis() < end && results.isEmpty() && failure == null) {
            CameraStandIn.current?.deliver()
            ShadowLooper.idleMainLooper()
            during(screen)
            Thread.sleep(30)
        }
        // The screen finishes itself once it has given its result; the system then destroys it.
        while (System.currentTimeMillis() < end && !screen.isFinishing) { ShadowLooper.idleMainLooper(); Thread.sleep(10) }
        if (screen.isFinishing) controller.pause().stop().destroy()
        ShadowLooper.idleMainLooper()
        failure?.let { throw it }
        return results.firstOrNull()
    }
}

/** The front camera: Robolectric's Camera shadow, whose preview frames carry [CameraDriver.scene] as NV21 bytes. */
@Implements(Camera::class)
class CameraStandIn : ShadowCamera() {
    companion object {
        @Volatile
        var current: CameraStandIn? = null
    }

    @Implementation
    override fun setPreviewCallback(callback: Camera.PreviewCallback?) {
        super.setPreviewCallback(callback)
        current = if (callback != null) this else null
    }

    /** One preview frame of the scene, at the preview size the app chose. */
    fun deliver() {
        val scene = CameraDriver.scene ?: return
        val size = parameters.previewSize
        invokePreviewCallback(nv21(Bitmap.createScaledBitmap(scene, size.width, size.height, false)))
    }

    private fun nv21(bitmap: Bitmap): ByteArray {
        val (width, height) = bitmap.width to bitmap.height
        val argb = IntArray(width * height)
        bitmap.getPixels(argb, 0, width, 0, 0, width, height)
        val out = ByteArray(width * height * 3 / 2)
        for (j in 0 until height) for (i in 0 until width) {
            val p = argb[j * width + i]
            val (r, g, b) = Triple(p shr 16 and 0xff, p shr 8 and 0xff, p and 0xff)
            out[j * width + i] = (0.299 * r + 0.587 * g + 0.114 * b).toInt().coerceIn(0, 255).toByte()
            if (j % 2 == 0 && i % 2 == 0) {
                val uv = width * height + (j / 2) * width + i
                out[uv] = (0.5 * r - 0.4187 * g - 0.0813 * b + 128).toInt().coerceIn(0, 255).toByte()
                out[uv + 1] = (-0.1687 * r - 0.3313 * g + 0.5 * b + 128).toInt().coerceIn(0, 255).toByte()
            }
        }
        return out
    }
}

/** RenderScript allocations: the bytes copied in, and the pixels a script wrote for copyTo(Bitmap). */
@Implements(Allocation::class)
class AllocationStandIn {
    var bytes: ByteArray? = null
    var pixels: IntArray? = null

    @Implementation
    fun copyFrom(d: ByteArray) { bytes = d.copyOf() }

    @Implementation
    fun copyTo(b: Bitmap) { pixels?.let { b.setPixels(it, 0, b.width, 0, 0, b.width, b.height) } }
}

/** RenderScript's YUV (NV21) to RGBA intrinsic, computed on the JVM. */
@Implements(ScriptIntrinsicYuvToRGB::class)
class YuvToRgbStandIn {
    private var input: Allocation? = null

    @Implementation
    fun setInput(ain: Allocation) { input = ain }

    @Implementation
    fun forEach(aout: Allocation) {
        val nv21 = Shadow.extract<AllocationStandIn>(input ?: return).bytes ?: return
        val (width, height) = aout.type.x to aout.type.y
        Shadow.extract<AllocationStandIn>(aout).pixels = IntArray(width * height) { index ->
            val (i, j) = index % width to index / width
            val y = nv21[index].toInt() and 0xff
            val uv = width * height + (j shr 1) * width + (i and 1.inv())
            val v = (nv21[uv].toInt() and 0xff) - 128
            val u = (nv21[uv + 1].toInt() and 0xff) - 128
            fun clamp(c: Double) = c.toInt().coerceIn(0, 255)
            0xff000000.toInt() or (clamp(y + 1.402 * v) shl 16) or (clamp(y - 0.344 * u - 0.714 * v) shl 8) or clamp(y + 1.772 * u)
        }
    }
}
