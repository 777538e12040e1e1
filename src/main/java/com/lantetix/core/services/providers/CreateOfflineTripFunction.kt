/*
 * Posts a prepared create-trip body. invoke takes headers and splits fullURL at its last slash
 * into the Retrofit base URL and path. It sends the call on provider's client, observes on the io
 * scheduler, and retries through RxRetry with CreateOfflineTripNetworkRetry. Each response is
 * mapped by CreateOfflineTripResponseMapper, whose result may be null.
 */
package com.lantetix.core.services.providers

import com.lantetix.core.entities.trip.TripHttp
import com.lantetix.core.utils.RxRetry

import io.reactivex.ObservableSource
import io.reactivex.schedulers.Schedulers

@Suppress("LocalVariableName")
internal class CreateOfflineTripFunction(private val fullURL: String, private val provider: RFHttpsProvider, private val body: TripHttp.Body.CreateTrip) : Function1<Map<String, String>, ObservableSource<out TripHttp.Response.CreateTrip?>> {
    override fun invoke(headers: Map<String, String>): ObservableSource<out TripHttp.Response.CreateTrip?> {
        val baseUrl = fullURL.substringBeforeLast('/')
        val path = fullURL.substringAfterLast('/')

        val call = provider.createRetrofit(baseUrl)
                .createTrip(
                        path,
                        headers,
                        body
                )
                .observeOn(Schedulers.io())
                .retryWhen(RxRetry(CreateOfflineTripNetworkRetry(provider), "createTripCall"))

        return call.map(CreateOfflineTripResponseMapper(baseUrl, path))
    }

}
