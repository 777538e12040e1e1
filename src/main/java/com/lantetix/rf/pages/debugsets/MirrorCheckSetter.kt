/*
 * Stores the flag in RFConstant.debugs.enableMirrorCheck and returns false, so MirrorCheckAsync
 * emits false for either input.
 */
package com.lantetix.rf.pages.debugsets

import com.lantetix.rf.utils.RFConstant

object MirrorCheckSetter : (Boolean) -> Boolean {
    override operator fun invoke(value: Boolean): Boolean {
        RFConstant.debugs.enableMirrorCheck = value
        return false
    }
}
