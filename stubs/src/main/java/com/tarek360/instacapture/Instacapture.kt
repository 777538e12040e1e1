// Stand-in for the Instacapture screenshot library: draws the activity's decor view into a Bitmap (View.draw on a
// Canvas) on the main thread (now when called there) and hands it to the listener; an unlaid-out window (no size) or a
// drawing error goes to onCaptureFailed.
package com.tarek360.instacapture

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Handler
import android.os.Looper
import com.tarek360.instacapture.listener.ScreenCaptureListener

object Instacapture {
    @JvmStatic
    fun capture(activity: Activity, listener: ScreenCaptureListener) {
        val capture = Runnable {
            listener.onCaptureStarted()
            val bitmap = try {
                val view = activity.window.decorView
                check(view.width > 0 && view.height > 0) { "The view has no size: it is not laid out" }
                Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
            } catch (e: Exception) {
                listener.onCaptureFailed(e)
                return@Runnable
            }
            listener.onCaptureComplete(bitmap)
        }
        if (Looper.myLooper() == Looper.getMainLooper()) capture.run() else Handler(Looper.getMainLooper()).post(capture)
    }
}
