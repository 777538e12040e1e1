/*
 * Writes the constructor's value, not invoke's argument, as the debug camera mode, and returns
 * true.
 */
package com.lantetix.rf.pages.debugsets

import com.lantetix.rf.utils.RFConstant

class CameraModeSetter(private val value: Int): Function1<Int, Boolean> {

    override fun invoke(it: Int): Boolean {
        RFConstant.debugs.cameraMode = value
        return true
    }
}
