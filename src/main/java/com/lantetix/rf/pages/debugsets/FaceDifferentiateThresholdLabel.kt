/*
 * Shows progress as a percent, progress times 0.5 plus 50: 0 gives 50.0% and 60 gives 80.0%.
 */
package com.lantetix.rf.pages.debugsets

/**
 * 人脸区分阈值 描述文案
 * */
object FaceDifferentiateThresholdLabel : (Int) -> String {
    override fun invoke(progress: Int): String {
        return String.format("%.1f%%", progress * 0.5f + 50)
    }
}
