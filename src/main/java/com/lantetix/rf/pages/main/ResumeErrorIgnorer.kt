package com.lantetix.rf.pages.main

/**
 * ResumeErrorIgnorer
 *
 * Singleton no-op sink for onResume's error case.
 */
internal object ResumeErrorIgnorer : (Throwable) -> Unit {
    /**
     * Swallows the error; nothing is logged or rethrown here.
     */
    override fun invoke(error: Throwable) {}
}
