/*
 * Unwraps the driver trip-count payload. Any code but 200 is reported with the base URL and path;
 * 404 then throws with the message, while 201 is reported yet still returns data.
 */
package com.lantetix.core.services.providers

import com.lantetix.core.entities.RFHttpResponse
import com.lantetix.core.entities.RFTripCount

internal class TripCountResponseMapper(
    private val baseUrl: String,
    private val path: String
) : (RFHttpResponse<RFTripCount.Response.AsDriver>) -> RFTripCount.Response.AsDriver {
    override fun invoke(it: RFHttpResponse<RFTripCount.Response.AsDriver>): RFTripCount.Response.AsDriver {
        if (it.code != 200) {
            RFLog.reportError(baseUrl, path, it)
            if (it.code / 100 != 2) { // not a 2xx success
                throw Exception(it.message)
            }
        }
        return it.data
    }

}
