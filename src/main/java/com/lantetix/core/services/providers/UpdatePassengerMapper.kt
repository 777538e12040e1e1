/*
 * Unwraps the passenger-update envelope into its payload, as the last map step of
 * UpdatePassengerRequest.
 */
package com.lantetix.core.services.providers

import com.lantetix.core.entities.RFHttpResponse
import com.lantetix.core.entities.trip.TripHttp

internal class UpdatePassengerMapper(
    private val baseUrl: String,
    private val path: String
) : Function1<RFHttpResponse<TripHttp.Response.UpdatePassenger>, TripHttp.Response.UpdatePassenger> {

    override fun invoke(response: RFHttpResponse<TripHttp.Response.UpdatePassenger>): TripHttp.Response.UpdatePassenger {
        if (response.code != 200) {
            RFLog.reportError(baseUrl, path, response)

            // The division keeps every 2xx: 200 through 299 return data, so 206 is reported yet
            // accepted, while 302 gives 3 and throws.
            if (response.code / 100 != 2) {
                throw Exception(response.message)
            }
        }

        return response.data
    }
}
