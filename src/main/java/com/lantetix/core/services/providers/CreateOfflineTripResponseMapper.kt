/*
 * Unwraps the offline create-trip response. Codes other than 200 are reported, codes outside 2xx
 * throw, a 200 is logged, and the payload is returned even when null.
 */
package com.lantetix.core.services.providers

import com.lantetix.core.entities.RFHttpResponse
import com.lantetix.core.entities.trip.TripHttp
import com.lantetix.core.utils.RFConstant

@Suppress("LocalVariableName")
internal class CreateOfflineTripResponseMapper(private val baseUrl: String, private val path: String) : Function1<RFHttpResponse<TripHttp.Response.CreateTrip>, TripHttp.Response.CreateTrip?> {
    override fun invoke(it: RFHttpResponse<TripHttp.Response.CreateTrip>): TripHttp.Response.CreateTrip? {
        if(it.code != 200) {
            RFLog.reportError(baseUrl, path, it)

            if(it.code/100 != 2) {
                throw Exception(it.message)
            }
        }

        run {
            if (it.code == 200) {
                RFLog.d("RFHttpsProvider", "createOfflineTripCall: response code: ${it.code}")
                RFLog.d("RFHttpsProvider", "createOfflineTripCall: response message: ${it.message}")
            }
        }

        // Reached for every 2xx code, so the stored trip distance is cleared after any such
        // response and never after a thrown error.
        RFConstant.tripDistance = 0f
        return it.data
    }
}
