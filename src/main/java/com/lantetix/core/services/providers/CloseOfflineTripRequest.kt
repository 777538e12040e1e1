/*
 * Builds the close-offline-trip call from the request headers it is given. It splits the URL,
 * sends the stored body through the provider's Retrofit service, retries failures using the
 * provider's network rule, and maps the wrapped response to the trip result.
 */
package com.lantetix.core.services.providers

import com.lantetix.core.entities.trip.TripHttp
import com.lantetix.core.utils.RxRetry

import io.reactivex.ObservableSource
import io.reactivex.schedulers.Schedulers

internal class CloseOfflineTripRequest(
    private val fullUrl: String,
    private val provider: RFHttpsProvider,
    private val params: TripHttp.Body.CloseOfflineTrip
) : Function1<Map<String, String>, ObservableSource<out TripHttp.Response.CloseOfflineTrip>> {
    override fun invoke(headers: Map<String, String>): ObservableSource<out TripHttp.Response.CloseOfflineTrip> {
        // Split the URL into the base URL and its last path segment
        val baseUrl = fullUrl.substringBeforeLast("/")
        val path = fullUrl.substringAfterLast("/")

        // Because observeOn comes before map, the response mapper runs on the IO scheduler and not
        // on the thread that subscribed.
        return provider.createRetrofit(baseUrl).closeOfflineTrip(path, headers, params)
            .observeOn(Schedulers.io())
            .retryWhen(
                RxRetry(
                    CloseOfflineTripRetry(provider),
                    "closeOfflineTripCall"
                )
            )
            .map(CloseOfflineTripResponseMapper(baseUrl, path))
    }
}
