/*
 * Unwraps a schedule-deletion response: a status other than 200 is reported via RFLog, and one
 * outside 2xx throws an Exception with the response message.
 */
package com.lantetix.rf.services.providers

import com.lantetix.core.entities.RFHttpResponse
import com.lantetix.core.entities.schedules.RFScheduleHttp
import com.lantetix.core.services.providers.RFLog

internal class DeleteScheduleCallHandler(private val baseUrl: String, private val path: String):Function1<RFHttpResponse<RFScheduleHttp.Response.Delete>, RFScheduleHttp.Response.Delete> {
    override fun invoke(result: RFHttpResponse<RFScheduleHttp.Response.Delete>): RFScheduleHttp.Response.Delete {
        if (result.code != 200) {
            RFLog.reportError(baseUrl, path, result)
            // For example, 204/100 is 2, so it only logs and returns data; 404/100 is 4, so it
            // throws.
            if (result.code / 100 != 2) throw Exception(result.message)
        }
        return result.data
    }
}
