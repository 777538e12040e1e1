/*
 * A function object that turns a checked state into a label string.
 */
package com.lantetix.rf.pages.debugsets

internal object AdHocVoicePromptLabel : (Boolean) -> String {
    override fun invoke(isChecked: Boolean): String = ""
}
