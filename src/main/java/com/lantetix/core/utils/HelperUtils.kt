/*
 * Image, geometry, file, error and platform helpers, all stateless between calls. The sharpness
 * checks first turn a bitmap into gray pixels with HelperUtils.grayScale, then slide a 3x3
 * Laplacian over every full window and count windows whose response exceeds 40; isSharp compares
 * that count with LAPLACIAN_THRESHOLD. Blurs come two ways: a plain-Kotlin box blur in
 * HelperUtils.fastBlur and a RenderScript Gaussian in Bitmap.blur. Brightness helpers cut a
 * centred region with Bitmap.crop and average its luma. The rest are small extensions on Rect,
 * File, Throwable, Location, TextInputLayout and AppCompatActivity.
 */
package com.lantetix.core.utils

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.graphics.RectF
import android.location.Location
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.util.DisplayMetrics
import androidx.annotation.ColorInt
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.JsonSyntaxException
import com.lantetix.core.entities.RFSize
import com.lantetix.core.entities.exceptions.PermissionDeniedException
import com.lantetix.core.entities.geograph.RFGeoPoint
import com.lantetix.core.services.providers.RFLog
import java.io.File
import java.io.IOError
import java.io.IOException
import java.util.Locale
import java.util.concurrent.TimeoutException
import kotlin.math.roundToInt

/**
 * Pixel routines shared by the Bitmap extensions below, plus the sharpness bound that isSharp
 * tests against.
 */
object HelperUtils {

    /**
     * A count of sharp 3x3 windows (see LoG) above this makes a picture sharp: the same bound as
     * RFConstant.Numbers.LAPLACIAN_NOT_CLEAR, below which a face is "not clear".
     */
    const val LAPLACIAN_THRESHOLD = RFConstant.Numbers.LAPLACIAN_NOT_CLEAR

    /**
     * The picture as rows of gray pixels, matrix[y][x], each an opaque color whose red, green and
     * blue all hold the Rec. 601 luma of the source pixel.
     */
    fun grayScale(bitmap: Bitmap): Array<IntArray> {
        val w = bitmap.width
        val h = bitmap.height
        val pixels = IntArray(w * h)
        // Stride w fills the array row by row, so pixel (x, y) sits at y * w + x.
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h)
        return Array(h) { y ->
            IntArray(w) { x ->
                val p = pixels[y * w + x]
                // For example, pure red (255, 0, 0) gives 76.245, which rounds to 76.
                val g = (Color.red(p) * 0.299 + Color.green(p) * 0.587 + Color.blue(p) * 0.114).roundToInt().coerceIn(0, 255)
                Color.rgb(g, g, g)
            }
        }
    }

    /**
     * Non-maximum suppression: walks the boxes [left, top, right, bottom] in the given order and
     * keeps each one whose intersection over union with every box kept before it is at most
     * threshold. The keys are the positions of the kept boxes in the list.
     */
    fun nms(boxes: List<FloatArray>, threshold: Float): Map<Int, FloatArray> {
        val kept = LinkedHashMap<Int, FloatArray>()
        boxes.forEachIndexed { i, box ->
            if (kept.values.all { iou(it, box) <= threshold }) kept[i] = box
        }
        return kept
    }

    private fun iou(a: FloatArray, b: FloatArray): Float {
        val w = Math.min(a[2], b[2]) - Math.max(a[0], b[0])
        val h = Math.min(a[3], b[3]) - Math.max(a[1], b[1])
        // Boxes that only touch or lie apart score 0, so they never suppress each other.
        if (w <= 0f || h <= 0f) return 0f
        val inter = w * h
        val union = (a[2] - a[0]) * (a[3] - a[1]) + (b[2] - b[0]) * (b[3] - b[1]) - inter
        // Zero-area boxes would give a union of 0; returning 0 avoids dividing by it.
        return if (union <= 0f) 0f else inter / union
    }

    /**
     * A blurred copy of the bitmap: each pixel becomes the mean of the square of side
     * 2 * radius + 1 around it (clipped to the picture), done as a horizontal then a vertical
     * pass. A radius below 1 returns an unchanged copy.
     */
    fun fastBlur(sentBitmap: Bitmap, radius: Int): Bitmap {
        // Works on a mutable copy so the caller's bitmap is untouched; a null config falls back to
        // ARGB_8888.
        val bitmap = sentBitmap.copy(sentBitmap.config ?: Bitmap.Config.ARGB_8888, true)
        if (radius < 1) return bitmap
        val w = bitmap.width
        val h = bitmap.height
        val pixels = IntArray(w * h)
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h)
        // The horizontal result goes into a separate buffer so the vertical pass reads only
        // horizontally blurred values, never half-updated ones.
        val pass = IntArray(w * h)
        for (y in 0 until h) for (x in 0 until w) {
            // Windows are clipped at the edges. At x = 0 with radius 2 the window is 0..2, so only
            // 3 pixels are averaged instead of 5.
            pass[y * w + x] = mean(pixels, Math.max(0, x - radius), Math.min(w - 1, x + radius)) { y * w + it }
        }
        for (y in 0 until h) for (x in 0 until w) {
            pixels[y * w + x] = mean(pass, Math.max(0, y - radius), Math.min(h - 1, y + radius)) { it * w + x }
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h)
        return bitmap
    }

    /**
     * Averages each channel over positions from..to, mapped to array indices by index. Integer
     * division truncates, so a channel mean of 2.9 becomes 2.
     */
    private fun mean(pixels: IntArray, from: Int, to: Int, index: (Int) -> Int): Int {
        var a = 0; var r = 0; var g = 0; var b = 0
        for (i in from..to) {
            val p = pixels[index(i)]
            a += Color.alpha(p); r += Color.red(p); g += Color.green(p); b += Color.blue(p)
        }
        val n = to - from + 1
        return Color.argb(a / n, r / n, g / n, b / n)
    }
}

