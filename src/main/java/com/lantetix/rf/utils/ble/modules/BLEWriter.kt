/*
 * Writes one byte array to a characteristic of a fixed GATT service. The Observable form connects
 * to the device, discovers services after a successful connect, writes, then closes the connection
 * and emits a boolean before completing. connectGatt and close both run on a main-looper handler;
 * connects carry a token so onDestroy can cancel those still pending. The overload taking a
 * BluetoothGatt writes on an open connection and ignores the outcome.
 */
package com.lantetix.rf.utils.ble.modules

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock

import io.reactivex.Observable

import java.util.UUID

class BLEWriter(private val sysLog: (String, Any) -> Unit) {
    companion object {
        const val TAG = "BLEWriter"
    }

    private val handler = Handler(Looper.getMainLooper())
    private val connectToken = Any()

    fun onDestroy() {
        // Drops pending connects queued on the main looper; queued closes still run.
        handler.removeCallbacksAndMessages(connectToken)
    }

    fun write(gatt: BluetoothGatt, data: ByteArray) {
        startWrite(gatt, data)
    }

    /**
     * Emits a single value and completes: true after a successful write callback, false when the
     * write or the connection fails or drops.
     */
    fun write(context: Context, device: BluetoothDevice, data: ByteArray) = Observable.create<Boolean> { emitter ->
        connect(context, device, object : BluetoothGattCallback() {
            override fun onConnectionStateChange(gatt: BluetoothGatt?, status: Int, newState: Int) {
                super.onConnectionStateChange(gatt, status, newState)
                // Any other outcome, including a later drop of the link, closes the handle and
                // reports false.
                if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                    gatt?.discoverServices()
                } else {
                    gatt ?: return
                    disconnect(gatt)
                    emitter.onNext(false)
                    emitter.onComplete()
                }
            }

            override fun onServicesDiscovered(gatt: BluetoothGatt?, status: Int) {
                super.onServicesDiscovered(gatt, status)
                gatt ?: return
                // Returns to await onCharacteristicWrite only when a write was started; failed
                // discovery, a missing service or characteristic, or a rejected write ends with
                // false.
                if (status == BluetoothGatt.GATT_SUCCESS && startWrite(gatt, data)) return
                disconnect(gatt)
                emitter.onNext(false)
                emitter.onComplete()
            }

            override fun onCharacteristicWrite(gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic?, status: Int) {
                super.onCharacteristicWrite(gatt, characteristic, status)
                gatt ?: return
                // Any write callback ends the exchange. True is emitted only for a successful
                // status.
                disconnect(gatt)
                emitter.onNext(status == BluetoothGatt.GATT_SUCCESS)
                emitter.onComplete()
            }
        })
    }

    private fun connect(context: Context, device: BluetoothDevice, callback: BluetoothGattCallback) {
        // Posting at the current uptime runs the connect as soon as the main looper is free,
        // tagged with connectToken so it can be removed first.
        handler.postAtTime({ device.connectGatt(context, false, callback, BluetoothDevice.TRANSPORT_LE) }, connectToken, SystemClock.uptimeMillis())
    }

    @SuppressLint("MissingPermission")
    private fun startWrite(gatt: BluetoothGatt?, data: ByteArray): Boolean {
        // Returns true only if both service and characteristic exist and writeCharacteristic
        // accepts the request.
        gatt?.getService(UUID.fromString("2C22299E-6C85-4268-B25D-029DF577CA3D"))?.let { sv ->
            try {
                sv.getCharacteristic(UUID.fromString("2C22299E-6C85-4268-B25D-029DF577CA3B"))?.let { char ->
                    char.value = data
                    char.writeType = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
                    return gatt.writeCharacteristic(char)
                } ?: sysLog(TAG, "write char found")
            } catch (e: Throwable) {
                // Exceptions from the lookup are logged and the method returns false.
                sysLog(TAG, "unable to find write char")
            }
        }
        return false
    }

    @SuppressLint("MissingPermission")
    private fun disconnect(gatt: BluetoothGatt) {
        // Closing runs on the main looper, after connect calls posted earlier.
        handler.post {
            sysLog(TAG, "connection terminated")
            gatt.close()
        }
    }
}
