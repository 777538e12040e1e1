/*
 * Delivers the final close-trip pair to the callback, then recursively deletes the given cache
 * directory, so the files still exist while onResult runs.
 */
package com.lantetix.core.services.providers

import com.lantetix.core.LanteTixCallback

import java.io.File

internal class CloseTripSuccessFunction(
    private val callback: LanteTixCallback.Result<Pair<Boolean, String>>,
    private val cacheDir: File
) : (Pair<Boolean, String>) -> Unit {

    override fun invoke(value: Pair<Boolean, String>) {
        callback.onResult(value)
        cacheDir.deleteRecursively()
    }
}
