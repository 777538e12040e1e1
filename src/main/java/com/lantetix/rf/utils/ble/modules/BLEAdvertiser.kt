package com.lantetix.rf.utils.ble.modules

import android.annotation.SuppressLint
import android.bluetooth.BluetoothManager
import android.bluetooth.le.AdvertiseCallback
import android.bluetooth.le.AdvertiseData
import android.bluetooth.le.AdvertiseSettings
import android.os.ParcelUuid
import com.lantetix.rf.utils.ble.BLEPeer

/**
 * Advertises the main service so that scanners find this device. The broadcast rides along as
 * service data in the scan response when it fits there; a larger one is read over GATT instead.
 */
@SuppressLint("MissingPermission")
internal class BLEAdvertiser<T : BLEPeer>(
    private val serializer: (T) -> ByteArray,
    private val sysLog: (String, Any) -> Unit,
    private val manager: BluetoothManager
) {
    companion object {
        // A scan response holds 31 bytes: 2 for the length and type, 16 for the service UUID
        private const val MAX_SERVICE_DATA = 13
    }

    enum class PowerLevel(val txPower: Int) {
        ULTRA_LOW(AdvertiseSettings.ADVERTISE_TX_POWER_ULTRA_LOW),
        LOW(AdvertiseSettings.ADVERTISE_TX_POWER_LOW),
        MEDIUM(AdvertiseSettings.ADVERTISE_TX_POWER_MEDIUM),
        HIGH(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH)
    }

    private val serviceUuid = ParcelUuid.fromString(BLEConstant.MAIN_SERVICE_ID)
    private var powerLevel = PowerLevel.MEDIUM
    private var broadcastInfo: T? = null

    var isAdvertising = false
        private set

    private val callback = object : AdvertiseCallback() {
        override fun onStartSuccess(settingsInEffect: AdvertiseSettings?) {
            super.onStartSuccess(settingsInEffect)
            sysLog("BLEAdvertiser", "advertising started")
        }

        override fun onStartFailure(errorCode: Int) {
            super.onStartFailure(errorCode)
            isAdvertising = false
            sysLog("BLEAdvertiser", "advertising failed $errorCode")
        }
    }

    fun onDestroy() {
        stopAdvertising()
        broadcastInfo = null
    }

    /**
     * @return false when the adapter cannot advertise
     */
    fun startAdvertising(level: PowerLevel, broadcastMsg: T): Boolean {
        val advertiser = manager.adapter.bluetoothLeAdvertiser ?: return false
        if (isAdvertising) advertiser.stopAdvertising(callback)
        powerLevel = level
        broadcastInfo = broadcastMsg

        val settings = AdvertiseSettings.Builder()
            .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_BALANCED)
            .setTxPowerLevel(level.txPower)
            .setConnectable(true)
            .setTimeout(BLEConstant.ADVERTISE_TIMEOUT)
            .build()
        val data = AdvertiseData.Builder()
            .setIncludeDeviceName(false)
            .addServiceUuid(serviceUuid)
            .build()
        val payload = serializer(broadcastMsg)
        val response = AdvertiseData.Builder()
            .setIncludeDeviceName(false)
            .apply { if (payload.size <= MAX_SERVICE_DATA) addServiceData(serviceUuid, payload) }
            .build()

        advertiser.startAdvertising(settings, data, response, callback)
        isAdvertising = true
        return true
    }

    /**
     * Restarts a running advertisement with the new broadcast; otherwise only keeps it.
     */
    fun updateBroadcast(broadcastMsg: T) {
        broadcastInfo = broadcastMsg
        if (isAdvertising) startAdvertising(powerLevel, broadcastMsg)
    }

    fun stopAdvertising() {
        if (!isAdvertising) return
        manager.adapter.bluetoothLeAdvertiser?.stopAdvertising(callback)
        isAdvertising = false
    }
}
