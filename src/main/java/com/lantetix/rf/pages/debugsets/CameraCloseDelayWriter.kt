/*
 * Writes the passed Long directly into RFConstant.cameraCloseDelay and returns true on every call.
 */
package com.lantetix.rf.pages.debugsets

import com.lantetix.core.utils.RFConstant

/**
 * 重置摄像头关闭延迟
 * */
object CameraCloseDelayWriter : (Long) -> Boolean {
    override fun invoke(it: Long): Boolean {
        RFConstant.cameraCloseDelay = it
        return true
    }
}
