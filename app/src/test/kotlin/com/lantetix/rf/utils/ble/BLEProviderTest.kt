/*
 * Checks the BLE provider on shadowed Bluetooth. With LE and multiple advertisement reported,
 * initialize yields an RFNearbyController. A scan result carrying a serialized Rider in its
 * service data reaches the listener as an equal Rider, and starting a broadcast makes one
 * advertisement request. serialize and deserialize are the codec the provider is given for peers.
 */
package com.lantetix.rf.utils.ble

import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.content.pm.PackageManager
import android.os.ParcelUuid
import com.lantetix.rf.AppTestRunner
import com.lantetix.rf.services.ServiceDriver
import com.lantetix.rf.utils.ble.modules.RFNearbyController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Collections

@RunWith(AppTestRunner::class)
class BLEProviderTest {

    /**
     * A peer payload with the peer and timestamp that BLEPeer requires, plus a seat count.
     */
    data class Rider(override val peer: String, override val timestamp: Long, val seats: Int) : BLEPeer

    /**
     * Fields are joined by |, so Rider("a", 5, 2) becomes a|5|2.
     */
    private val serialize: (Rider) -> ByteArray = { "${it.peer}|${it.timestamp}|${it.seats}".toByteArray() }
    /**
     * Null input, or text that does not split into exactly three fields, gives null; non-numeric
     * numeric fields throw.
     */
    private val deserialize: (ByteArray?) -> Rider? = { bytes ->
        bytes?.toString(Charsets.UTF_8)?.split('|')?.takeIf { it.size == 3 }?.let { Rider(it[0], it[1].toLong(), it[2].toInt()) }
    }

    /** An advertisement of the app's service carrying [payload] as its service data. */
    private fun advertisement(payload: ByteArray): ScanRecord {
        val uuid = ParcelUuid.fromString("2C22299E-6C85-4268-B25D-029DF577CA3D").uuid
        // The UUID's 16 bytes, low half first, each half in little-endian order.
        val uuidBytes = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN)
            .putLong(uuid.leastSignificantBits).putLong(uuid.mostSignificantBits).array()
        // The second length byte counts the byte after it, the 16 UUID bytes and the payload, so a
        // 10-byte payload gives 27.
        val data = byteArrayOf(17, 0x07) + uuidBytes + byteArrayOf((1 + 16 + payload.size).toByte(), 0x21) + uuidBytes + payload
        // parseFromBytes is called by reflection to turn the raw bytes into a ScanRecord.
        return ScanRecord::class.java.getMethod("parseFromBytes", ByteArray::class.java).invoke(null, data) as ScanRecord
    }

    @Test
    fun aNearbyRidersBroadcastIsFoundAndOursIsAdvertised() {
        val app = RuntimeEnvironment.getApplication()
        // LE and multiple advertisement are reported before initialize; the next assertion expects
        // an RFNearbyController.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        val adapter = BluetoothAdapter.getDefaultAdapter()
        shadowOf(adapter).setIsMultipleAdvertisementSupported(true)
        val ble = BLEProvider.initialize(app, serialize, deserialize)
        assertTrue(ble is RFNearbyController)

        val found = Collections.synchronizedList(ArrayList<Rider>())
        ble.attachListener(object : BLETransmitListener<Rider> {
            override fun onDeviceFound(peer: String, broadcast: Rider) { found += broadcast }
            override fun onDeviceUpdate(peer: String, newInfo: Rider) {}
            override fun onDeviceLost(peer: String) {}
        })
        val rider = Rider("rider-7", System.currentTimeMillis(), 2)
        // The result is queued on the shadow scanner before the scan starts.
        shadowOf(adapter.bluetoothLeScanner).addScanResult(
            ScanResult(adapter.getRemoteDevice("00:11:22:33:44:55"), advertisement(serialize(rider)), -48, 0L))
        ble.startScan()
        // Waits up to ten seconds for the found callback.
        assertTrue(ServiceDriver.await(10000) { found.isNotEmpty() })
        assertEquals(rider, found.first())
        ble.stopScan()

        assertTrue(ble.startBroadcast(Rider("me", System.currentTimeMillis(), 3)))
        assertEquals(1, shadowOf(adapter.bluetoothLeAdvertiser).advertisementRequestCount)
        ble.onDestroy()
    }
}
