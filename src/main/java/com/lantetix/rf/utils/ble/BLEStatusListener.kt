/*
 * Callbacks for status changes and for scans starting and stopping.
 */
package com.lantetix.rf.utils.ble

interface BLEStatusListener {
    fun statusChange()
    fun scanStarted()
    fun scanStopped()
}
