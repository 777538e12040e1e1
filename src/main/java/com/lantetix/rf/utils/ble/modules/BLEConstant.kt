/*
 * Shared BLE identifiers and tuning values. BLEGattServer builds its service and both
 * characteristics from the three UUIDs and compares each negotiated MTU against MTU.
 */
package com.lantetix.rf.utils.ble.modules

object BLEConstant {
    const val MAIN_SERVICE_ID = "2C22299E-6C85-4268-B25D-029DF577CA3D"
    const val MSG_CHAR_ID = "2C22299E-6C85-4268-B25D-029DF577CA3B"
    const val MAIN_CHAR_ID = "b06a859b-bebd-4157-b936-539c57964c89"
    const val RSSI_THRESHOLD = -75
    const val MTU = 251
    const val CONNECTION_LIMIT = 15
    const val PENDING_TIMEOUT = 40_000L
    const val SCAN_TIME = 2_000L
    const val SCAN_POST_DELAY = 500L
    const val SCAN_INTERNAL = 15_000L // intervalle entre scans
    const val ADVERTISE_TIMEOUT = 0
}
