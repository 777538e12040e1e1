/*
 * Returns an empty string for the Unit input, so the label carries no text.
 */
package com.lantetix.rf.pages.debugsets

object EmptyLabelFromUnit : (Unit) -> String {
    override operator fun invoke(value: Unit): String {
        return ""
    }
}
