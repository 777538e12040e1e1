/*
 * Appends a percent sign to a value that is already a percent, giving for example 46%.
 */
package com.lantetix.rf.pages.debugsets

object WhiteCoverTransparencyLabel: Function1<Int, String> {

    override fun invoke(it: Int): String {
        return "$it%"
    }
}
