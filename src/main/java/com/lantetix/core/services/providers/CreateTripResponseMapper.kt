/*
 * Unwraps the online create-trip response. For any code other than 200 it stores the server
 * message and survey link into RFConstant, then reports the error; only non-2xx codes throw. A 200
 * resets RFConstant.startupTime instead.
 */
package com.lantetix.core.services.providers

import com.lantetix.core.entities.RFHttpResponse
import com.lantetix.core.entities.trip.TripHttp
import com.lantetix.core.utils.RFConstant

@Suppress("LocalVariableName")
internal class CreateTripResponseMapper(private val baseUrl: String, private val path: String) : Function1<RFHttpResponse<TripHttp.Response.CreateTrip>, TripHttp.Response.CreateTrip> {
    override fun invoke(it: RFHttpResponse<TripHttp.Response.CreateTrip>): TripHttp.Response.CreateTrip {
        if(it.code != 200) {
            RFConstant.createTripMsg = it.message
            RFConstant.surveyLink = it.data!!.surveyLink
            RFLog.reportError(baseUrl, path, it)

            if(it.code/100 != 2)
                throw Exception(it.message)
        }else
            RFConstant.startupTime = 0

        return it.data
    }
}
