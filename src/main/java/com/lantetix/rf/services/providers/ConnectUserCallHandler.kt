/*
 * Unwraps a connect response: a non-200 status is logged via RFLog with base URL and path, and a
 * status outside 2xx throws the response message as an Exception.
 */
package com.lantetix.rf.services.providers

import com.lantetix.core.entities.RFHttpResponse
import com.lantetix.core.services.providers.RFLog
import com.lantetix.rf.entities.schedules.RFMatchHttp

internal class ConnectUserCallHandler(private val baseUrl: String, private val path: String): Function1<RFHttpResponse<RFMatchHttp.Response.Connect>, RFMatchHttp.Response.Connect> {
    override fun invoke(result: RFHttpResponse<RFMatchHttp.Response.Connect>): RFMatchHttp.Response.Connect {
        if (result.code != 200) {
            RFLog.reportError(baseUrl, path, result)
            // For example, 204/100 is 2, so it logs and returns data; 409/100 is 4, so it throws.
            if (result.code / 100 != 2) throw Exception(result.message)
        }
        return result.data
    }
}
