package com.lantetix.rf.pages.main

import android.app.Activity
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import android.net.ConnectivityManager
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import org.robolectric.shadows.ShadowCameraCharacteristics
import android.net.NetworkCapabilities
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.util.concurrent.TimeUnit
import com.google.android.gms.location.LocationServices
import android.os.BatteryManager
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.JsonObject
import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.view.TextureView
import com.lantetix.core.LanteTix
import com.lantetix.core.camera.CameraActivity
import com.lantetix.core.camera.CameraDriver
import com.lantetix.core.camera.CameraStandIn
import org.robolectric.Robolectric
import com.lantetix.rf.AppDriver
import com.lantetix.rf.R
import com.lantetix.rf.TestBackend
import com.lantetix.rf.pages.AuthActivity
import com.lantetix.rf.utils.RFConstant.LANG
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

    /** The device's front camera, at camera2's LEGACY level of support (the app then drives it through the older camera API). */
    fun legacyFrontCamera() {
        val manager = RuntimeEnvironment.getApplication().getSystemService(CameraManager::class.java)
        val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT)
        shadowOf(characteristics).set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY)
        shadowOf(manager).addCamera("1", characteristics)
    }

    /** The device online over its mobile network, as the connectivity service reports it. */
    fun networkConnected() {
        val manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
        shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, capabilities)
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
        var screen = AppDriver.launchToSignIn()
        // On a busy machine the loading page can outlast the launch's wait: the app is followed on to its sign-in page.
        for (i in 1..6) {
            if (screen.findViewById<View>(R.id.frag_signin_userid_input) != null) break
            screen = AppDriver.follow(screen)
            if (AppDriver.tapWhileShown(screen, R.id.frag_onboarding_btn) > 0) screen = AppDriver.follow(screen)
        }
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
        var main = AppDriver.signIn(screen, PHONE, PASSWORD)
        for (i in 1..6) if (main is AuthActivity) main = AppDriver.follow(main)
        return main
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

    /**
     * Lets the app run for [millis] on its main looper, the device's position fixes coming in, without starting activities;
     * with [clockMoves], the device's clock (its timers and countdowns) moves on with the wall clock.
     */
    fun idle(millis: Long, clockMoves: Boolean = false) {
        val end = System.currentTimeMillis() + millis
        var last = System.currentTimeMillis()
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            position?.let { pushLocation(it) } ?: AppDriver.pushLocation()
            AppDriver.runStartedServices()
            Thread.sleep(50)
            val now = System.currentTimeMillis()
            if (clockMoves) ShadowLooper.idleMainLooper(now - last, TimeUnit.MILLISECONDS)
            last = now
        }
        ShadowLooper.idleMainLooper()
    }

    /**
     * Taps the button (else any view) showing [text] on the dialog in front, as a person would, or with [on], on the dialog
     * showing that text (another may have opened over it); false when none shows it.
     */
    fun tapInDialog(text: String, on: String? = null): Boolean {
        fun find(view: View, buttonsOnly: Boolean): View? {
            if (!view.isShown) return null
            if (view is TextView && view.text?.toString() == text && (view is Button || !buttonsOnly)) return view
            if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), buttonsOnly)?.let { return it }
            return null
        }
        val dialog = (if (on == null) ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
            else ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && on in texts(it.window!!.decorView) }) ?: return false
        val view = find(dialog.window!!.decorView, true) ?: find(dialog.window!!.decorView, false) ?: return false
        view.performClick()
        ShadowLooper.idleMainLooper()
        return true
    }

    /** Idles the app, its clock moving on, until [done] or [seconds] pass; returns [done]'s last answer. */
    fun waitUntil(seconds: Int, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (System.currentTimeMillis() < end) {
            if (done()) return true
            idle(250, true)
        }
        return done()
    }

    /** The texts the dialog in front shows, as a person reads them; with [all], those of every dialog showing. */
    fun dialogTexts(all: Boolean = false): List<String> =
        if (all) ShadowDialog.getShownDialogs().filter { it.isShowing }.flatMap { texts(it.window!!.decorView) }
        else ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let { texts(it) } ?: listOf()

    private fun texts(root: View): List<String> {
        val out = ArrayList<String>()
        fun walk(view: View) {
            if (!view.isShown) return
            if (view is TextView) view.text?.toString()?.takeIf { it.isNotBlank() }?.let { out += it }
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(root)
        return out
    }

    /** Drives the device in a straight line from where it is to this place, [stepMeters] a step, its fixes coming in on the way. */
    fun driveTo(latitude: Double, longitude: Double, stepMeters: Float = 40f, millisPerStep: Long = 200) {
        val from = position ?: AppDriver.location()
        val meters = FloatArray(1).also { Location.distanceBetween(from.latitude, from.longitude, latitude, longitude, it) }[0]
        val steps = maxOf(1, (meters / stepMeters).toInt())
        for (i in 1..steps) {
            moveTo(from.latitude + (latitude - from.latitude) * i / steps, from.longitude + (longitude - from.longitude) * i / steps)
            idle(millisPerStep, true)
        }
    }

    /** A trip started from the main screen as a person starts one: the main action, the occupancy confirmed, the ready prompt answered. */
    fun startTrip(screen: Activity) {
        screen.findViewById<View>(R.id.frag_main_action).performClick()
        idle(2000, true)
        check(tapInDialog(LANG.getText("start_trip_occupancy_confirmation_yes"))) { "no occupancy prompt: ${dialogTexts()}" }
        check(waitUntil(30) { LanteTix.get().isTripExist() }) { "no trip started" }
        waitUntil(10) { tapInDialog(LANG.getText("frag_main_ready_carpool_confirmation_yes")) }
    }

    /** A trip ended from the main screen outside any reward, as a person ends one: the main action, the no-reward warning confirmed. */
    fun endTrip(screen: Activity) {
        screen.findViewById<View>(R.id.frag_main_action).performClick()
        idle(2000)
        check(tapInDialog(LANG.getText("cancel_trip_no_reward_alert_yes_button"))) { "no no-reward warning: ${dialogTexts()}" }
        idle(6000)
    }

    /** The I-85 reward of the back end's seed: a road north through its start area and its trigger area. */
    const val ROAD_LONGITUDE = -84.384
    const val IN_START_AREA = 33.776
    const val TRIGGER_SOUTH = 33.795
    const val TRIGGER_NORTH = 33.805

    /**
     * A trip started in the reward's start area, driven north through its trigger area (the reward claimed and granted on
     * the way) and on past its exit distance, then stopped there; returns the trip's id on the back end.
     */
    fun tripWithGrantedRewardPastTheZone(screen: Activity): String {
        driveTo(IN_START_AREA, ROAD_LONGITUDE)
        idle(3000, true)
        startTrip(screen)
        val tripId = TestBackend.server.state.trips.keys.last()
        driveTo(TRIGGER_SOUTH - 0.0005, ROAD_LONGITUDE)
        driveTo(TRIGGER_NORTH - 0.0005, ROAD_LONGITUDE, 30f)
        check(waitUntil(20) { TestBackend.server.state.trips[tripId]?.get("reward_granted")?.asBoolean == true }) { "reward not granted" }
        driveTo(TRIGGER_NORTH + 0.004, ROAD_LONGITUDE)
        idle(2000, true)
        return tripId
    }

    /**
     * The camera screen the app opened last, run as the device runs it with [scene] before the front camera (the test
     * class installs CameraDriver's shadows), until it gives its result and closes.
     */
    fun runCamera(scene: Bitmap, seconds: Int = 60) {
        val app = RuntimeEnvironment.getApplication()
        var intent: Intent? = null
        while (true) {
            val next = shadowOf(app).nextStartedActivity ?: break
            if (next.component?.className == CameraActivity::class.java.name) intent = next
        }
        CameraDriver.scene = scene
        CameraStandIn.current = null
        // The camera screen reads its display from its own context, as on a device.
        System.setProperty("robolectric.createActivityContexts", "true")
        val controller = try { Robolectric.buildActivity(CameraActivity::class.java, checkNotNull(intent) { "camera not opened" }).setup() }
            finally { System.clearProperty("robolectric.createActivityContexts") }
        val camera = controller.get()
        if (CameraStandIn.current == null) camera.findViewById<TextureView>(com.lantetix.core.R.id.act_camera_preview_texture).let {
            it.surfaceTextureListener?.onSurfaceTextureAvailable(SurfaceTexture(0), it.width, it.height)
        }
        val end = System.currentTimeMillis() + seconds * 1000L
        while (System.currentTimeMillis() < end && !camera.isFinishing) {
            CameraStandIn.current?.deliver()
            ShadowLooper.idleMainLooper()
            Thread.sleep(30)
        }
        check(camera.isFinishing) { "camera still open" }
        controller.pause().stop().destroy()
        idle(500, true)
    }
}
