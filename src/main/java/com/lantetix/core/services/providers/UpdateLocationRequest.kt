/*
 * Posts a trip's travelled distance and route points as an Observable. The full URL is split into
 * Retrofit base and endpoint, and caller headers go with the request. Network failures are retried
 * through the provider's rule, and UpdateLocationMapper turns the envelope into its payload.
 */
package com.lantetix.core.services.providers

import com.lantetix.core.entities.trip.RoutePoint
import com.lantetix.core.entities.trip.TripHttp
import com.lantetix.core.utils.RxRetry
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

internal class UpdateLocationRequest(
    private val fullUrl: String,
    private val provider: RFHttpsProvider,
    private val tripId: String,
    private val distance: Float,
    private val routePoints: List<RoutePoint>,
) : Function1<Map<String, String>, Observable<TripHttp.Response.UpdateLocation>> {

    override fun invoke(headers: Map<String, String>): Observable<TripHttp.Response.UpdateLocation> {
        val baseUrl: String = fullUrl.substringBeforeLast('/')
        val endPoint: String = fullUrl.substringAfterLast('/')
        val body = TripHttp.Body.UpdateLocation(tripId, distance, routePoints)

        // The mapper follows retryWhen, so a non-2xx status it throws on is passed to the
        // subscriber and not retried.
        return provider
            .createRetrofit(baseUrl)
            .updateLocation(endPoint, headers, body)
            .observeOn(Schedulers.io())
            .retryWhen(
                RxRetry(
                    retryCondition = UpdateLocationRetry(provider),
                    identityTag = "::updateLocationCall"
                )
            )
            .map(
                UpdateLocationMapper(baseUrl, endPoint)
            )

    }
}
