/*
 * Turns request headers into an update-trip call whose body carries the trip id, the coordinates
 * and direction, the device's Android ID and its model name. Results are observed on the IO
 * scheduler, and network failures are resubscribed through RxRetry with the provider's
 * onNetworkRetry. Each response is unwrapped to its data after a status check.
 */
package com.lantetix.core.services.providers

import android.os.Build
import android.provider.Settings
import com.lantetix.core.LanteTix
import com.lantetix.core.entities.RFHttpResponse
import com.lantetix.core.entities.geograph.RFLocation
import com.lantetix.core.entities.trip.TripHttp
import com.lantetix.core.utils.RxRetry
import io.reactivex.ObservableSource
import io.reactivex.schedulers.Schedulers

class UpdateTripRequest(
    private val fullUrl: String,
    private val tripId: String,
    private val currentLocation: RFLocation?,
    private val provider: RFHttpsProvider
) :
    (Map<String, String>) -> ObservableSource<out TripHttp.Response.UpdateTrip> {
    override fun invoke(headers: Map<String, String>): ObservableSource<out TripHttp.Response.UpdateTrip> {
        val baseUrl = fullUrl.substringBeforeLast('/')
        val url = fullUrl.substringAfterLast('/')
        // The `context!!` below throws NullPointerException if LanteTix.INSTANCE or its appContext
        // is null.
        val context = LanteTix.INSTANCE?.appContext
        // Without a location, the body sends 0.0 for both latitude and longitude and "X" as the
        // direction.
        val location = doubleArrayOf(
            currentLocation?.latitude ?: 0.0,
            currentLocation?.longitude ?: 0.0
        )
        val direction = currentLocation?.direction ?: "X"
        return provider.createRetrofit(baseUrl)
            .updateTrip(
                url, headers, TripHttp.Body.UpdateTrip(
                    tripId = tripId,
                    currentLocation = location,
                    direction = direction,
                    deviceId = Settings.Secure.getString(
                        context!!.contentResolver, Settings.Secure.ANDROID_ID
                    ),
                    model = Build.MODEL
                )
            ).observeOn(Schedulers.io())
            .retryWhen(RxRetry(provider::onNetworkRetry, "::updateTripCall"))
            .map { it: RFHttpResponse<TripHttp.Response.UpdateTrip> ->
                // Any non-200 code is reported; only codes outside 2xx fail the call
                if (it.code != 200) {
                    RFLog.reportError(baseUrl, url, it)
                    // Integer division keeps the hundreds digit: 204 gives 2 and passes after
                    // being reported, while 404 gives 4 and throws. That error is not retried,
                    // because map sits after retryWhen.
                    if (it.code / 100 != 2) {
                        throw Exception(it.message)

                    }
                }
                return@map it.data
            }
    }
}
