package com.lantetix.rf

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.location.LocationServices
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.io.File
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
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.CAMERA,
            Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.USE_FULL_SCREEN_INTENT, Manifest.permission.VIBRATE,
            Manifest.permission.ACCESS_NETWORK_STATE)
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
            val next = shadowOf(app).nextStartedActivity
            if (next != null) {
                current = start(next)
                quietSince = System.currentTimeMillis()
            } else if (System.currentTimeMillis() - quietSince > 8000 && !current.isFinishing) {
                break
            }
            Thread.sleep(50)
        }
        ShadowLooper.idleMainLooper()
        return current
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
