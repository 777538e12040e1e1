/*
 * Gives the same text for true and false, so the label never changes with the flag.
 */
package com.lantetix.rf.pages.debugsets

object MockedLocationLabel : (Boolean) -> String {
    override fun invoke(it: Boolean): String {
        return ""
    }
}
