package com.lantetix.rf.pages.survey

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** A person's taps on the main screen's side menu and the pages it opens. */
object SurveyDriver {

    /** Every view of the activity's window, shown or not. */
    fun views(activity: Activity): List<View> {
        val out = ArrayList<View>()
        fun walk(view: View) {
            out += view
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(activity.window.decorView)
        return out
    }

    /** Taps the shown text, or the clickable view holding it, as a person does. */
    fun tapText(activity: Activity, text: String) {
        val labels = views(activity).filterIsInstance<TextView>()
        var view: View = labels.lastOrNull { it.text?.toString() == text && it.isShown }
            ?: throw AssertionError("\"$text\" not shown among ${labels.map { it.text.toString() to it.isShown }}")
        while (!view.isClickable && view.parent is View) view = view.parent as View
        view.performClick()
        ShadowLooper.idleMainLooper()
    }

    /** Opens the main screen's side menu and taps the entry showing this text. */
    fun openSideMenuEntry(main: Activity, text: String) {
        views(main).filterIsInstance<DrawerLayout>().first().openDrawer(GravityCompat.START, false)
        settle(1000)
        tapText(main, text)
    }

    /** Lets the app run for [millis], the device's clock moving on with the wall clock (layout passes, timers). */
    fun settle(millis: Long) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
            Thread.sleep(50)
        }
        ShadowLooper.idleMainLooper()
    }
}
