/*
 * Turns progress into the stored threshold, progress times 0.005 plus 0.5: 60 gives 0.8, which the
 * label shows as 80.0%.
 */
package com.lantetix.rf.pages.debugsets

import com.lantetix.rf.utils.RFConstant

/**
 * 人脸区分阈值
 * */
internal object FaceDifferentiateThresholdSetter : (Int) -> Boolean {
    override fun invoke(it: Int): Boolean {
        RFConstant.debugs.faceDifferentiateThreshold = it * 0.005f + 0.5f
        return true
    }
}
