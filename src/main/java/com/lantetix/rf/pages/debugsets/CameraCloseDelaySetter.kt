/*
 * Stores the delay given at construction in RFConstant.cameraCloseDelay on every call, and always
 * returns true.
 */
package com.lantetix.rf.pages.debugsets

import com.lantetix.core.utils.RFConstant

/**
 * 设置摄像头关闭延迟（毫秒）
 * */
class CameraCloseDelaySetter(private val value: Int) : (Int) -> Boolean {
    override fun invoke(it: Int): Boolean {
        RFConstant.cameraCloseDelay = value.toLong()
        return true
    }
}
