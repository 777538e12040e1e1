/*
 * Records each banner download progress pair with LanteTixInternal under the "banner" key, then
 * returns the same pair unchanged for the next step.
 */
package com.lantetix.core

import kotlin.Pair

internal class BannerDownloadProgress(
    private val lanteTixInternal: LanteTixInternal
) : (Pair<Long, Long>) -> Pair<Long, Long> {
    override fun invoke(value: Pair<Long, Long>): Pair<Long, Long> {
        lanteTixInternal.updateDownloadProcess("banner", value)
        return value
    }
}
