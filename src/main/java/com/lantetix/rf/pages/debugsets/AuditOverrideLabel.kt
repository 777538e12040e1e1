/*
 * Names each audit override choice by its index, for display.
 */
package com.lantetix.rf.pages.debugsets

internal object AuditOverrideLabel : (Int) -> String {
    override fun invoke(index: Int): String {
        // Indices 0 to 4 have names; for example, 3 gives "Exit", while -1 or 5 give "Unknown".
        return when (index) {
            0 -> "From Server"
            1 -> "No Audit"
            2 -> "Entry"
            3 -> "Exit"
            4 -> "All"
            else -> "Unknown"
        }
    }

}
