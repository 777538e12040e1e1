/*
 * Unwraps the sign-up-for-next-round response envelope into its data payload, as the last map step
 * of SignUpUserNextRoundRequest.
 */
package com.lantetix.core.services.providers

import com.lantetix.core.entities.RFHttpResponse
import com.lantetix.core.entities.trip.TripHttp

internal class SignUpUserNextRoundMapper(
    private val baseUrl: String,
    private val path: String
) : Function1<RFHttpResponse<TripHttp.Response.SignUpUserNextRound>, TripHttp.Response.SignUpUserNextRound> {

    override fun invoke(response: RFHttpResponse<TripHttp.Response.SignUpUserNextRound>): TripHttp.Response.SignUpUserNextRound {
        if (response.code != 200) {
            RFLog.reportError(baseUrl, path, response)
            // Integer division accepts any 2xx: a 204 is reported but its data is returned, while
            // a 404 gives 4 and throws.
            if (response.code / 100 != 2) {
                throw Exception(response.message)
            }
        }
        return response.data
    }
}
