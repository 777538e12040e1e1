/*
 * Sets RFConstant.debugs.imageless to the argument and returns true, with the same effect as
 * ImagelessWriter.
 */
package com.lantetix.rf.pages.debugsets

import com.lantetix.core.utils.RFConstant

object ImagelessSetter : (Boolean) -> Boolean {
    override operator fun invoke(value: Boolean): Boolean {
        RFConstant.debugs.imageless = value
        return true
    }
}
