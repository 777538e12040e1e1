/*
 * Defines the contract for BLE scanning, broadcasting and listener registration, generic in the
 * broadcast message type. The companion factory picks the implementation from device capabilities.
 * With a Bluetooth adapter and the LE system feature it builds an RFNearbyController with the
 * given serializer and deserializer; otherwise it builds a BLEEmptyController. Callers therefore
 * always get a non-null provider, and missing hardware shows up only as false results from the
 * empty one.
 */
package com.lantetix.rf.utils.ble

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.pm.PackageManager
import com.lantetix.core.services.providers.RFLog
import com.lantetix.rf.utils.ble.modules.RFNearbyController

interface BLEProvider<T> {
    companion object {
        fun <V: BLEPeer> initialize(
            context: Context,
            serializer: (V) -> ByteArray,
            deserializer: (ByteArray?) -> V?
        ): BLEProvider<V> {
            val hasAdapter = BluetoothAdapter.getDefaultAdapter() != null
            val hasBluetoothLe = context.packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
            val bleProvider: BLEProvider<V> = if (
                !hasAdapter ||
                !hasBluetoothLe
            ) {
               // The adapter check decides the message, so a device with no adapter reports the
               // adapter error even when LE is also missing.
               RFLog.e("BLEProvider", "initialize", Throwable(if (!hasAdapter) "Bluetooth Adapter do not exist" else "Bluetooth LE not supported"))
               BLEEmptyController()
            } else {
                val ble = RFNearbyController(
                    context,
                    serializer,
                    deserializer
                )

                RFLog.d("BLEProvider", "${ble.javaClass.simpleName} initialized")

                ble
            }
            return bleProvider
        }
    }


    fun attachListener(listener: BLETransmitListener<T>): Boolean
    fun detachListener(listener: BLETransmitListener<T>):Boolean

    fun startScan(): Boolean
    fun stopScan(): Boolean

    fun startBroadcast(broadcastMsg: T):Boolean
    fun updateBroadcast(broadcastMsg: T):Boolean
    fun stopBroadcast(): Boolean

    fun attachDebug(listener: BLEDebugListener): Boolean
    fun detachDebug(): Boolean

    fun onBluetoothSwitch(isEnabled: Boolean)

    fun onDestroy()
}
