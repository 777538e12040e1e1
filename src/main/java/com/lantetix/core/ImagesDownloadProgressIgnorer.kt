/*
 * Accepts image download progress pairs and discards each one without action.
 */
package com.lantetix.core

import kotlin.Pair

internal object ImagesDownloadProgressIgnorer : (Pair<Long, Long>) -> Unit {
    override fun invoke(value: Pair<Long, Long>) {
    }
}
