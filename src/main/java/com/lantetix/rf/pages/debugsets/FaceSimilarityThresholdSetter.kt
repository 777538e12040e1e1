/*
 * Stores a slider progress as the face similarity threshold in the debug settings and always
 * reports success.
 */
package com.lantetix.rf.pages.debugsets

import com.lantetix.rf.utils.RFConstant

/**
 * 人脸相似度阈值
 * */
internal object FaceSimilarityThresholdSetter : (Int) -> Boolean {
    override fun invoke(it: Int): Boolean {
        // Maps progress linearly: 0 gives 0.5, 50 gives 0.75, 100 gives 1.0.
        RFConstant.debugs.faceSimilarityThreshold = it * 0.005f + 0.5f
        return true
    }
}
