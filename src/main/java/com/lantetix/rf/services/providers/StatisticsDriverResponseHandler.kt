/*
 * Unwraps a driver statistics response to its data. Non-200 codes are logged, and codes outside
 * 2xx throw with the response message.
 */
package com.lantetix.rf.services.providers

import com.lantetix.core.entities.RFHttpResponse
import com.lantetix.core.services.providers.RFLog
import com.lantetix.rf.entities.RFStatisticsHttp

internal class StatisticsDriverResponseHandler(
    private val baseUrl: String,
    private val path: String
) : Function1<RFHttpResponse<RFStatisticsHttp.Response.AsDriver>, RFStatisticsHttp.Response.AsDriver> {
    override fun invoke(response: RFHttpResponse<RFStatisticsHttp.Response.AsDriver>): RFStatisticsHttp.Response.AsDriver {
        // Any code other than 200 is reported; only non-2xx codes fail
        if (response.code != 200) {
            RFLog.reportError(baseUrl, path, response)
            // 200 skips this block, 202 gives 2 and returns data after logging, and 401 gives 4
            // and throws.
            if (response.code / 100 != 2) {
                throw Exception(response.message)
            }
        }

        return response.data
    }
}
