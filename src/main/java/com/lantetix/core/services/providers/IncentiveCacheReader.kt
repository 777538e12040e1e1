/*
 * Reads one cached incentive file with Gson and converts it using the current language code. The
 * Boolean in the pair reports whether the parse succeeded.
 */
package com.lantetix.core.services.providers

import com.google.gson.Gson
import com.lantetix.core.entities.geograph.RFIncentive
import com.lantetix.core.entities.geograph.RFIncentiveHttp
import com.lantetix.core.utils.RFConstant
import java.io.BufferedReader
import java.io.File

// Parses a cached incentive file; yields (false, null) when its content can't be parsed
internal class IncentiveCacheReader(
    private val gson: Gson
) : (File) -> Pair<Boolean, RFIncentive?> {
    override fun invoke(file: File): Pair<Boolean, RFIncentive?> {
        // file.bufferedReader() runs outside the try, so an error opening the file propagates
        // instead of becoming a failed pair; use closes the reader on every path.
        return BufferedReader(file.bufferedReader()).use { reader ->
            return try {
                val incentive = gson.fromJson(reader, RFIncentiveHttp.IncentiveHttp::class.java)
                    .toRFIncentive(RFConstant.LANG.languageCode)
                (true to incentive)
            } catch (e: Throwable) {
                (false to null)
            }
        }
    }
}
