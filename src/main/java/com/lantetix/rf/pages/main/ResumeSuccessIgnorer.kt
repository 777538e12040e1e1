package com.lantetix.rf.pages.main

/**
 * ResumeSuccessIgnorer
 *
 * Singleton no-op sink for onResume's success case.
 */
internal object ResumeSuccessIgnorer : (Boolean) -> Unit {
    /**
     * The result is discarded; true and false are treated alike.
     */
    override fun invoke(success: Boolean) {}
}
