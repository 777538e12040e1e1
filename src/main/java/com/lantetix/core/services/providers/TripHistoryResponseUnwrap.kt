package com.lantetix.core.services.providers

import com.lantetix.core.entities.RFHttpResponse
import com.lantetix.core.entities.user.ProfileHttp

/**
 * Report error when server code is not 200 and unwrap data from the response.
 */
internal class TripHistoryResponseUnwrap(
    private val baseUrl: String,
    private val path: String
) : (RFHttpResponse<ProfileHttp.Response.TripHistory>) -> ProfileHttp.Response.TripHistory {
    override fun invoke(httpResponse: RFHttpResponse<ProfileHttp.Response.TripHistory>): ProfileHttp.Response.TripHistory {
        // Any code but 200 is reported, but only codes outside 200 to 299 fail; a 204 is logged
        // and its data still returned.
        if (httpResponse.code != 200) {
            RFLog.reportError(baseUrl, path, httpResponse)
            // Fail the call on non-2xx status codes.
            if (httpResponse.code / 100 != 2) {
                throw Exception(httpResponse.message)
            }
        }
        return httpResponse.data
    }
}
