package com.lantetix.rf.pages.debugsets

object DebugInteractorInitConfig4 : (Boolean) -> String {
    /**
     * Yields an empty label for either flag value.
     */
    override fun invoke(it: Boolean): String {
        return ""
    }
}
