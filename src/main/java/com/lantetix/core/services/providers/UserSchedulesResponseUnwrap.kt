package com.lantetix.core.services.providers

import com.lantetix.core.entities.RFHttpResponse
import com.lantetix.core.entities.schedules.RFScheduleHttp

/**
 * Report error when server code is not 200 and unwrap data from the response.
 */
internal class UserSchedulesResponseUnwrap(
    private val baseUrl: String,
    private val path: String
) : (RFHttpResponse<RFScheduleHttp.Response.Download>) -> RFScheduleHttp.Response.Download {

    override fun invoke(httpResponse: RFHttpResponse<RFScheduleHttp.Response.Download>): RFScheduleHttp.Response.Download {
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
