/*
 * Writes a 0 to 255 value unchanged, with no percent conversion; ResetWhiteCoverTransparencyAsync
 * passes 117.
 */
package com.lantetix.rf.pages.debugsets

import com.lantetix.rf.utils.RFConstant

/**
 * 白色遮罩透明度
 * */
internal object WhiteCoverTransparencyWriter : (Int) -> Boolean {
    override fun invoke(it: Int): Boolean {
        RFConstant.debugs.whiteCoverTransparency = it
        return true
    }
}
