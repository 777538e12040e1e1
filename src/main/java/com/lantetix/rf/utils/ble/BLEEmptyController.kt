/*
 * No-op provider: every Boolean operation returns false, and the Bluetooth-switch and destroy
 * callbacks do nothing. BLEProvider.initialize returns it when the device has no Bluetooth adapter
 * or no LE support, so callers hold a provider either way.
 */
package com.lantetix.rf.utils.ble

class BLEEmptyController<T> : BLEProvider<T> {
    override fun startScan(): Boolean { return false }
    override fun stopScan(): Boolean { return false }
    override fun startBroadcast(broadcastMsg: T) :Boolean{ return false }
    override fun updateBroadcast(broadcastMsg: T): Boolean { return false }
    override fun stopBroadcast(): Boolean { return false }
    override fun attachListener(listener: BLETransmitListener<T>) :Boolean{ return false }
    override fun detachListener(listener: BLETransmitListener<T>) :Boolean{ return false }
    override fun attachDebug(listener: BLEDebugListener) :Boolean{ return false }
    override fun detachDebug() :Boolean{ return false }
    override fun onBluetoothSwitch(isEnabled: Boolean) {}
    override fun onDestroy() {}
}
