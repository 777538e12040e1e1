/*
 * Stores the constructor percent, not invoke's argument, as a 0 to 255 value: 46 gives 117.3,
 * rounded to 117.
 */
package com.lantetix.rf.pages.debugsets

import com.lantetix.rf.utils.RFConstant

import kotlin.math.roundToInt

/**
 * 白色遮罩透明度（百分比换算为 0-255）
 * */
class WhiteCoverTransparencySetter(private val value: Int) : (Int) -> Boolean {
    override fun invoke(it: Int): Boolean {
        RFConstant.debugs.whiteCoverTransparency = (value * 255 / 100f).roundToInt()
        return true
    }
}
