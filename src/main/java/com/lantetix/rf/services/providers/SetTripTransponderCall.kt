/*
 * Links a transponder to a trip: invoke sends both ids with the given headers to the endpoint at
 * the URL's last segment, emits the response data and fails on non-2xx codes.
 */
package com.lantetix.rf.services.providers

import com.lantetix.core.entities.trip.TripHttp
import com.lantetix.core.services.providers.RFLog
import io.reactivex.ObservableSource
import io.reactivex.schedulers.Schedulers

class SetTripTransponderCall(private val fullUrl: String
                           , private val provider: RFHttpsProvider
                           , private val tripId: String
                           , private val transponderId: String): (Map<String, String>) -> ObservableSource<out TripHttp.Response.SetTripTransponder> {

    override fun invoke(headers: Map<String, String>): ObservableSource<out TripHttp.Response.SetTripTransponder> {

        // Both parts come from the same URL, so a URL ending in a slash gives an empty endpoint
        // name.
        val serviceUri = fullUrl.substringBeforeLast('/')
        val targetUri = fullUrl.substringAfterLast('/')

        return provider.createRetrofit(serviceUri)
                .setTripTransponder(targetUri
                                  , headers
                                  , TripHttp.Body.SetTripTransponder(tripId, transponderId))
                .observeOn(Schedulers.io())
                .map { response ->

                    if (response.code != 200) {
                        RFLog.reportError(serviceUri, targetUri, response)
                        // So 200 passes silently, other 2xx codes are logged and pass, and every
                        // other code is logged and throws.
                        if (response.code / 100 != 2) throw Exception(response.message)
                    }
                    response.data
                }
    }
}
