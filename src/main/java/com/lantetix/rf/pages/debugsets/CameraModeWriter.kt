/*
 * Writes its argument as the debug camera mode; ResetCameraModeAsync passes 0.
 */
package com.lantetix.rf.pages.debugsets

import com.lantetix.rf.utils.RFConstant

object CameraModeWriter: Function1<Int, Boolean> {

    override fun invoke(it: Int): Boolean {
        RFConstant.debugs.cameraMode = it
        return true
    }
}
