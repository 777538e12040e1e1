/*
 * Writes its flag as the debug ignore trip limit and returns true; SetIgnoreTripLimitAsync maps
 * through it.
 */
package com.lantetix.rf.pages.debugsets

import com.lantetix.rf.utils.RFConstant

object IgnoreTripLimitWriter: Function1<Boolean, Boolean> {

    override fun invoke(it: Boolean): Boolean {
        RFConstant.debugs.ignoreTripLimit = it
        return true
    }
}
