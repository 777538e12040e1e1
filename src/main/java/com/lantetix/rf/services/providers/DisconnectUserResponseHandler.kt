/*
 * Unwraps a disconnect response to its data. Non-200 codes are logged, and a non-2xx code raises
 * an Exception carrying the message.
 */
package com.lantetix.rf.services.providers

import com.lantetix.core.entities.RFHttpResponse
import com.lantetix.core.services.providers.RFLog
import com.lantetix.rf.entities.schedules.RFMatchHttp

internal class DisconnectUserResponseHandler(
    private val baseUrl: String,
    private val path: String
) : Function1<RFHttpResponse<RFMatchHttp.Response.Disconnect>, RFMatchHttp.Response.Disconnect> {
    override fun invoke(response: RFHttpResponse<RFMatchHttp.Response.Disconnect>): RFMatchHttp.Response.Disconnect {
        // Any code other than 200 is reported; only non-2xx codes fail
        if (response.code != 200) {
            RFLog.reportError(baseUrl, path, response)
            // Integer division: 201 gives 2 and returns data, while 500 gives 5 and throws.
            if (response.code / 100 != 2) {
                throw Exception(response.message)
            }
        }

        return response.data
    }
}
