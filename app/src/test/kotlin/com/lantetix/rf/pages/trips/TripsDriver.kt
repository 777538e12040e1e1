package com.lantetix.rf.pages.trips

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.TimePicker
import com.lantetix.rf.utils.RFConstant.LANG
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.lantetix.rf.AppDriver
import com.lantetix.rf.R
import com.lantetix.rf.TestBackend
import com.lantetix.rf.pages.main.MainDriver
import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.pages.main.MainFragment
import com.lantetix.rf.pages.main.side.SideMenuFragment
import com.lantetix.rf.pages.main.side.SideMenuPresenter
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import android.os.Looper
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.TimeUnit
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

/** The ways into the trip history, schedule, match and chat pages from the signed-in main screen. */
object TripsDriver {

    /**
     * As [MainDriver.launchSignedIn] (the app installed from the store, a user with a car, signed in
     * from the start), with an account of its own for [phone], so tests of one class can each sign in.
     */
    fun launchSignedIn(phone: String, beforeSignIn: () -> Unit = {}): FragmentActivity {
        AppDriver.grantPermissions()
        MainDriver.installFromStore()
        var screen = AppDriver.launchToSignIn()
        // On a busy machine the loading flow may still be on its way to the sign-in page.
        var waits = 0
        while (screen.findViewById<View>(R.id.frag_signin_userid_input) == null && waits++ < 3) {
            screen = if (AppDriver.tapWhileShown(screen, R.id.frag_onboarding_btn) > 0) AppDriver.follow(screen) else AppDriver.follow(screen, 10000)
        }
        MainDriver.userId = AppDriver.makeAccount(phone, MainDriver.PASSWORD)
        TestBackend.server.state.vehicles["V_$phone"] = JsonObject().apply {
            addProperty("vehicle_id", "V_$phone"); addProperty("user_id", MainDriver.userId)
            addProperty("vehicle_name", "Blue Sedan"); addProperty("license_plate", "GA_RFT1234")
            addProperty("tvl_status", "1")
        }
        beforeSignIn()
        return AppDriver.signIn(screen, phone, MainDriver.PASSWORD) as FragmentActivity
    }

