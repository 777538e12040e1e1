/*
 * Stores the constructor value over 200 as both the entry and the exit minimum, so the two end up
 * equal; invoke's argument is ignored. 30 gives 0.15.
 */
package com.lantetix.rf.pages.debugsets

import com.lantetix.rf.utils.RFConstant

class FaceMinPercentageSetter(private val value: Int): Function1<Int, Boolean> {

    override fun invoke(it: Int): Boolean {
        RFConstant.debugs.faceMinPercentageEntry = value / 200f
        RFConstant.debugs.faceMinPercentageExit = value / 200f
        return true
    }
}
