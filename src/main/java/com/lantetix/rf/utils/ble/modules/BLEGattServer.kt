/*
 * Hosts a GATT server that exposes one primary service with a readable characteristic and a
 * write-without-response characteristic. startServer opens the server with a lazily built
 * callback, and the service is added only on the first successful connection-state change.
 * stopServer closes the server and clears that flag, so the next session adds the service again.
 * Read requests return the serialized latest message from updateBroadcast, and non-empty writes go
 * to onMessageWrite as raw bytes.
 */
package com.lantetix.rf.utils.ble.modules

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattServer
import android.bluetooth.BluetoothGattServerCallback
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.content.Context
import com.lantetix.rf.utils.ble.BLEPeer
import java.util.UUID

internal class BLEGattServer<T: BLEPeer>(
    private val sysLog: (String, Any) -> Unit,
    private val onMessageWrite: (device: BluetoothDevice, value: ByteArray) -> Unit,
    private val serializer: (T) -> ByteArray
) {
    /**
     * Built on first access, which is the first startServer call that reaches openGattServer, and
     * then reused by every later server.
     */
    private val statusCallback: BluetoothGattServerCallback by lazy {
        initGattServerCallback()
    }

    private var gattServer: BluetoothGattServer? = null
    /**
     * Latest message from updateBroadcast. It is serialized anew on each read request, so a read
     * sees the most recent value, or empty bytes while it is null.
     */
    private var broadcastInfo: T? = null

    private val writeChar = BluetoothGattCharacteristic(
        UUID.fromString(BLEConstant.MSG_CHAR_ID),
        BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
        BluetoothGattCharacteristic.PERMISSION_WRITE
    )
    private val statusChar = BluetoothGattCharacteristic(
        UUID.fromString(BLEConstant.MAIN_CHAR_ID),
        BluetoothGattCharacteristic.PROPERTY_READ,
        BluetoothGattCharacteristic.PERMISSION_READ
    )
    private val mainService = BluetoothGattService(
        UUID.fromString(
            BLEConstant.MAIN_SERVICE_ID
        ), BluetoothGattService.SERVICE_TYPE_PRIMARY
    ).apply {
        addCharacteristic(statusChar)
        addCharacteristic(writeChar)
    }

    /**
     * True once the connection callback has asked to add mainService; only stopServer resets it.
     */
    var isServiceAttached = false
        private set

    fun onDestroy() {
        stopServer()
    }
    fun startServer(context: Context?, manager: BluetoothManager) {
        // Does not reopen while a server exists.
        if (gattServer != null) return
        // Without multiple-advertisement support the server is never opened and gattServer stays
        // null, which makes attachService a no-op.
        if (!manager.adapter.isMultipleAdvertisementSupported) {
            sysLog(javaClass.simpleName, "Multiple Advertisement is not supported")
            return
        }

        sysLog(javaClass.simpleName, "attempt to start gatt server")
        gattServer = manager.openGattServer(context, statusCallback)
    }
    fun stopServer() {
        sysLog(javaClass.simpleName, "attempt to stop gatt server")
        gattServer?.close()
        gattServer = null

        // Clearing the flag lets the next successful connection-state change on a new server add
        // mainService again.
        isServiceAttached = false
    }

    fun attachService(service: BluetoothGattService) {
        if (gattServer == null) return
        sysLog(javaClass.simpleName, "attempt to attach gatt service")
        // addService only reports whether the request was accepted; the outcome arrives later in
        // onServiceAdded.
        val serviceStatus = gattServer!!.addService(service)
        sysLog(javaClass.simpleName, "gatt service add: ${service.uuid} / $serviceStatus")
    }

    fun updateBroadcast(broadcastMsg: T) {
        // Only stores the message; nothing is pushed to connected peers, who see it on their next
        // read.
        broadcastInfo = broadcastMsg
    }

    private fun initGattServerCallback(): BluetoothGattServerCallback {
        return object : BluetoothGattServerCallback() {
            override fun onConnectionStateChange(device: BluetoothDevice, status: Int, newState: Int) {
                super.onConnectionStateChange(device, status, newState)
                // Any successful state change, connect or disconnect, can trigger the one-time
                // attach; failed statuses are ignored.
                if (status != BluetoothGatt.GATT_SUCCESS) return
                if (!isServiceAttached) {
                    sysLog(this@BLEGattServer.javaClass.simpleName, "Attach Service")
                    attachService(mainService)
                    // The flag is set right after the call whatever addService returned, so later
                    // state changes skip re-adding until stopServer clears it.
                    isServiceAttached = true
                }


            }

            override fun onServiceAdded(status: Int, service: BluetoothGattService?) {
                super.onServiceAdded(status, service)
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    sysLog(this@BLEGattServer.javaClass.simpleName, "Service Failed with code $status")
                    return
                }
                sysLog(this@BLEGattServer.javaClass.simpleName, "Service Online")
            }

            override fun onNotificationSent(device: BluetoothDevice, status: Int) {
                super.onNotificationSent(device, status)
                sysLog(this@BLEGattServer.javaClass.simpleName, "onNotificationSent($status)")
            }
            override fun onCharacteristicReadRequest(
                device: BluetoothDevice,
                requestId: Int,
                offset: Int,
                gattChar: BluetoothGattCharacteristic
            ) {
                super.onCharacteristicReadRequest(
                    device,
                    requestId,
                    offset,
                    gattChar
                )
                sysLog(this@BLEGattServer.javaClass.simpleName, "onCharacteristicReadRequest()")
                // gattChar is not inspected, so a read of any characteristic on this server
                // returns this same payload.
                val messageBytes = broadcastInfo?.let { serializer(it) } ?: ByteArray(0)
                // minOf clamps the start for long-read offsets. With a 10-byte payload, offset 4
                // returns bytes 4 to 9, and offset 12 returns an empty array instead of throwing.
                gattServer!!.sendResponse(
                    device,
                    requestId,
                    offset,
                    BluetoothGatt.GATT_SUCCESS,
                    messageBytes.copyOfRange(minOf(offset, messageBytes.size), messageBytes.size)
                )
            }
            override fun onCharacteristicWriteRequest(
                device: BluetoothDevice?,
                requestId: Int,
                gattChar: BluetoothGattCharacteristic?,
                preparedWrite: Boolean,
                responseNeeded: Boolean,
                offset: Int,
                value: ByteArray?
            ) {
                super.onCharacteristicWriteRequest(device, requestId, gattChar, preparedWrite, responseNeeded, offset, value)
                sysLog(this@BLEGattServer.javaClass.simpleName, "onCharacteristicWriteRequest(${value?.size ?: -1})")
                // The success response goes out before the payload is checked, so null or empty
                // writes are still acknowledged.
                if (responseNeeded) gattServer!!.sendResponse(device, requestId, offset, BluetoothGatt.GATT_SUCCESS, null)
                if (value == null || value.isEmpty() || device == null) return

                // Bytes are passed on unparsed and, since gattChar is not checked, whichever
                // characteristic was written.
                onMessageWrite(device, value)
            }
            /**
             * Both descriptor callbacks only log; neither sends a response.
             */
            override fun onDescriptorReadRequest(device: BluetoothDevice, requestId: Int, offset: Int, descriptor: BluetoothGattDescriptor) {
                super.onDescriptorReadRequest(device, requestId, offset, descriptor)
                sysLog(this@BLEGattServer.javaClass.simpleName, "onDescriptorReadRequest()")
            }

            override fun onDescriptorWriteRequest(
                device: BluetoothDevice,
                requestId: Int,
                descriptor: BluetoothGattDescriptor,
                preparedWrite: Boolean,
                responseNeeded: Boolean,
                offset: Int,
                value: ByteArray?
            ) {
                super.onDescriptorWriteRequest(device, requestId, descriptor, preparedWrite, responseNeeded, offset, value)
                sysLog(this@BLEGattServer.javaClass.simpleName, "onDescriptorWriteRequest")
            }
            /**
             * Only logs the classification and does not store the MTU: 251 logs an Android peer,
             * while 185 logs an iOS one.
             */
            override fun onMtuChanged(device: BluetoothDevice, mtu: Int) {
                super.onMtuChanged(device, mtu)
                // Any MTU other than the expected one is taken to mean an iOS peer
                if (mtu == BLEConstant.MTU) {
                    sysLog(this@BLEGattServer.javaClass.simpleName, "Android Device Found")
                }
                else sysLog(this@BLEGattServer.javaClass.simpleName, "iOS Device Found")
            }
        }
    }
}
