/*
 * Stores the constructor seconds as milliseconds and ignores invoke's argument; the Long multiply
 * avoids Int overflow. 5 gives 5000.
 */
package com.lantetix.rf.pages.debugsets

import com.lantetix.rf.utils.RFConstant

class WaitingForExtensionSetter(private val value: Int): Function1<Int, Boolean> {

    override fun invoke(it: Int): Boolean {
        RFConstant.debugs.waitingForExtension = value * 1000L
        return true
    }
}
