/*
 * Runs short BLE scans filtered on one fixed service UUID and returns the devices seen, strongest
 * signal first. scanForResult waits until 15 seconds have passed since the previous start, scans
 * in low-latency mode for 2 seconds, then stops and emits the sorted list once. Scan callbacks
 * write into a shared set from other threads, so each access to it is synchronized on the set
 * itself.
 */
package com.lantetix.rf.utils.ble.modules

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.os.ParcelUuid

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

@SuppressLint("MissingPermission")
class BLEScanner(private val sysLog: (String, Any) -> Unit, manager: BluetoothManager) {
    /**
     * Each start and stop call looks up the LE scanner again and does nothing if it is null.
     */
    private val adapter = manager.adapter

    /**
     * Results compare equal by device alone, so the set holds one entry per device.
     */
    private val resultCache = hashSetOf<Result>()

    private val callbackUpper = initCallbackUpper()
    private val callbackLower by lazy { initCallbackLower() }
    /**
     * Wall-clock start time of the latest scan in milliseconds; 0 means no scan has started yet.
     */
    private var lastScan = 0L

    var isScanning = false
        private set

    fun onDestroy() {
        if (!isScanning) return

        adapter.bluetoothLeScanner?.stopScan(callbackUpper)
        synchronized(resultCache) { resultCache.clear() }
    }

    fun scanForResult(): Observable<List<Result>> {
        // A call while a scan is still running fails at once instead of queueing. The flag is
        // cleared when the scan completes, fails or is disposed.
        if (isScanning) return Observable.error(Throwable("Scan Too Frequently"))

        isScanning = true
        // Drops results from the previous scan so the list holds only this scan's devices.
        synchronized(resultCache) { resultCache.clear() }

        // Keep at least 15 seconds between the starts of two scans
        val now = System.currentTimeMillis()
        // Worked example: lastScan = 100000 and now = 106000 gives 15000 + 100000 - 106000 = 9000
        // ms of waiting. The first scan ever starts immediately. lastScan records the actual
        // start time, not the request time.
        val delay = if (lastScan == 0L) 0L else 15000L + lastScan - now

        // A delay of zero or less emits at once; otherwise the timer waits on the io scheduler.
        return (if (delay <= 0L) Observable.just(0L) else Observable.timer(delay, TimeUnit.MILLISECONDS, Schedulers.io()))
            .observeOn(Schedulers.io())
            .map {
                lastScan = System.currentTimeMillis()
                val filter = mutableListOf<ScanFilter>()
                filter.add(ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString("2C22299E-6C85-4268-B25D-029DF577CA3D")).build())
                adapter.bluetoothLeScanner?.startScan(
                        filter,
                        ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(),
                        callbackUpper
                )
                true
            }
            .delay(2000L, TimeUnit.MILLISECONDS)
            .map {
                adapter.bluetoothLeScanner?.stopScan(callbackUpper)

                // The sort runs inside the lock so late callbacks cannot change the set mid-sort;
                // RSSI values -70, -45, -90 come out as -45, -70, -90.
                val v = synchronized(resultCache) { resultCache.sortedByDescending { it.rssi } }
                isScanning = false
                return@map v
            }
            .doOnDispose { adapter.bluetoothLeScanner?.stopScan(callbackUpper) }
            .doFinally { isScanning = false }
    }

    private fun initCallbackUpper(): ScanCallback = object : ScanCallback() {
        override fun onScanFailed(errorCode: Int) {
            super.onScanFailed(errorCode)
            // The name is only used in the log line; any other code logs as UNKNOWN.
            val msg = when (errorCode) {
                SCAN_FAILED_ALREADY_STARTED -> "SCAN_FAILED_ALREADY_STARTED"
                SCAN_FAILED_APPLICATION_REGISTRATION_FAILED -> "SCAN_FAILED_APPLICATION_REGISTRATION_FAILED"
                SCAN_FAILED_FEATURE_UNSUPPORTED -> "SCAN_FAILED_FEATURE_UNSUPPORTED"
                SCAN_FAILED_INTERNAL_ERROR -> "SCAN_FAILED_INTERNAL_ERROR"
                else -> "UNKNOWN"
            }
            sysLog("BLEScanner", "on scan failed $msg")
        }

        override fun onScanResult(callbackType: Int, result: ScanResult?) {
            super.onScanResult(callbackType, result)
            result ?: return
            onDeviceFound(result)
        }
    }

    private fun initCallbackLower() = BluetoothAdapter.LeScanCallback { device, rssi, _ ->
        onDeviceFound(device, rssi)
    }

    private fun onDeviceFound(device: BluetoothDevice, rssi: Int) {
        // HashSet.add keeps an existing entry for the same device, so a later RSSI does not
        // replace it.
        synchronized(resultCache) { resultCache.add(Result(device, rssi)) }
    }

    private fun onDeviceFound(scanResult: ScanResult) {
        val device = scanResult.device
        val rssi = scanResult.rssi
        // Service data under the filter's UUID; null when the record or that entry is absent.
        val info = scanResult.scanRecord?.getServiceData(ParcelUuid.fromString("2C22299E-6C85-4268-B25D-029DF577CA3D"))
        val res = Result(device, rssi, info)
        synchronized(resultCache) { if (scanResult.device != null && !resultCache.contains(res)) resultCache.add(res) }
    }

    data class Result(val device: BluetoothDevice, val rssi: Int, val info: ByteArray? = null) {
        /**
         * Hashing and equality use only device, so differing rssi or info never make two entries
         * distinct.
         */
        override fun hashCode(): Int {
            return device.hashCode()
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as Result

            if (device != other.device) return false

            return true
        }
    }
}
