/*
 * Maps every Boolean flag, true or false, to an empty string.
 */
package com.lantetix.rf.pages.debugsets

object EmptyLabelFromFlag : (Boolean) -> String {
    override operator fun invoke(value: Boolean): String {
        return ""
    }
}
