/*
 * Accepts language download progress pairs and discards each one without action.
 */
package com.lantetix.core

import kotlin.Pair

internal object LanguageDownloadProgressIgnorer : (Pair<Long, Long>) -> Unit {
    override fun invoke(value: Pair<Long, Long>) {
    }
}
