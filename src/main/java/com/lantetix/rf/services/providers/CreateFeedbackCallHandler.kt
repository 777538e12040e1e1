/*
 * Unwraps a feedback-creation response: a status other than 200 is reported via RFLog, and a
 * status outside 2xx throws with the response message.
 */
package com.lantetix.rf.services.providers

import com.lantetix.core.entities.RFHttpResponse
import com.lantetix.core.services.providers.RFLog
import com.lantetix.rf.entities.RFFeedbackHttp

internal class CreateFeedbackCallHandler(private val baseUrl: String, private val path: String): Function1<RFHttpResponse<RFFeedbackHttp.Response>, RFFeedbackHttp.Response> {
    override fun invoke(result: RFHttpResponse<RFFeedbackHttp.Response>): RFFeedbackHttp.Response {
        if (result.code != 200) {
            RFLog.reportError(baseUrl, path, result)
            // Integer division: 201 gives 2 and returns data after logging; 400 gives 4 and
            // throws.
            if (result.code / 100 != 2) throw Exception(result.message)
        }
        return result.data
    }
}
