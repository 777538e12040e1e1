/*
 * Writes the invoke argument into RFConstant.debugs.faceToleranceX and always returns true, so it
 * can serve as a map step.
 */
package com.lantetix.rf.pages.debugsets

import com.lantetix.rf.utils.RFConstant

object FaceToleranceXWriter : (Int) -> Boolean {
    override operator fun invoke(value: Int): Boolean {
        RFConstant.debugs.faceToleranceX = value
        return true
    }
}
