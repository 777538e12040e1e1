package com.lantetix.rf.pages.feedback

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import com.lantetix.rf.AppDriver
import com.lantetix.rf.R
import com.lantetix.rf.pages.PagesDriver
import com.lantetix.rf.utils.RFConstant
import org.robolectric.shadows.ShadowLooper
import zendesk.support.Request
import zendesk.support.Support
import java.util.concurrent.TimeUnit

/** A person's way through the feedback pages. */
object FeedbackDriver {

    /**
     * Opens the side menu with its button, taps the entry with this language key and follows the app to the page it
     * opens. The window draws its frames meanwhile, as a screen does, so the drawer slides open and shut.
     */
    fun openFromSideMenu(main: Activity, key: String): Activity {
        main.findViewById<View>(R.id.frag_main_drawer_btn).performClick()
        frames(main, 1000)
        PagesDriver.sideMenuRow(main, RFConstant.LANG.getText(key)).performClick()
        frames(main, 1000)
        return AppDriver.follow(main, 10000)
    }

    /** Lets [millis] of the device's clock pass on the main looper, drawing the window once a frame. */
    fun frames(activity: Activity, millis: Long) {
        val root = activity.window.decorView
        val frame = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        repeat((millis / 16).toInt()) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS)
            root.draw(Canvas(frame))
        }
        ShadowLooper.idleMainLooper()
    }

    /** Lets the app run for [millis] (its background work and main looper), or until [done]. */
    fun settle(millis: Long, done: () -> Boolean = { false }) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end && !done()) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
            Thread.sleep(50)
        }
        ShadowLooper.idleMainLooper()
    }

    /** Types [comment] into the form's comment box, taps Send and waits for the support desk; returns the request it holds. */
    fun send(form: Activity, comment: String): Request {
        val before = Support.requests.size
        fillAndTapSend(form, comment)
        settle(15000) { Support.requests.size > before }
        settle(500)
        return Support.requests.getOrNull(before) ?: throw AssertionError("No request reached the support desk: " + AppDriver.texts(form))
    }

    /** Types [comment] into the form's comment box and taps Send. */
    fun fillAndTapSend(form: Activity, comment: String) {
        PagesDriver.views(form).filterIsInstance<EditText>().first { it.isShown }.setText(comment)
        ShadowLooper.idleMainLooper()
        PagesDriver.tapText(form, RFConstant.LANG.getText("frag_feedback_form_submit"))
    }

    /** Draws a stroke across the middle of the annotation page's canvas with a finger. */
    fun drawAcrossMiddle(page: Activity) {
        val canvas = page.findViewById<View>(R.id.frag_image_post_canvas)
        val y = canvas.height / 2f
        val start = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN to 0.1f, MotionEvent.ACTION_MOVE to 0.5f, MotionEvent.ACTION_MOVE to 0.9f, MotionEvent.ACTION_UP to 0.9f)
            .forEachIndexed { i, (action, x) ->
                canvas.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 20L, action, canvas.width * x, y, 0))
            }
        ShadowLooper.idleMainLooper()
    }

    /** The request's attached images, decoded. */
    fun images(request: Request): List<Bitmap> =
        request.attachments.filter { it.contentType.startsWith("image/") }.map { BitmapFactory.decodeByteArray(it.bytes, 0, it.bytes.size) }

    /** Whether the band of rows around the image's middle holds a red stroke. */
    fun redAcrossMiddle(image: Bitmap): Boolean =
        (image.height / 2 - 15..image.height / 2 + 15).any { y ->
            (0 until image.width).count { x ->
                val pixel = image.getPixel(x, y)
                Color.red(pixel) > 200 && Color.green(pixel) < 80 && Color.blue(pixel) < 80
            } > image.width / 4
        }
}
