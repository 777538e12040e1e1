package com.lantetix.rf.services.holders

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.lantetix.rf.apis.abstracts.RFActivity
import java.lang.ref.WeakReference
import kotlin.math.sqrt

/**
 * Listens to the accelerometer while the activity is resumed and calls its onPhoneShake when the
 * phone is shaken. It follows the activity's lifecycle by itself, so creating it is enough.
 */
class ShakeHolder(activity: RFActivity) : SensorEventListener, DefaultLifecycleObserver {

    companion object {
        // A shake is an acceleration above this many g
        private const val SHAKE_THRESHOLD_G = 2.7f
        // Shakes closer together than this count once
        private const val SHAKE_INTERVAL_MS = 1000L
    }

    private val activityWeak = WeakReference(activity)
    private val sensorManager = activity.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
    private var lastShake = 0L

    init {
        activity.lifecycle.addObserver(this)
    }

    override fun onResume(owner: LifecycleOwner) {
        val accelerometer = sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) ?: return
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI)
    }

    override fun onPause(owner: LifecycleOwner) {
        sensorManager?.unregisterListener(this)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        owner.lifecycle.removeObserver(this)
    }

    override fun onSensorChanged(event: SensorEvent) {
        val x = event.values[0] / SensorManager.GRAVITY_EARTH
        val y = event.values[1] / SensorManager.GRAVITY_EARTH
        val z = event.values[2] / SensorManager.GRAVITY_EARTH
        if (sqrt(x * x + y * y + z * z) < SHAKE_THRESHOLD_G) return
        val now = System.currentTimeMillis()
        if (now - lastShake < SHAKE_INTERVAL_MS) return
        lastShake = now
        activityWeak.get()?.onPhoneShake()
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    }
}
