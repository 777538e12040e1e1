/*
 * Shows the whole seconds from GetWaitingForExtension, such as 5s.
 */
package com.lantetix.rf.pages.debugsets

object WaitingForExtensionLabel: Function1<Int, String> {

    override fun invoke(it: Int): String {
        return "${it}s"
    }
}
