/*
 * Writes the given fraction unchanged as the exit minimum; ResetFaceMinPercentageAsync maps the
 * app config value through it.
 */
package com.lantetix.rf.pages.debugsets

import com.lantetix.rf.utils.RFConstant

object FaceMinPercentageExitWriter: Function1<Float, Boolean> {

    override fun invoke(it: Float): Boolean {
        RFConstant.debugs.faceMinPercentageExit = it
        return true
    }
}
