/*
 * Records each onboarding download progress pair with LanteTixInternal under the "on_boarding"
 * key, then returns the same pair unchanged.
 */
package com.lantetix.core

import kotlin.Pair

internal class OnBoardingDownloadProgress(
    private val lanteTixInternal: LanteTixInternal
) : (Pair<Long, Long>) -> Pair<Long, Long> {
    override fun invoke(value: Pair<Long, Long>): Pair<Long, Long> {
        lanteTixInternal.updateDownloadProcess("on_boarding", value)
        return value
    }
}
