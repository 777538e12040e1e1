package com.lantetix.rf.services.holders

import android.annotation.SuppressLint
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Intent

/**
 * The state of the Bluetooth adapter. Both calls answer null when the device has no adapter.
 */
@SuppressLint("MissingPermission")
object RFBluetoothHolder {

    /**
     * @return whether the adapter is on, or null without an adapter
     */
    fun isOpened(): Boolean? = BluetoothAdapter.getDefaultAdapter()?.isEnabled

    /**
     * Asks the user to turn the adapter on when it is off.
     *
     * @return true when the adapter is on already, false when the request was shown, null without
     * an adapter or an activity
     */
    fun requestOpen(activity: Activity?): Boolean? {
        val adapter = BluetoothAdapter.getDefaultAdapter() ?: return null
        if (adapter.isEnabled) return true
        activity ?: return null
        activity.startActivity(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE))
        return false
    }
}
