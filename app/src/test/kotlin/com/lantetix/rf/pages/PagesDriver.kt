package com.lantetix.rf.pages

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lantetix.rf.AppDriver
import com.lantetix.rf.R
import com.lantetix.rf.utils.RFConstant
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** A person's taps on the pages the side menu opens. */
object PagesDriver {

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

    /** Taps the shown text, or the row holding it, as a person does. */
    fun tapText(activity: Activity, text: String) {
        val label = views(activity).filterIsInstance<TextView>().last { it.text?.toString() == text && it.isShown }
        var view: View = label
        while (!view.isClickable && view.parent is View) view = view.parent as View
        view.performClick()
        ShadowLooper.idleMainLooper()
    }

    /** Opens the main screen's side menu with its button and taps the entry with this language key. */
    fun openSideMenuEntry(main: Activity, key: String): Activity {
        main.findViewById<View>(R.id.frag_main_drawer_btn).performClick()
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        sideMenuRow(main, RFConstant.LANG.getText(key)).performClick()
        return AppDriver.follow(main, 10000)
    }

    /** The side menu's row with this label, the menu scrolled down to it as a person does. */
    fun sideMenuRow(main: Activity, label: String): View {
        val menu = main.findViewById<RecyclerView>(R.id.frag_sidemenu_recycler)
        menu.scrollBy(0, -menu.computeVerticalScrollOffset())
        while (true) {
            (0 until menu.childCount).map { menu.getChildAt(it) }
                .firstOrNull { it.findViewById<TextView>(R.id.cell_sidemenu_label)?.text?.toString() == label }?.let { return it }
            if (!menu.canScrollVertically(1)) throw AssertionError("No side menu entry \"$label\" in " + AppDriver.texts(main))
            menu.scrollBy(0, menu.height / 2)
        }
    }
}
