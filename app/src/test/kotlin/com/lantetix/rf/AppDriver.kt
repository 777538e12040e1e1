package com.lantetix.rf

import android.Manifest
import android.app.Activity
import android.app.Service
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.amazonaws.mobile.client.AWSMobileClient
import com.amazonaws.mobile.client.Callback
import com.amazonaws.mobile.client.results.SignUpResult
import com.google.android.gms.location.LocationServices
import com.lantetix.rf.pages.SplashActivity
import com.lantetix.rf.services.providers.RFHttpsProvider
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit
import java.io.FileOutputStream

/**
 * Runs the app as the system would under Robolectric: the launcher activity from the manifest,
 * then each activity the app starts, with the main looper idled while background work runs.
 */
object AppDriver {
    /** A place inside the back-end stand-in's region. */
    const val LATITUDE = 33.7756
    const val LONGITUDE = -84.3963

    fun grantPermissions() {
        grantInstallTimePermissions()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.CAMERA,
            Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.RECORD_AUDIO)
    }

    /** The manifest's permissions that a device grants when the app is installed, without asking. */
    fun grantInstallTimePermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.USE_FULL_SCREEN_INTENT, Manifest.permission.VIBRATE,
            Manifest.permission.ACCESS_NETWORK_STATE)
    }

    /** The system's answer to the permission request the activity made last: the person allows or denies it. */
    fun answerPermissionRequest(activity: Activity, allow: Boolean): List<String> {
        ShadowLooper.idleMainLooper()
        val request = shadowOf(activity).lastRequestedPermission ?: return listOf()
        if (allow) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*request.requestedPermissions)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) {
                if (allow) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
            })
        ShadowLooper.idleMainLooper()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        while (app.peekNextStartedActivity()?.action == PackageManager.ACTION_REQUEST_PERMISSIONS) app.nextStartedActivity
        return request.requestedPermissions.toList()
    }

    /** The device: a front camera, as the app's loading page and camera screens expect. */
    fun addFrontCamera() {
        val manager = RuntimeEnvironment.getApplication().getSystemService(CameraManager::class.java)
        if (manager.cameraIdList.isNotEmpty()) return
        val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT)
        shadowOf(characteristics).set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL,
            CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL)
        shadowOf(manager).addCamera("1", characteristics)
    }

    /** The device's position fix, through the platform location manager and the fused client. */
    fun pushLocation() {
        val app = RuntimeEnvironment.getApplication()
        val manager = app.getSystemService(LocationManager::class.java)
        shadowOf(manager).simulateLocation(location())
        LocationServices.getFusedLocationProviderClient(app).pushLocation(location())
    }

    fun location() = Location("gps").apply {
        latitude = LATITUDE; longitude = LONGITUDE; accuracy = 5f; time = System.currentTimeMillis()
    }

    /** Starts the launcher activity and follows the app until it settles; returns the last activity. */
    fun launch(settleMillis: Long = 20000): Activity {
        val app = RuntimeEnvironment.getApplication()
        addFrontCamera()
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        return follow(start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!), settleMillis)
    }

    /** Idles the app from the given activity, starting each activity it asks for, until it settles. */
    fun follow(from: Activity, settleMillis: Long = 20000): Activity {
        val app = RuntimeEnvironment.getApplication()
        var current = from
        val end = System.currentTimeMillis() + settleMillis
        var quietSince = System.currentTimeMillis()
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            pushLocation()
            runStartedServices()
            val next = shadowOf(app).nextStartedActivity
            // Another app's page (system settings, a browser...) is left to that app.
            if (next != null && next.component?.packageName == app.packageName) {
                current = start(next)
                quietSince = System.currentTimeMillis()
            } else if (System.currentTimeMillis() - quietSince > 8000 && !current.isFinishing) {
                break
            }
            // The device's clock moves on with the wall clock.
            Thread.sleep(50)
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
        }
        ShadowLooper.idleMainLooper()
        return current
    }

    /** Idles the main looper until [done] holds or the time is up; returns whether it holds. */
    fun waitFor(millis: Long = 20000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            if (done()) return true
            Thread.sleep(20)
        }
        ShadowLooper.idleMainLooper()
        return done()
    }

    /** The services the app has started, created and started as the system does; the running ones by class. */
    val services = LinkedHashMap<Class<*>, Service>()

    fun runStartedServices() {
        val app = RuntimeEnvironment.getApplication()
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: break
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Service>
            val service = services.getOrPut(type) { Robolectric.buildService(type, intent).create().get() }
            service.onStartCommand(intent, 0, services.size)
        }
    }

    /** Taps the view with this id, as a person would, while it is shown; returns the taps made. */
    fun tapWhileShown(activity: Activity, id: Int, most: Int = 10): Int {
        var taps = 0
        while (taps < most) {
            val view = activity.findViewById<View>(id)?.takeIf { it.isShown && it.isEnabled } ?: break
            view.performClick()
            taps++
            ShadowLooper.idleMainLooper()
        }
        return taps
    }

    /** A new user's way from the launcher to the sign-in page: the loading flow, then the onboarding pages. */
    fun launchToSignIn(): Activity {
        var screen = launch()
        val end = System.currentTimeMillis() + 60000
        // A busy machine can keep the loading page quiet longer than follow waits: go on while the launcher's page shows.
        while (screen is SplashActivity && !screen.isFinishing && System.currentTimeMillis() < end)
            screen = if (tapWhileShown(screen, R.id.frag_onboarding_btn) > 0) follow(screen) else follow(screen, 2000)
        return screen
    }

    /**
     * An account with this phone number and password in the sign-in service stand-in, made and
     * confirmed as a person does on the sign-up page; returns the user id the back end gives it.
     */
    fun makeAccount(phone: String, password: String): String {
        val userId = RFHttpsProvider.get().getUUID("+1$phone", "").blockingFirst().userId
        val client = AWSMobileClient.getInstance()
        val failure = arrayOfNulls<Exception>(1)
        val callback = object : Callback<SignUpResult> {
            override fun onResult(result: SignUpResult?) {}
            override fun onError(e: Exception?) { failure[0] = e }
        }
        client.signUp(userId, password, mapOf("phone_number" to "+1$phone"), null, callback)
        client.confirmSignUp(userId, client.lastCodeSent(userId) ?: "", callback)
        failure[0]?.let { throw it }
        return userId
    }

    /** Types the phone number and password on the sign-in page and taps Sign in; returns where the app settles. */
    fun signIn(screen: Activity, phone: String, password: String): Activity {
        screen.findViewById<EditText>(R.id.frag_signin_userid_input).setText(phone)
        screen.findViewById<EditText>(R.id.frag_signin_password_input).setText(password)
        screen.findViewById<View>(R.id.frag_signin_sign_in_btn).performClick()
        return follow(screen)
    }

    /** A user with an account, signed in from the app's start; returns the screen the app settles on (the main screen). */
    fun launchSignedIn(phone: String = "4045550100", password: String = "Secret#2024"): Activity {
        val screen = launchToSignIn()
        makeAccount(phone, password)
        return signIn(screen, phone, password)
    }

    private fun start(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    fun fragmentNames(activity: Activity): List<String> =
        (activity as? FragmentActivity)?.supportFragmentManager?.fragments?.map { it.javaClass.simpleName } ?: listOf()

    /** The texts a person sees on the activity's window. */
    fun texts(activity: Activity): List<String> {
        val out = ArrayList<String>()
        fun walk(view: View) {
            if (!view.isShown) return
            if (view is TextView) (view.text?.toString() ?: "").let { if (it.isNotBlank()) out += it }
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(activity.window.decorView)
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let { walk(it) }
        return out
    }

    fun savePng(activity: Activity, file: File) {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
