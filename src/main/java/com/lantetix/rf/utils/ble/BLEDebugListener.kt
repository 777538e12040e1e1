/*
 * Receives log messages and caught throwables, each tagged with a title.
 */
package com.lantetix.rf.utils.ble

interface BLEDebugListener {
    fun onLog(title: String, content: String)
    fun onThrowable(title: String, exception: Throwable)
}