/**
 * Lets callers pass the nine kernel weights as any numbers, row by row. Fewer than nine fails when
 * the kernel is built.
 */
fun Bitmap.LoG(vararg operator: Number): Int = this.LoG(operator.map { it.toDouble() }.toDoubleArray())

fun Bitmap.LoG(operator: DoubleArray = doubleArrayOf(
    0.0,  1.0,  0.0,
    1.0, -4.0,  1.0,
    0.0,  1.0,  0.0)): Int {
    val logKernel = arrayOf(
        doubleArrayOf(operator[0], operator[1], operator[2]),
        doubleArrayOf(operator[3], operator[4], operator[5]),
        doubleArrayOf(operator[6], operator[7], operator[8])
    )
    // kernel has same size always!
    val kernSize = 3
    val matrix = HelperUtils.grayScale(this)
    val h = matrix.size
    val w = matrix[0].size

    var sharpCount = 0
    for (y in 0 until (h - kernSize + 1)) {
        for (x in 0 until (w - kernSize + 1)) {
            var sum = 0
            for (k in 0 until kernSize) {
                for (l in 0 until kernSize) {
                    // matrix is gray scale, R=G=B
                    sum += matrix[y+k][x+l].and(0xff) * logKernel[k][l].toInt()
                }
            }
            if(sum > 40) {
                sharpCount++
            }
        }
    }
    // The count covers (h - 2) * (w - 2) windows; a 10x10 picture has 64.
    return sharpCount
}

fun Bitmap.isSharp(): Boolean {
    // Same default kernel and per-window test as LoG, but the scan stops as soon as the count
    // passes the threshold.
    val kernel = arrayOf(
        doubleArrayOf(0.0, 1.0, 0.0),
        doubleArrayOf(1.0, -4.0, 1.0),
        doubleArrayOf(0.0, 1.0, 0.0)
    )
    // kernel has same size always!
    val kernSize = 3
    val matrix = HelperUtils.grayScale(this)
    val h = matrix.size
    val w = matrix[0].size

    var sharpCount = 0
    for (y in 0 until (h - kernSize + 1)) {
        for (x in 0 until (w - kernSize + 1)) {
            var sum = 0
            for (k in 0 until kernSize) {
                for (l in 0 until kernSize) {
                    // matrix is gray scale, R=G=B
                    sum += (matrix[y+k][x+l].and(0xff)) * kernel[k][l].toInt()
                }
            }
            if(sum > 40) {
                sharpCount++
            }
            // short circuiting
            if (sharpCount > HelperUtils.LAPLACIAN_THRESHOLD) {
                return true
            }
        }
    }
    // Reached only when the bound was never passed, so the logged count is the full total.
    RFLog.d(this.javaClass.simpleName, "laplacian : $sharpCount")
    return sharpCount > HelperUtils.LAPLACIAN_THRESHOLD
}

