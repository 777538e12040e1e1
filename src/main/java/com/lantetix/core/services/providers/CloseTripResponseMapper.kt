/*
 * Unwraps a close-trip response. Codes other than 200 are reported, and non-2xx codes throw. Every
 * 2xx code then clears trip state in the shared constants and stores the survey link from the
 * body.
 */
package com.lantetix.core.services.providers

import com.lantetix.core.entities.RFHttpResponse
import com.lantetix.core.entities.trip.TripHttp
import com.lantetix.core.utils.RFConstant

internal class CloseTripResponseMapper(
    private val baseUrl: String,
    private val path: String
) : Function1<RFHttpResponse<TripHttp.Response.CloseTrip>, TripHttp.Response.CloseTrip> {
    override fun invoke(response: RFHttpResponse<TripHttp.Response.CloseTrip>): TripHttp.Response.CloseTrip {
        when (response.code) {
            200 -> {
                RFLog.d("RFHttpsProvider", "CloseTrip response: ${response.data}")
                RFLog.d("RFHttpsProvider", "CloseTrip response code: ${response.code} message: ${response.message}")
            }
            else -> {
                RFLog.reportError(baseUrl, path, response)
                if (response.code / 100 != 2)
                    throw Exception(response.message)
            }
        }

        // These resets run for any 2xx code, 204 included. If data is null, the three fields are
        // already reset when the null assertion below throws.
        RFConstant.tripDistance = 0f
        RFConstant.reVerifyCameraDwellTime_1 = 0
        RFConstant.exitAuditRetryCount = 1
        RFConstant.surveyLink = response.data!!.surveyLink
        RFConstant.cancelTripOnDialog = false
        return response.data
    }
}
