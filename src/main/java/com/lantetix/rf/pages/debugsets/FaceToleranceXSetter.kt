/*
 * Stores the Int given at construction in RFConstant.debugs.faceToleranceX and returns true,
 * whatever argument invoke receives.
 */
package com.lantetix.rf.pages.debugsets

import com.lantetix.rf.utils.RFConstant

class FaceToleranceXSetter(val value: Int) : (Int) -> Boolean {
    override operator fun invoke(value: Int): Boolean {
        RFConstant.debugs.faceToleranceX = this.value
        return true
    }
}
