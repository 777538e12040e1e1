/*
 * Stores the given flag in RFConstant.debugs.imageless and returns true, so ResetImagelessAsync
 * can use it as a map step.
 */
package com.lantetix.rf.pages.debugsets

import com.lantetix.core.utils.RFConstant

object ImagelessWriter : (Boolean) -> Boolean {
    override operator fun invoke(value: Boolean): Boolean {
        RFConstant.debugs.imageless = value
        return true
    }
}
