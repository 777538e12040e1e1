/*
 * Identifies a remote peer by a string and carries a timestamp.
 */
package com.lantetix.rf.utils.ble

interface BLEPeer {
    val peer: String
    val timestamp: Long
}
