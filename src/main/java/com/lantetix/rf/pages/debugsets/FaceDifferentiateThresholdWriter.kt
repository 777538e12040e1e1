/*
 * Writes a threshold fraction that is already converted, such as 0.8, unchanged; no progress
 * scaling happens here.
 */
package com.lantetix.rf.pages.debugsets

import com.lantetix.rf.utils.RFConstant

/**
 * 人脸区分阈值 重置
 * */
internal object FaceDifferentiateThresholdWriter : (Float) -> Boolean {
    override fun invoke(it: Float): Boolean {
        RFConstant.debugs.faceDifferentiateThreshold = it
        return true
    }
}