fun Bitmap.averageY(centerPercentage: Number): Float {
    // A fraction outside [0, 1] falls back to the whole picture.
    var crop = centerPercentage.toFloat()
    if(crop > 1 || crop < 0) {
        crop = 1F
    }
    val w = (this.width * crop).roundToInt()
    val h = (this.height * crop).roundToInt()
    val a = (this.width - w) / 2
    val b = (this.height - h) / 2
    // For a 100x80 bitmap and 0.5: w = 50, h = 40, a = 25, b = 20, so the rect is (25, 20, 75,
    // 60).
    val rect = Rect(a, b, a + w, b + h)
    val img = this.crop(rect)
    val pixels = IntArray(rect.width() * rect.height())
    for (i in pixels.indices) {
        // x = i % img.width, y = i / img.width
        pixels[i] = img.getPixel(i % img.width, i / img.width)
    }
    // Rec. 709 luma weights, giving a mean between 0 and 255.
    return pixels.map { Color.red(it) * 0.2126 + Color.green(it) * 0.7152 + Color.blue(it) * 0.0722 }.average().toFloat()
}

/**
 * Scales the mean luma to 0..1; a mean of 127.5 gives 0.5.
 */
fun Bitmap.luminosity(centerPercentage: Number) = averageY(centerPercentage) / 255

fun Bitmap.crop(rect: Rect) = crop(rect.left, rect.top, rect.right, rect.bottom)

fun Bitmap.crop(left: Int, top: Int, right: Int, bottom: Int): Bitmap {
    // Edges are clamped to the bitmap, so a rect reaching past the picture yields only the part
    // inside it.
    val l = Math.max(left, 0)
    val r = Math.min(right, this.width)
    val t  = Math.max(top, 0)
    val b = Math.min(bottom, this.height)
    return Bitmap.createBitmap(this, l, t, r - l, b - t, null, true)
}

@Throws(PermissionDeniedException::class)
fun Bitmap.blur(context: Context, percentage: Double): Bitmap {
    // Only fractions in (0, 1] are accepted; 0 or anything above 1 throws.
    if (percentage <= 0.0 || percentage > 1.0) throw PermissionDeniedException("Range must be (0,1]")
    val renderer = RenderScript.create(context)
    val tmpIn = Allocation.createFromBitmap(renderer, this, Allocation.MipmapControl.MIPMAP_NONE, 1)
    val tmpOut = Allocation.createTyped(renderer, tmpIn.type)
    ScriptIntrinsicBlur.create(renderer, Element.U8_4(renderer)).let {
        // The fraction maps linearly onto radius 0..25, so 0.4 gives 10.
        it.setRadius((percentage * 25).toFloat())
        it.setInput(tmpIn)
        it.forEach(tmpOut)
        it.destroy()
    }
    // The output must match the input size and config for copyTo to fill it.
    val bitmap = Bitmap.createBitmap(this.width, this.height, this.config)
    tmpOut.copyTo(bitmap)
    // The allocations and the context are released only after the result has been copied out.
    tmpIn.destroy()
    tmpOut.destroy()
    renderer.destroy()
    return bitmap
}

fun Bitmap.resize(width: Int, height: Int): Bitmap {
    return Bitmap.createScaledBitmap(this, width, height, true)
}

fun Rect.area(): Int = width() * height()

fun RectF.area(): Float = width() * height()

/**
 * Scales about the centre. Half sizes use integer division, so Rect(0,0,10,10) scaled by 1.5 gives
 * a width of 15, half 7, and becomes (-2,-2,12,12). Coordinates may go negative.
 */
