/*
 * Writes a similarity fraction that is already converted, such as 0.8, unchanged; no progress
 * scaling happens here.
 */
package com.lantetix.rf.pages.debugsets

import com.lantetix.rf.utils.RFConstant

/**
 * 人脸相似度阈值 重置
 * */
internal object FaceSimilarityThresholdWriter : (Float) -> Boolean {
    override fun invoke(it: Float): Boolean {
        RFConstant.debugs.faceSimilarityThreshold = it
        return true
    }
}
