package com.lantetix.core.holders

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager

/**
 * Listens to one sensor of the device (e.g. Sensor.TYPE_LIGHT or Sensor.TYPE_GRAVITY) and hands
 * each reading's values to the listener given to attach, until detach.
 */
class SensorHolder(context: Context, sensorType: Int) : SensorEventListener {

    private val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager?
    private val sensor: Sensor? = sensorManager?.getDefaultSensor(sensorType)
    private var listener: ((FloatArray) -> Unit)? = null

    /* false when the device has no such sensor; attach then does nothing */
    val isSupported: Boolean get() = sensor != null

    fun attach(listener: (FloatArray) -> Unit) {
        detach()
        this.listener = listener
        sensor?.let { sensorManager?.registerListener(this, it, SensorManager.SENSOR_DELAY_NORMAL) }
    }

    fun detach() {
        sensorManager?.unregisterListener(this)
        listener = null
    }

    fun onDestroy() = detach()

    override fun onSensorChanged(event: SensorEvent) {
        listener?.invoke(event.values)
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    }
}
