/*
 * Runs a BLE peer exchange: it advertises and serves this device's own message, and it scans for
 * nearby peers to collect theirs. Each scan round sends results that already carry data straight
 * to onDeviceUpdate. Devices that are not yet known go into connectQueue and are visited one at a
 * time through a chain of GATT client callbacks: connect, MTU, service discovery, read or notify,
 * write our own message, disconnect. disconnect moves on to the next queued device or starts a new
 * scan. Peer state lives in three concurrent maps, and evaluateTimestamp removes peers that have
 * been silent too long.
 */
package com.lantetix.rf.utils.ble.modules

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.os.Handler

import androidx.core.content.ContextCompat

import com.lantetix.rf.utils.ble.BLEDebugListener
import com.lantetix.rf.utils.ble.BLEPeer
import com.lantetix.rf.utils.ble.BLEProvider
import com.lantetix.rf.utils.ble.BLETransmitListener

import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.lang.ref.WeakReference
import java.util.Arrays
import java.util.Collections
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

/**
 * serializer turns a message into the bytes that are advertised and written to peers, and
 * deserializer turns received bytes back into a message. The controller also passes itself to
 * connectGatt as the client callback, so each connection's callbacks land in the overrides below.
 */
class RFNearbyController<T : BLEPeer>(
    serviceContext: Context,
    private val serializer: (T) -> ByteArray,
    private val deserializer: (ByteArray?) -> T?
) : BluetoothGattCallback(), BLEProvider<T> {

    companion object {
        private const val TAG = "RFNearbyController"
    }

    /**
     * The context is held weakly, so context can return null once the owning service is gone;
     * connectGatt and startServer then receive null.
     */
    private val contextWeak: WeakReference<Context> = WeakReference(serviceContext)
    private val context: Context? get() = contextWeak.get()
    /**
     * Posts to the main looper; connect attempts and gatt.close run there rather than on the
     * binder or scan threads.
     */
    private val handler: Handler = Handler(serviceContext.mainLooper)

    // function
    private var debugListener: BLEDebugListener? = null
    private var transmitListener: BLETransmitListener<T>? = null

    // data
    private val deviceXpeer: ConcurrentHashMap<BluetoothDevice, String> = ConcurrentHashMap()
    /**
     * The last message per peer, compared in onDeviceUpdate to decide between found, updated or
     * unchanged.
     */
    private val peerXmsg: ConcurrentHashMap<String, T> = ConcurrentHashMap()
    /**
     * Last-seen time per peer in milliseconds; evaluateTimestamp expires entries older than 40 s.
     */
    private val peerXtimestamp: ConcurrentHashMap<String, Long> = ConcurrentHashMap()
    /**
     * The head of the queue is the device currently being connected, and disconnect removes it;
     * compound operations are wrapped in synchronized because the list is only safe per call.
     */
    private val connectQueue: MutableList<BluetoothDevice> = Collections.synchronizedList(ArrayList(15))
    /**
     * Our own message, written to every visited peer in postRead; while it is null the write is
     * skipped and the connection is dropped.
     */
    private var broadcastInfo: T? = null

    // controlling
    private var isActiveScan: Boolean = false
    private val isAdvertisingSupported: Boolean
    private val advertiser: BLEAdvertiser<T>
    private val scanner: BLEScanner
    private val gattServer: BLEGattServer<T>

    init {
        val btManager = ContextCompat.getSystemService(serviceContext, BluetoothManager::class.java)!!
        // Only asks the adapter to turn on; the code goes on without waiting for it to be enabled.
        if (!btManager.adapter.isEnabled) {
            btManager.adapter.enable()
        }

        isAdvertisingSupported = btManager.adapter.isMultipleAdvertisementSupported
        advertiser = BLEAdvertiser(serializer, ::sysLog, btManager)
        scanner = BLEScanner(::sysLog, btManager)
        gattServer = BLEGattServer(::sysLog, ::onDeviceUpdate, serializer)
        // The GATT server starts at construction, so peers can read from it before startBroadcast
        // is called.
        gattServer.startServer(context, btManager)
    }

    override fun onDestroy() {
        // Clearing the flag first makes any callbacks still in flight disconnect instead of
        // continuing.
        isActiveScan = false
        synchronized(connectQueue) {
            connectQueue.clear()
        }
        advertiser.onDestroy()
        scanner.onDestroy()
        gattServer.onDestroy()
        broadcastInfo = null
        deviceXpeer.clear()
        peerXmsg.clear()
        peerXtimestamp.clear()
        isActiveScan = false
    }

    override fun attachDebug(listener: BLEDebugListener): Boolean {
        // Attaching works only when no debug listener is present; a second caller gets false and
        // the first listener stays.
        return if (debugListener == null) {
            debugListener = listener
            true
        } else {
            false
        }
    }

    override fun attachListener(listener: BLETransmitListener<T>): Boolean {
        return if (transmitListener == null) {
            transmitListener = listener
            true
        } else {
            false
        }
    }

    override fun detachDebug(): Boolean {
        return if (debugListener != null) {
            debugListener = null
            true
        } else {
            false
        }
    }

    override fun detachListener(listener: BLETransmitListener<T>): Boolean {
        // Clears whatever listener is attached, whichever one is passed in; it returns false only
        // when none was attached.
        return if (transmitListener != null) {
            transmitListener = null
            true
        } else {
            false
        }
    }

    override fun startBroadcast(broadcastMsg: T): Boolean {
        // Opens the GATT server again after stopBroadcast; while it is open this does nothing.
        context?.let { ctx -> ContextCompat.getSystemService(ctx, BluetoothManager::class.java)?.let { gattServer.startServer(ctx, it) } }
        // Stores the message before advertising so the GATT server and broadcastInfo already hold
        // it when advertising begins.
        updateBroadcast(broadcastMsg)
        return advertiser.startAdvertising(BLEAdvertiser.PowerLevel.MEDIUM, broadcastMsg)
    }

    override fun updateBroadcast(broadcastMsg: T): Boolean {
        broadcastInfo = broadcastMsg
        gattServer.updateBroadcast(broadcastMsg)
        advertiser.updateBroadcast(broadcastMsg)
        return true
    }

    override fun stopBroadcast(): Boolean {
        // broadcastInfo is left in place, so an active scan still writes our message to the peers
        // it visits.
        gattServer.stopServer()
        advertiser.stopAdvertising()
        return true
    }

    override fun onBluetoothSwitch(isEnabled: Boolean) {
        // Only the disabled case is handled; turning Bluetooth back on does not restart scanning
        // or advertising.
        if (!isEnabled) {
            isActiveScan = false
            advertiser.stopAdvertising()
        }
    }

    override fun startScan(): Boolean {
        // The flag must be set before doScan, which returns at once while it is false; from here
        // the loop runs itself until offScan.
        isActiveScan = true
        doScan()
        return true
    }

    override fun stopScan(): Boolean {
        offScan()
        return true
    }

    /**
     * Runs one scan round on the io scheduler and maps the results to a single flag: true when
     * there is nothing to connect to. After 500 ms onNext either scans again or starts connecting
     * to the queue head.
     */
    private fun doScan() {
        if (!isActiveScan) {
            return
        }
        sysLog(TAG, "Scheduled a scan")
        scanner.scanForResult()
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .map {
                // connection
                val connectingList = it.filter { result -> result.info != null }
                connectingList.forEach { result ->
                    sysLog(TAG, "Without Connection")
                    onDeviceUpdate(result.device, result.info)
                }

                // nonConnection equivalents
                val deviceSet = deviceXpeer.keys.toHashSet()
                val nonConnectingList = it.filter { res -> res.info == null }
                    .filter { res ->
                        if (deviceSet.contains(res.device)) {
                            val peer = deviceXpeer[res.device]
                            if (peer != null) {
                                sysLog(TAG, "Known peer($peer) found")
                                peerXtimestamp[peer!!] = System.currentTimeMillis()
                            }
                        }
                        !deviceSet.contains(res.device)
                    }

                if (nonConnectingList.isNotEmpty()) {
                    synchronized(connectQueue) {
                        sysLog(TAG, "${nonConnectingList.size} unknown device(s) nearby")
                        // Unknown devices are appended in scan order; the chain that starts in
                        // onNext visits them from the head.
                        connectQueue.addAll(nonConnectingList.map { it.device })
                    }
                } else {
                    sysLog(TAG, "No unknown device nearby")
                }
                return@map (nonConnectingList.isEmpty())
            }
            .delay(500, TimeUnit.MILLISECONDS)
            .subscribe(object : Observer<Boolean> {
                private var d: Disposable? = null

                override fun onComplete() {
                    if (d != null && !d!!.isDisposed) {
                        d?.dispose()
                    }
                }

                override fun onSubscribe(d: Disposable) {
                    this.d = d
                }

                // An empty round expires stale peers and scans again. Otherwise the queue head is
                // connected, and the loop continues from disconnect once that connection's chain
                // ends.
                override fun onNext(isListEmpty: Boolean) {
                    if (isListEmpty) {
                        evaluateTimestamp()
                        doScan()
                    } else {
                        val next = synchronized(connectQueue) { connectQueue.firstOrNull() }
                        if (next != null) {
                            connect(next)
                        } else {
                            doScan()
                        }
                    }
                }

                override fun onError(e: Throwable) {
                    debugListener?.onThrowable("Scan On Error", e)
                }
            })
    }

    private fun offScan() {
        isActiveScan = false
    }

    /**
     * Bytes that cannot be decoded are ignored. Example: the first message from peer A raises
     * onDeviceFound; an equal message later raises nothing; a different one raises onDeviceUpdate.
     * The stored timestamp comes from the message itself, not from the local clock.
     */
    private fun onDeviceUpdate(device: BluetoothDevice, info: ByteArray?) {
        val peer = deserializer.invoke(info)
        if (peer != null) {
            val peerId = peer.peer
            val last = peerXmsg[peerId]

            if (last == null) {
                sysLog(TAG, "Peer($peerId) found")
                transmitListener?.onDeviceFound(peerId, peer)
            }

            if (last != null && last != peer) {
                sysLog(TAG, "Peer($peerId) found - on exist device")
                transmitListener?.onDeviceUpdate(peerId, peer)
            }

            deviceXpeer[device] = peerId
            peerXmsg[peerId] = peer
            peerXtimestamp[peerId] = peer.timestamp
        }
    }

    private fun connect(device: BluetoothDevice) {
        // Waits 50 ms on the main handler, then connects with autoConnect off over LE transport,
        // with this controller as the callback.
        handler.postDelayed({
            sysLog(TAG, "start connect gatt")
            device.connectGatt(
                context, false,
                this@RFNearbyController,
                BluetoothDevice.TRANSPORT_LE
            )
        }, 50)
    }

    override fun onConnectionStateChange(gatt: BluetoothGatt?, status: Int, connectionStates: Int) {
        super.onConnectionStateChange(gatt, status, connectionStates)
        // The same guard starts every client callback: once scanning stops, the connection is
        // closed and the queue is cleared in disconnect.
        if (!isActiveScan) {
            disconnect(gatt, false)
            return
        }
        // Turns the value into a name for the log only.
        val mStatus = when (status) {
            BluetoothProfile.STATE_DISCONNECTED -> "DISCONNECTED"
            BluetoothProfile.STATE_CONNECTING -> "CONNECTING"
            BluetoothProfile.STATE_CONNECTED -> "CONNECTED"
            BluetoothProfile.STATE_DISCONNECTING -> "DISCONNECTING"
            else -> status.toString()
        }
        sysLog(TAG, "Connect Change to: $mStatus")

        // Values from 0 to 3 pass; any other value drops the connection and moves the queue on.
        when (status) {
            // handle flag stage
            BluetoothProfile.STATE_DISCONNECTED,
            BluetoothProfile.STATE_CONNECTING,
            BluetoothProfile.STATE_CONNECTED,
            BluetoothProfile.STATE_DISCONNECTING -> {
                // pass
            }
            else -> {
                sysLog(TAG, "Connection Unknown Status : $status")
                disconnect(gatt, false)
                return
            }
        }

        when (connectionStates) {
            BluetoothProfile.STATE_CONNECTED -> {
                sysLog(TAG, "STEP 0: Request MTU")
                // Asks for an MTU of 251; the next step continues in onMtuChanged.
                gatt?.requestMtu(251)
            }
            BluetoothProfile.STATE_DISCONNECTED -> {
                // A dropped link goes through disconnect too, so the queue still moves on.
                disconnect(gatt, false)
            }
            else -> {
                // pass
            }
        }
    }

    override fun onMtuChanged(gatt: BluetoothGatt?, mtu: Int, status: Int) {
        super.onMtuChanged(gatt, mtu, status)
        if (!isActiveScan) {
            disconnect(gatt, false)
            return
        }
        // Goes on to discovery whatever MTU was granted or whatever status came back.
        sysLog(TAG, "  MTU Changed to $mtu")
        sysLog(TAG, "STEP 1: Discovery Service")
        gatt?.discoverServices()
    }

    override fun onServicesDiscovered(gatt: BluetoothGatt?, status: Int) {
        super.onServicesDiscovered(gatt, status)
        if (!isActiveScan) {
            disconnect(gatt, false)
            return
        }
        sysLog(TAG, "STEP 2: Get Gatt Service")
        // A missing service or characteristic means the device is not a peer; disconnect skips it
        // and goes to the next one.
        val serv = gatt?.getService(UUID.fromString("2C22299E-6C85-4268-B25D-029DF577CA3D"))
        if (serv == null) {
            disconnect(gatt, false)
            return
        }

        sysLog(TAG, "STEP 3: Get Gatt Characteristics")
        val char = serv.getCharacteristic(UUID.fromString("b06a859b-bebd-4157-b936-539c57964c89"))
        if (char == null) {
            disconnect(gatt, false)
            return
        }

        sysLog(TAG, "STEP 4: Read Gatt Characteristics")
        // The value arrives in onCharacteristicRead.
        gatt.readCharacteristic(char)
        gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH)
    }

    override fun onCharacteristicRead(
        gatt: BluetoothGatt?,
        gattChar: BluetoothGattCharacteristic?,
        status: Int
    ) {
        super.onCharacteristicRead(gatt, gattChar, status)
        if (!isActiveScan) {
            disconnect(gatt, false)
            return
        }

        // An empty read means the peer has no value ready. Notifications are turned on through the
        // first descriptor, and the value then arrives in onCharacteristicChanged. Without a
        // descriptor the device is skipped.
        if (gatt?.device == null || gattChar?.value?.isNotEmpty() != true) {
            if (gatt?.device != null) {
                sysLog(TAG, "char is empty")

                val descriptor = gattChar?.descriptors?.firstOrNull()
                if (descriptor == null) {
                    disconnect(gatt, false)
                } else {
                    descriptor.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    sysLog(TAG, "STEP 5b2: Write descriptor to target")
                    gatt.writeDescriptor(descriptor)
                    sysLog(TAG, "STEP 5b3: Open characteristics notification")
                    gatt.setCharacteristicNotification(gattChar, true)
                }
            } else {
                disconnect(gatt, false)
            }
            return
        }

        sysLog(TAG, "STEP 5a0: Put device with new value pair")
        // A non-empty value is recorded and answered with our own message.
        onDeviceUpdate(gatt.device, gattChar?.value)
        postRead(gatt)
    }

    override fun onCharacteristicChanged(
        gatt: BluetoothGatt?,
        gattChar: BluetoothGattCharacteristic?
    ) {
        super.onCharacteristicChanged(gatt, gattChar)
        if (!isActiveScan) {
            disconnect(gatt, false)
            return
        }

        sysLog(TAG, "on char changed ${gattChar?.uuid}")

        // The peer's value is recorded, then notifications are turned off; writing DISABLE to the
        // descriptor leads to onDescriptorWrite, which goes on to postRead.
        if (gatt?.device != null && gattChar?.value != null) {
            onDeviceUpdate(gatt.device, gattChar.value)
        }

        val descriptor = gattChar?.descriptors?.firstOrNull()
        if (descriptor == null) {
            disconnect(gatt, false)
            return
        }

        descriptor.value = BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
        gatt?.setCharacteristicNotification(gattChar, false)
        gatt?.writeDescriptor(descriptor)
    }

    override fun onDescriptorWrite(
        gatt: BluetoothGatt?,
        descriptor: BluetoothGattDescriptor?,
        status: Int
    ) {
        super.onDescriptorWrite(gatt, descriptor, status)
        if (!isActiveScan) {
            disconnect(gatt, false)
            return
        }

        if (status != BluetoothGatt.GATT_SUCCESS) {
            disconnect(gatt, false)
            return
        }

        // Only the DISABLE write moves the chain on; after the ENABLE write the chain waits for
        // the notification.
        if (descriptor?.value != null
            && Arrays.equals(
                descriptor.value,
                BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
            )
        ) {
            postRead(gatt)
        }

    }

    /**
     * Writes our serialized message without response to the second characteristic of the same
     * service; onCharacteristicWrite then ends the connection.
     */
    private fun postRead(gatt: BluetoothGatt?) {
        if (!isActiveScan) {
            disconnect(gatt, false)
            return
        }
        sysLog(TAG, "STEP 6: Get Write char")
        val char =
            gatt?.getService(UUID.fromString("2C22299E-6C85-4268-B25D-029DF577CA3D"))
                ?.getCharacteristic(UUID.fromString("2C22299E-6C85-4268-B25D-029DF577CA3B"))

        if (char == null || broadcastInfo == null) {
            disconnect(gatt, false)
            return
        }

        char.value = serializer.invoke(broadcastInfo!!)
        char.writeType = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
        sysLog(TAG, "STEP 7: Write characteristic")
        gatt.writeCharacteristic(char)
    }

    override fun onCharacteristicWrite(
        gatt: BluetoothGatt?,
        gattChar: BluetoothGattCharacteristic?,
        status: Int
    ) {
        super.onCharacteristicWrite(gatt, gattChar, status)
        // The connection is closed whether or not the write succeeded.
        sysLog(TAG, "STEP 8: Do post connection with(${status == BluetoothGatt.GATT_SUCCESS})")
        disconnect(gatt, false)
    }

    private fun disconnect(gatt: BluetoothGatt?, retry: Boolean) {
        // Disconnect and close run on the main handler, while the queue is handled at once on the
        // calling thread.
        handler.post {
            gatt?.disconnect()
            sysLog(TAG, "Closed Gatt${(if (retry) " and retry" else "")}")
            if (gatt != null) {
                try {
                    gatt.close()
                } catch (t: Throwable) {
                    sysLog(TAG, t)
                }
            }
        }
        synchronized(connectQueue) {
            // With retry false the finished head is removed; with retry true it stays at the head
            // and is connected again.
            if (connectQueue.isNotEmpty() && !retry) {
                connectQueue.removeAt(0)
            }

            // The next device is connected, or, when the queue is empty, stale peers are expired
            // and a new scan round starts. Once scanning has stopped, any devices left are
            // dropped.
            if (!isActiveScan) {
                connectQueue.clear()
            } else if (connectQueue.isNotEmpty()) {
                connect(connectQueue.first())
            } else {
                evaluateTimestamp()
                doScan()
            }
        }
    }

    private fun evaluateTimestamp() {
        val now = System.currentTimeMillis()
        // Example: with now at 100000, a timestamp of 55000 is 45000 old and is lost; 60000 is
        // exactly 40000 old and is kept, because the test is strictly greater.
        val lost = peerXtimestamp.entries.filter { now - it.value > 40000 } // 40s
        lost.forEach {
            sysLog(TAG, "Peer(${it.key}) Lost")
            peerXmsg.remove(it.key)
            peerXtimestamp.remove(it.key)

            // Every device mapped to the lost peer is forgotten, so a later scan queues it for
            // connection again.
            val deviceList = deviceXpeer.filter { d -> d.value == it.key }
            deviceList.forEach { d ->
                deviceXpeer.remove(d.key)
            }

            transmitListener?.onDeviceLost(it.key)
        }
    }

    private fun sysLog(title: String, content: Any) {
        // Strings go to onLog and throwables to onThrowable; other types, and all calls made
        // without a debug listener, are dropped.
        when (content) {
            is String -> {
                debugListener?.onLog(title, content)
            }
            is Throwable -> {
                debugListener?.onThrowable(title, content)
            }
        }
    }
}
