/*
 * Unwraps a close-offline-trip response. A 200 is logged and resets the cancel-dialog flag and the
 * trip distance. Any other code is reported with the base URL and path, and only non-2xx codes
 * become exceptions.
 */
package com.lantetix.core.services.providers

import com.lantetix.core.entities.RFHttpResponse
import com.lantetix.core.entities.trip.TripHttp
import com.lantetix.core.utils.RFConstant

internal class CloseOfflineTripResponseMapper(
    private val baseUrl: String,
    private val path: String
) : Function1<RFHttpResponse<TripHttp.Response.CloseOfflineTrip>, TripHttp.Response.CloseOfflineTrip> {
    override fun invoke(response: RFHttpResponse<TripHttp.Response.CloseOfflineTrip>): TripHttp.Response.CloseOfflineTrip {
        when (response.code) {
            200 -> {
                RFLog.d("RFHttpsProvider", "closeOfflineTripCall: response code: ${response.code}")
                RFLog.d(
                    "RFHttpsProvider",
                    "closeOfflineTripCall: response message: ${response.message}"
                )
                RFConstant.cancelTripOnDialog = false
                RFConstant.tripDistance = 0f
            }
            else -> {
                RFLog.reportError(baseUrl, path, response)
                // A code such as 204 is reported but does not throw, so its data is returned and
                // the trip fields keep their values.
                if (response.code / 100 != 2)
                    throw Exception(response.message)
            }
        }


        return response.data
    }
}
