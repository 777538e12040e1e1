/*
 * Uploads a trip's group-shot bitmaps as an Observable request. The caller passes headers, and the
 * full URL is split at its last slash into Retrofit base and endpoint. Network failures are
 * retried as the provider decides, and SubmitGroupShotMapper unwraps the response.
 */
package com.lantetix.core.services.providers

import android.graphics.Bitmap
import com.lantetix.core.entities.trip.TripHttp
import com.lantetix.core.utils.RxRetry
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

internal class SubmitGroupShotRequest(
    private val fullUrl: String,
    private val provider: RFHttpsProvider,
    private val tripId: String,
    private val images: List<Bitmap>
) : Function1<Map<String, String>, Observable<TripHttp.Response.SubmitGroupShot>> {

    override fun invoke(headers: Map<String, String>): Observable<TripHttp.Response.SubmitGroupShot> {
        val baseUrl: String = fullUrl.substringBeforeLast('/')
        val endPoint: String = fullUrl.substringAfterLast('/')
        val body = TripHttp.Body.SubmitGroupShot(tripId, images)

        // The mapper sits after retryWhen, so its status exceptions reach the subscriber without a
        // retry. Only upstream failures are resubscribed.
        return provider
            .createRetrofit(baseUrl)
            .submitGroupShot(endPoint, headers, body)
            .observeOn(Schedulers.io())
            .retryWhen(
                RxRetry(
                    retryCondition = SubmitGroupShotRetry(provider),
                    identityTag = "submitGroupShot"
                )
            )
            .map(
                SubmitGroupShotMapper(baseUrl, endPoint)
            )

    }
}
