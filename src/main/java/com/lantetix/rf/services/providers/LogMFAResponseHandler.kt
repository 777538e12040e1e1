/*
 * Turns a log-MFA response envelope into its data, as a map step after a request, logging codes
 * other than 200.
 */
package com.lantetix.rf.services.providers

import com.lantetix.core.entities.RFHttpResponse
import com.lantetix.core.services.providers.RFLog
import com.lantetix.rf.entities.internal.LogMFAHttp

internal class LogMFAResponseHandler(private val baseUrl: String, private val relativeUrl: String) : (RFHttpResponse<LogMFAHttp.Response.Log>) -> LogMFAHttp.Response.Log {
    override fun invoke(response: RFHttpResponse<LogMFAHttp.Response.Log>): LogMFAHttp.Response.Log {
        if (response.code != 200) {
            RFLog.reportError(baseUrl, relativeUrl, response)
            // Other 2xx codes, such as 201, are only reported and still return data, while 500
            // gives 5 and throws.
            if (response.code / 100 != 2) {
                throw Exception(response.message)
            }
        }
        return response.data
    }
}
