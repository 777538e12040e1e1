/*
 * Records each splash download progress pair with LanteTixInternal under the "splash" key, then
 * returns the same pair unchanged.
 */
package com.lantetix.core

import kotlin.Pair

internal class SplashDownloadProgress(
    private val lanteTixInternal: LanteTixInternal
) : (Pair<Long, Long>) -> Pair<Long, Long> {
    override fun invoke(value: Pair<Long, Long>): Pair<Long, Long> {
        lanteTixInternal.updateDownloadProcess("splash", value)
        return value
    }
}
