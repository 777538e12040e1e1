/*
 * Callbacks, keyed by peer string, for broadcasts found, updated and lost.
 */
package com.lantetix.rf.utils.ble

interface BLETransmitListener<T> {
    fun onDeviceFound(peer: String, broadcast: T)
    fun onDeviceUpdate(peer: String,  newInfo: T)
    fun onDeviceLost(peer: String)
}
