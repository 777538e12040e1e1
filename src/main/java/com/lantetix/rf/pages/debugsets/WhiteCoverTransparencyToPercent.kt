/*
 * Converts a 0 to 255 value to a rounded percent, as GetWhiteCoverTransparency does: 117 gives
 * 45.9, so 46.
 */
package com.lantetix.rf.pages.debugsets

import kotlin.math.roundToInt

/**
 * 白色遮罩透明度（0-255 换算为百分比）
 * */
object WhiteCoverTransparencyToPercent : (Int) -> Int {
    override fun invoke(it: Int): Int {
        return (it * 100 / 255f).roundToInt()
    }
}
