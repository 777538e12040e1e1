/*
 * Sends a remove-vehicle request with per-call headers and a vehicle id fixed at construction,
 * then unwraps the response envelope into its data or an error, checked on an io thread.
 */
package com.lantetix.rf.services.providers

import com.lantetix.core.entities.user.ProfileHttp
import com.lantetix.core.services.providers.RFLog
import io.reactivex.ObservableSource
import io.reactivex.schedulers.Schedulers

class RemoveVehicleCall(private val fullUrl: String
                      , private val provider: RFHttpsProvider
                      , private val vehicleId: String): (Map<String, String>) -> ObservableSource<out ProfileHttp.Response.RemoveVehicle> {

    override fun invoke(headers: Map<String, String>): ObservableSource<out ProfileHttp.Response.RemoveVehicle> {

        val serviceUri = fullUrl.substringBeforeLast('/')
        val targetUri = fullUrl.substringAfterLast('/')

        return provider.createRetrofit(serviceUri)
                .removeVehicle(targetUri
                                , headers
                                , ProfileHttp.Body.RemoveVehicle(vehicleId))
                .observeOn(Schedulers.io())
                .map { response ->

                    if (response.code != 200) {
                        RFLog.reportError(serviceUri, targetUri, response)
                        // Only codes 200-299 get through: 204 is logged but still returns data,
                        // while 404 / 100 gives 4 and throws.
                        if (response.code / 100 != 2) throw Exception(response.message)
                    }
                    response.data
                }
    }
}