    /**
     * Lets the app run for [millis] as [MainDriver.idle] does, the device's clock moving on with
     * the wall clock, so views are laid out and drawn as on a device.
     */
    fun idle(millis: Long) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            AppDriver.pushLocation()
            AppDriver.runStartedServices()
            Thread.sleep(50)
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
        }
        ShadowLooper.idleMainLooper()
    }

    /** Opens the main screen's side menu and taps the row labelled [label]. */
    fun tapSideMenu(screen: Activity, label: String) {
        screen.findViewById<View>(R.id.frag_main_drawer_btn).performClick()
        idle(500)
        // The drawer slides open as the device's clock moves on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        (screen.findViewById<View>(R.id.frag_main_drawer) as DrawerLayout).openDrawer(GravityCompat.START, false)
        ShadowLooper.idleMainLooper()
        tapText(screen, label)
    }

    /**
     * Opens a page through the side menu's own presenter, as its rows do ([open] calls one of its
     * actions), for the pages that the region's menu rows do not list.
     */
    fun openFromSideMenu(screen: FragmentActivity, open: (SideMenuPresenter) -> Unit) {
        val menu = screen.supportFragmentManager.fragments.first { it is MainFragment }
            .childFragmentManager.fragments.first { it is SideMenuFragment } as SideMenuFragment
        open(SideMenuPresenter(screen as RFActivity, menu))
        idle(1500)
    }

    /** Taps the view with this text in the dialog shown last. */
    fun tapInDialog(text: String) {
        val dialog = ShadowDialog.getLatestDialog()
        val label = findText(dialog.window!!.decorView, text) ?: throw AssertionError("no \"$text\" in the dialog")
        var view: View = label
        while (!view.hasOnClickListeners() && view.parent is View) view = view.parent as View
        view.performClick()
        ShadowLooper.idleMainLooper()
    }

    /** Taps the clickable view holding a text equal to [text], as a person would. */
    fun tapText(screen: Activity, text: String, within: View = screen.window.decorView) {
        val label = findText(within, text) ?: throw AssertionError("no \"$text\" in ${AppDriver.texts(screen)}")
        var view: View = label
        while (!view.hasOnClickListeners() && view.parent is View) view = view.parent as View
        view.performClick()
        ShadowLooper.idleMainLooper()
    }

    fun findText(root: View, text: String): TextView? {
        if (root is TextView && root.text?.toString() == text && root.isShown) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) findText(root.getChildAt(i), text)?.let { return it }
        return null
    }

    /** The fragment the activity shows on top in its main frame. */
    fun top(screen: Activity): Fragment? =
        (screen as FragmentActivity).supportFragmentManager.findFragmentById(R.id.act_base_mainframe)

    /** Times as the back end writes them: UTC with milliseconds (2024-05-01T08:30:00.000Z). */
    private val backEndTime = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSX").withZone(ZoneOffset.UTC)

    /** A trip the back end keeps for the signed-in user, started [daysAgo] days ago, its reward claim granted or not. */
    fun keepTrip(id: String, daysAgo: Long, granted: Boolean) {
        val start = Instant.now().minusSeconds(daysAgo * 86_400)
        TestBackend.server.state.trips[id] = JsonObject().apply {
            addProperty("trip_id", id); addProperty("owner_id", MainDriver.userId)
            addProperty("start_time_from_epoch", start.toEpochMilli()); addProperty("eventstatus", "closed")
            addProperty("end_time", backEndTime.format(start.plusSeconds(1800)))
            addProperty("occupancy", if (granted) 2 else 1); addProperty("is_valid", granted); addProperty("reward_granted", granted)
            addProperty("vehicle_plate", "GA_RFT1234"); addProperty("transponder_id", "TP$id")
            add("route", JsonArray()); add("rider_list", JsonObject())
            add("records", JsonArray().apply {
                add(JsonObject().apply {
                    addProperty("reward_id", "R1"); addProperty("name", "Downtown Connector"); addProperty("offer_id", "O1")
                    addProperty("claim_time", backEndTime.format(start)); addProperty("granted", granted); addProperty("type", 1)
                })
            })
        }
    }

    /** The texts in view [id] of the rows the trip history tab [T] shows (by default their status labels), top to bottom. */
    inline fun <reified T : Fragment> rows(screen: FragmentActivity, id: Int = R.id.tvGranted): List<String> {
        val list = top(screen)!!.childFragmentManager.fragments.filterIsInstance<T>().last().requireView()
            .findViewById<RecyclerView>(R.id.frag_history_recycler)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(id).text.toString() }
    }

    /** Taps the tab labelled [label] in the trip history page's tab bar, as a person does. */
    fun tapTab(screen: Activity, label: String) {
        var view: View = findText(screen.findViewById(R.id.tabLayout), label) ?: throw AssertionError("no tab \"$label\" in ${AppDriver.texts(screen)}")
        while (!view.isClickable && view.parent is View) view = view.parent as View
        view.performClick()
        idle(1500)
    }

    /** A weekly schedule the back end keeps for the signed-in user, from North Ave to Peachtree St at 08:00 on [days]. */
    fun keepSchedule(id: String, name: String, days: List<String>) {
        TestBackend.server.state.schedules[id] = JsonObject().apply {
            addProperty("sched_id", id); addProperty("sched_name", name); addProperty("user_id", MainDriver.userId)
            add("schedule", JsonObject().apply { days.forEach { add(it, JsonArray().apply { add("08:00") }) } })
            addProperty("start_lat", 33.7756); addProperty("start_lng", -84.3963); addProperty("origin_address", "North Ave NW, Atlanta, GA")
            addProperty("end_lat", 33.7840); addProperty("end_lng", -84.3830); addProperty("destination_address", "1100 Peachtree St NE, Atlanta, GA")
            addProperty("available", "1"); addProperty("active", true)
        }
    }

    /** Switches the week day on in the schedule page; the first day asks for the leave time. */
    fun switchOn(screen: FragmentActivity, day: String, hour: Int? = null) {
        val label = findText(screen.window.decorView, LANG.getText(day))!!
        (label.parent as View).findViewById<SwitchCompat>(R.id.cell_label_switch_toggle).performClick()
        ShadowLooper.idleMainLooper()
        if (hour != null) {
            ShadowDialog.getLatestDialog().findViewById<TimePicker>(R.id.dialog_time_picker_time)!!.apply { this.hour = hour; minute = 0 }
            tapInDialog(LANG.getText("frag_schedule_adapter_time_set"))
        }
    }
}
