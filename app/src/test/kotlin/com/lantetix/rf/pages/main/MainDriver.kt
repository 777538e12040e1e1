package com.lantetix.rf.pages.main

import android.app.Activity
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import com.google.android.gms.location.LocationServices
import android.os.BatteryManager
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.lantetix.rf.AppDriver
import com.lantetix.rf.TestBackend
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** The main screen's way in: the app as installed from the store, a user with a car signed in from the start. */
object MainDriver {
    const val PHONE = "4045550100"
    const val PASSWORD = "Secret#2024"
    const val VEHICLE_ID = "V1001"

    /** The user id the back end gave the signed-in user. */
    var userId = ""

    /** The device knows the app as installed by the Play Store, as on a phone (the side menu asks). */
    fun installFromStore() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).setInstallSourceInfo(app.packageName, "com.android.vending", "com.android.vending")
    }

    /** The device's battery state, a sticky broadcast that is always there on a phone (the trip start reads it). */
    fun batteryPresent() {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100)
            .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING)
            .putExtra(BatteryManager.EXTRA_TEMPERATURE, 250))
    }

    /**
     * Permissions granted, the app installed, an account (with a car on the back end unless
     * [withVehicle] is false; its check status active) and the user's [configSettings] in the
     * back end's profile, then [beforeSignIn], signed into from the start; returns the screen the app settles on.
     */
    fun launchSignedIn(withVehicle: Boolean = true, configSettings: Map<String, Any> = mapOf(), beforeSignIn: () -> Unit = {}): Activity {
        AppDriver.grantPermissions()
        installFromStore()
        batteryPresent()
        val screen = AppDriver.launchToSignIn()
        userId = AppDriver.makeAccount(PHONE, PASSWORD)
        if (withVehicle) {
            TestBackend.server.state.vehicles[VEHICLE_ID] = JsonObject().apply {
                addProperty("vehicle_id", VEHICLE_ID); addProperty("user_id", userId)
                addProperty("vehicle_name", "Blue Sedan"); addProperty("license_plate", "GA_RFT1234")
                addProperty("tvl_status", "1")
            }
        }
        val settings = TestBackend.server.state.stored(userId).getAsJsonObject("config_settings")
        configSettings.forEach { (key, value) -> settings.add(key, Gson().toJsonTree(value)) }
        beforeSignIn()
        return AppDriver.signIn(screen, PHONE, PASSWORD)
    }

    /** Where the device is while [idle] runs; null: AppDriver's place. */
    var position: Location? = null

    /** Moves the device to this place: the fixes [idle] pushes come from there from now on. */
    fun moveTo(latitude: Double, longitude: Double) {
        position = Location("gps").apply { this.latitude = latitude; this.longitude = longitude; accuracy = 5f }
    }

    private fun pushLocation(at: Location) {
        val app = RuntimeEnvironment.getApplication()
        val fix = Location(at).apply { time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos() }
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(fix)
        LocationServices.getFusedLocationProviderClient(app).pushLocation(fix)
    }

    /** Lets the app run for [millis] on its main looper, the device's position fixes coming in, without starting activities. */
    fun idle(millis: Long) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            position?.let { pushLocation(it) } ?: AppDriver.pushLocation()
            AppDriver.runStartedServices()
            Thread.sleep(50)
        }
        ShadowLooper.idleMainLooper()
    }

    /** Taps the button (else any view) showing [text] on the dialog in front, as a person would; false when none shows it. */
    fun tapInDialog(text: String): Boolean {
        fun find(view: View, buttonsOnly: Boolean): View? {
            if (!view.isShown) return null
            if (view is TextView && view.text?.toString() == text && (view is Button || !buttonsOnly)) return view
            if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), buttonsOnly)?.let { return it }
            return null
        }
        val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } ?: return false
        val view = find(dialog.window!!.decorView, true) ?: find(dialog.window!!.decorView, false) ?: return false
        view.performClick()
        ShadowLooper.idleMainLooper()
        return true
    }
}
