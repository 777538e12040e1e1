/*
 * Uses the same formula as the differentiate label: progress 60 shows 80.0%, the percent form of a
 * stored 0.8.
 */
package com.lantetix.rf.pages.debugsets

/**
 * 人脸相似度阈值 描述文案
 * */
object FaceSimilarityThresholdLabel : (Int) -> String {
    override fun invoke(progress: Int): String {
        return String.format("%.1f%%", progress * 0.5f + 50)
    }
}