fun Rect.scale(xFactor: Number, yFactor: Number = xFactor): Rect {
    val x = centerX()
    val y = centerY()
    var w = (width() * xFactor.toDouble()).roundToInt()
    var h = (height() * yFactor.toDouble()).roundToInt()
    w /= 2
    h /= 2
    val a = x - w
    val b = y - h
    return Rect(a, b, x + w, y + h)
}

/**
 * Truncates toward zero: 10 dp at density 2.75 gives 27 px.
 */
fun Int.dp2px(context: Context): Int = (this * context.resources.displayMetrics.density).toInt()

/**
 * Arithmetic mean of latitudes and longitudes; an empty list returns null.
 */
fun List<LatLng>.center(): LatLng? {
    if (this.isEmpty()) return null
    return LatLng(this.map { it.latitude }.average(), this.map { it.longitude }.average())
}

/**
 * Creates the child directory, with any missing parents, when absent. It throws if the receiver is
 * not a directory, or if the child still isn't one afterwards.
 */
fun File.subDir(dirName: String): File {
    if (!this.isDirectory) throw IOException("$path is not a directory")
    val dir = File(this, dirName)
    if (!dir.exists()) File("$path/$dirName/").mkdirs()
    if (!dir.isDirectory) throw IOException("${dir.path} is not a directory")
    return dir
}

/**
 * A non-file entry or an empty file at that name is deleted and recreated empty; a non-empty file
 * is returned as it is.
 */
fun File.subFile(fileName: String): File {
    if (!this.isDirectory) throw IOException("$path is not a directory")
    val file = File(this, fileName)
    if(file.exists() && !file.isFile ) file.delete()
    if(file.exists() && file.length() == 0L) file.delete()
    if (!file.exists()) file.createNewFile()
    return file
}

/**
 * Any entry already at the destination, in the same parent directory, is deleted first. The
 * destination path is returned.
 */
fun File.rename(newName: String): File {
    val dest = File(this.parentFile, newName)
    if (dest.exists()) dest.delete()
    this.renameTo(dest)
    return dest
}

/**
 * Groups timeouts, IOException and IOError together as I/O failures.
 */
fun Throwable.isIOException(): Boolean = this is TimeoutException || this is java.io.IOException || this is IOError

fun Throwable.isNullPointerException(): Boolean = this is NullPointerException

fun Throwable.isNumberFormatException(): Boolean = this is java.lang.NumberFormatException

fun Throwable.isJsonSyntaxException(): Boolean = this is JsonSyntaxException

fun Location.toLatLng() = LatLng(latitude, longitude)

fun Location.toGeoPoint() = RFGeoPoint(latitude, longitude)

fun Locale.toBCP47() = toLanguageTag()

fun TextInputLayout.wrapBoxColor(
    @ColorInt color: Int,
    @ColorInt focused: Int = color,
    @ColorInt disabled: Int = color,
) {
    // ColorStateList picks the first row matching the view's state, so order matters. A disabled
    // box matches row one; a focused or hovered enabled box takes focused; any other enabled box
    // takes color.
    setBoxStrokeColorStateList(ColorStateList(
        arrayOf(
            intArrayOf(-android.R.attr.state_enabled),
            intArrayOf(android.R.attr.state_hovered, android.R.attr.state_enabled),
            intArrayOf(android.R.attr.state_focused, android.R.attr.state_enabled),
            intArrayOf(android.R.attr.state_enabled)
        ),
        intArrayOf(disabled, focused, focused, color)
    ))
}

/**
 * From API 30 the current window bounds are used; before that, the default display's metrics.
 */
fun AppCompatActivity.displayDimension(): RFSize = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
    this.windowManager.currentWindowMetrics.bounds.let {
        RFSize(it.width(), it.height())
    }
} else {
    // If defaultDisplay is null the metrics keep their zero defaults, giving RFSize(0, 0).
    DisplayMetrics().also {
        @Suppress("DEPRECATION")
        this.windowManager.defaultDisplay?.getMetrics(it)
    }.let {
        RFSize(it.widthPixels, it.heightPixels)
    }
}

/**
 * From API 31 isMock is read; older versions use isFromMockProvider.
 */
fun Location.isMockedLocation(): Boolean = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) this.isMock else this.isFromMockProvider
