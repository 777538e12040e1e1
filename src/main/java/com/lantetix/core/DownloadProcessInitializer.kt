/*
 * Supplies a new, empty HashMap of named Long pairs on every call.
 */
package com.lantetix.core

import java.util.HashMap

import kotlin.Pair

internal object DownloadProcessInitializer : () -> HashMap<String, Pair<Long, Long>> {
    override fun invoke(): HashMap<String, Pair<Long, Long>> = HashMap()
}
