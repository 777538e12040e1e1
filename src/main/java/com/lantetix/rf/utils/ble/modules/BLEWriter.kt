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

import io.reactivex.Observable

import java.util.UUID

class BLEWriter(private val sysLog: (String, Any) -> Unit) {
    companion object {
        const val TAG = "BLEWriter"
    }

    private val handler = Handler(Looper.getMainLooper())

    fun onDestroy() {
        // Drops every queued post on the main looper, including pending connects and closes.
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * No connect or disconnect happens here. The caller owns the connection, and services must
     * already be discovered.
     */
    fun write(gatt: BluetoothGatt, data: ByteArray) {
        startWrite(gatt, data)
    }

    /**
     * Emits a single value and completes: true after a write callback, false when the connection
     * fails or drops.
     */
    fun write(context: Context, device: BluetoothDevice, data: ByteArray) = Observable.create<Boolean> { emitter ->
        connect(context, device, object : BluetoothGattCallback() {
            override fun onConnectionStateChange(gatt: BluetoothGatt?, status: Int, newState: Int) {
                super.onConnectionStateChange(gatt, status, newState)
                // Only a successful connect goes on to service discovery. Any other state change
                // closes the connection and reports false.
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
                startWrite(gatt, data)
            }

            override fun onCharacteristicWrite(gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic?, status: Int) {
                super.onCharacteristicWrite(gatt, characteristic, status)
                gatt ?: return
                // Any write callback ends the exchange. The status is not inspected before true is
                // emitted.
                disconnect(gatt)
                emitter.onNext(true)
                emitter.onComplete()
            }
        })
    }

    private fun connect(context: Context, device: BluetoothDevice, callback: BluetoothGattCallback) {
        // autoConnect false makes a direct attempt. TRANSPORT_LE forces an LE link on dual-mode
        // devices.
        handler.post { device.connectGatt(context, false, callback, BluetoothDevice.TRANSPORT_LE) }
    }

    @SuppressLint("MissingPermission")
    private fun startWrite(gatt: BluetoothGatt?, data: ByteArray) {
        gatt?.getService(UUID.fromString("2C22299E-6C85-4268-B25D-029DF577CA3D"))?.let { sv ->
            try {
                sv.getCharacteristic(UUID.fromString("2C22299E-6C85-4268-B25D-029DF577CA3B"))?.let { char ->
                    char.value = data
                    // With this write type, the peripheral sends no acknowledgement of the write.
                    char.writeType = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
                    gatt.writeCharacteristic(char)
                } ?: sysLog(TAG, "write char found")
            } catch (e: Throwable) {
                sysLog(TAG, "unable to find write char")
            }
        }
    }

    @SuppressLint("MissingPermission")
    private fun disconnect(gatt: BluetoothGatt) {
        // Close is posted to the same main looper as connect, so it runs after any earlier post.
        handler.post {
            sysLog(TAG, "connection terminated")
            gatt.close()
        }
    }
}
