/*
 * Writes a milliseconds value unchanged; ResetWaitingForExtensionAsync passes 5000.
 */
package com.lantetix.rf.pages.debugsets

import com.lantetix.rf.utils.RFConstant

object WaitingForExtensionWriter: Function1<Long, Boolean> {

    override fun invoke(it: Long): Boolean {
        RFConstant.debugs.waitingForExtension = it
        return true
    }
}
