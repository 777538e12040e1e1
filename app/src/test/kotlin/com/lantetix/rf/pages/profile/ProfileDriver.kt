package com.lantetix.rf.pages.profile

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.lantetix.rf.AppDriver
import com.lantetix.rf.R
import com.lantetix.rf.TestBackend
import com.lantetix.rf.utils.RFConstant
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** The profile and vehicle pages as a person reaches them: signed in, then the side menu, taps and typing. */
object ProfileDriver {
    const val PASSWORD = "Secret#2024"
    const val VEHICLE_ID = "V1001"

    /** The user id the back end gave the signed-in user. */
    var userId = ""

    /**
     * Permissions granted, the app installed from the store, an account with this phone number (with a
     * car on the back end unless [withVehicle] is false) and the user's [configSettings] in the back
     * end's profile (with the [profile] fields), signed into from the start; returns the screen the app settles on
     * (the main screen).
     */
    fun launchSignedIn(phone: String, withVehicle: Boolean = true, configSettings: Map<String, Any> = mapOf(),
                       otherCars: Map<String, String> = mapOf(), profile: Map<String, Any> = mapOf()): Activity {
        AppDriver.grantPermissions()
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).setInstallSourceInfo(app.packageName, "com.android.vending", "com.android.vending")
        val screen = AppDriver.launchToSignIn()
        userId = AppDriver.makeAccount(phone, PASSWORD)
        if (withVehicle) {
            TestBackend.server.state.vehicles[VEHICLE_ID] = JsonObject().apply {
                addProperty("vehicle_id", VEHICLE_ID); addProperty("user_id", userId)
                addProperty("vehicle_name", "Blue Sedan"); addProperty("license_plate", "GA_RFT1234")
                addProperty("transponder_id", "TX1234"); addProperty("tvl_status", "1")
            }
        }
        // Further cars by id and name, each with a plate of its id
        otherCars.forEach { (id, name) ->
            TestBackend.server.state.vehicles[id] = JsonObject().apply {
                addProperty("vehicle_id", id); addProperty("user_id", userId)
                addProperty("vehicle_name", name); addProperty("license_plate", "GA_$id"); addProperty("tvl_status", "1")
            }
        }
        val settings = TestBackend.server.state.stored(userId).getAsJsonObject("config_settings")
        configSettings.forEach { (key, value) -> settings.add(key, Gson().toJsonTree(value)) }
        profile.forEach { (key, value) -> TestBackend.server.state.stored(userId).add(key, Gson().toJsonTree(value)) }
        return AppDriver.signIn(screen, phone, PASSWORD)
    }

    /** Idles the app until [until] holds or [millis] pass; returns whether it held. */
    fun waitFor(millis: Long = 15000, until: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            if (until()) return true
            // The device's clock moves on with the wall clock
            Thread.sleep(50)
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
        }
        ShadowLooper.idleMainLooper()
        return until()
    }

    /** The page on top of the activity's router (headless fragments, such as Glide's, are no pages). */
    fun page(activity: Activity): Fragment? =
        (activity as FragmentActivity).supportFragmentManager.fragments.lastOrNull { it.isAdded && !it.isHidden && it.view != null }

    /** Opens the side menu with its button and taps the entry with this label key. */
    fun openFromSideMenu(screen: Activity, labelKey: String) {
        screen.findViewById<View>(R.id.frag_main_drawer_btn).performClick()
        waitFor(1000) { false }
        val menu = screen.findViewById<RecyclerView>(R.id.frag_sidemenu_recycler)
        val label = RFConstant.LANG.getText(labelKey)
        val row = (0 until menu.childCount).map { menu.getChildAt(it) }.first { row -> texts(row).contains(label) }
        row.performClick()
        waitFor(1000) { false }
    }

    /** The visible texts under a view. */
    fun texts(root: View): List<String> {
        val out = ArrayList<String>()
        fun walk(view: View) {
            if (view.visibility != View.VISIBLE) return
            if (view is TextView) view.text?.toString()?.takeIf { it.isNotBlank() }?.let { out += it }
            if (view is EditText) view.hint?.toString()?.takeIf { it.isNotBlank() }?.let { out += it }
            if (view is TextInputLayout) view.hint?.toString()?.takeIf { it.isNotBlank() }?.let { out += it }
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(root)
        return out
    }

    /** The views under [root] that show this text. */
    fun withText(root: View, text: String): View? {
        if (root.visibility != View.VISIBLE) return null
        if (root is TextView && root.text?.toString() == text) return root
        if (root is TextInputLayout && root.hint?.toString() == text) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) withText(root.getChildAt(i), text)?.let { return it }
        return null
    }

    /** Types into the text field whose hint is [hint] (an outlined cell of the page). */
    fun typeInto(root: View, hint: String, text: String) {
        (withText(root, hint) as TextInputLayout).editText!!.setText(text)
        ShadowLooper.idleMainLooper()
    }

    /** The row of the list that shows this text, scrolled to as a person does. */
    fun rowWithText(list: RecyclerView, text: String): View = row(list, text) { withText(it, text) != null }

    /** The row of the list that holds a view with this id, scrolled to as a person does. */
    fun rowWithView(list: RecyclerView, id: Int): View = row(list, "#$id") { it.findViewById<View>(id) != null }

    private fun row(list: RecyclerView, what: String, found: (View) -> Boolean): View {
        for (position in 0 until (list.adapter?.itemCount ?: 0)) {
            list.scrollToPosition(position)
            list.measure(View.MeasureSpec.makeMeasureSpec(list.width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.height, View.MeasureSpec.EXACTLY))
            list.layout(list.left, list.top, list.right, list.bottom)
            ShadowLooper.idleMainLooper()
            (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull(found)?.let { return it }
        }
        throw AssertionError("No row shows '$what': ${(0 until list.childCount).flatMap { texts(list.getChildAt(it)) }}")
    }

    private val started = ArrayList<String>()

    /** The class names of the activities the app has asked for so far. */
    fun startedActivities(): List<String> {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        while (true) started += (app.nextStartedActivity ?: break).component?.className ?: "?"
        return started
    }

    /** The texts of the dialog on screen, or none. */
    fun dialogTexts(): List<String> =
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let { texts(it) } ?: listOf()
}
