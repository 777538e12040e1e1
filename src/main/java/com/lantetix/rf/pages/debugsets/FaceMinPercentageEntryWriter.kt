/*
 * Writes the given fraction unchanged as the entry minimum; ResetFaceMinPercentageAsync maps the
 * app config value through it.
 */
package com.lantetix.rf.pages.debugsets

import com.lantetix.rf.utils.RFConstant

object FaceMinPercentageEntryWriter: Function1<Float, Boolean> {

    override fun invoke(it: Float): Boolean {
        RFConstant.debugs.faceMinPercentageEntry = it
        return true
    }
}
