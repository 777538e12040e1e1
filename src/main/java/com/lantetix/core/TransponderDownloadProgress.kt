/*
 * Records each transponder download progress pair with LanteTixInternal under the "transponder"
 * key, then returns the same pair unchanged.
 */
package com.lantetix.core

import kotlin.Pair

internal class TransponderDownloadProgress(
    private val lanteTixInternal: LanteTixInternal
) : (Pair<Long, Long>) -> Pair<Long, Long> {
    override fun invoke(value: Pair<Long, Long>): Pair<Long, Long> {
        lanteTixInternal.updateDownloadProcess("transponder", value)
        return value
    }
}
