/*
 * Unwraps a carrier-check response: any status other than 200 is reported through RFLog, and codes
 * outside 2xx throw with the response message; otherwise the payload is returned.
 */
package com.lantetix.rf.services.providers

import com.lantetix.core.entities.RFHttpResponse
import com.lantetix.core.services.providers.RFLog
import com.lantetix.rf.entities.internal.LogMFAHttp

internal class CheckCarrierCallHandler(private val baseUrl: String, private val path: String): Function1<RFHttpResponse<LogMFAHttp.Response.Carrier>, LogMFAHttp.Response.Carrier> {
    override fun invoke(result: RFHttpResponse<LogMFAHttp.Response.Carrier>): LogMFAHttp.Response.Carrier {
        if (result.code != 200) {
            RFLog.reportError(baseUrl, path, result)
            // Integer division keeps the whole 2xx range: 204/100 is 2, so the response is only
            // logged; 404/100 is 4, so it throws.
            if (result.code / 100 != 2) throw Exception(result.message)
        }
        return result.data
    }
}
