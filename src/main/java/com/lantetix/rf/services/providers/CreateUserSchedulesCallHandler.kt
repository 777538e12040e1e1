/*
 * Unwraps a schedule-creation response: a non-200 status is reported to RFLog, and a status
 * outside 2xx throws an Exception with the response message instead of returning data.
 */
package com.lantetix.rf.services.providers

import com.lantetix.core.entities.RFHttpResponse
import com.lantetix.core.entities.schedules.RFScheduleHttp
import com.lantetix.core.services.providers.RFLog

internal class CreateUserSchedulesCallHandler(private val baseUrl: String, private val path: String): Function1<RFHttpResponse<RFScheduleHttp.Response.Create>, RFScheduleHttp.Response.Create> {
    override fun invoke(result: RFHttpResponse<RFScheduleHttp.Response.Create>): RFScheduleHttp.Response.Create {
        if (result.code != 200) {
            RFLog.reportError(baseUrl, path, result)
            // For example, 201/100 is 2, so data is returned after logging; 422/100 is 4, so it
            // throws.
            if (result.code / 100 != 2) throw Exception(result.message)
        }
        return result.data
    }
}
