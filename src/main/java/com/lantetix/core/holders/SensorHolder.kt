package com.lantetix.core.holders

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager

/**
 * Holds one sensor of the given type and passes its readings to the attached callback.
 * isSupported is false when the device has no such sensor; attach then does nothing.
 */
class SensorHolder(context: Context, sensorType: Int) : SensorEventListener {

    private val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager?
    private val sensor: Sensor? = sensorManager?.getDefaultSensor(sensorType)
    private var callback: ((FloatArray) -> Unit)? = null

    val isSupported: Boolean
        get() = sensor != null

    /**
     * A later attach replaces the callback of an earlier one.
     */
    fun attach(callback: (FloatArray) -> Unit) {
        this.callback = callback
        sensor?.let { sensorManager?.registerListener(this, it, SensorManager.SENSOR_DELAY_NORMAL) }
    }

    fun detach() {
        sensorManager?.unregisterListener(this)
    }

    fun onDestroy() {
        detach()
        callback = null
    }

    override fun onSensorChanged(event: SensorEvent) {
        callback?.invoke(event.values)
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
}
