/*
 * Downloads a user's schedules as RFScheduleHttp.Response.Download. It takes headers from invoke,
 * builds a Retrofit client for the URL's base, delivers on the io scheduler, retries on network
 * errors via the provider, then unwraps.
 */
package com.lantetix.core.services.providers

import com.lantetix.core.entities.schedules.RFScheduleHttp
import com.lantetix.core.utils.RxRetry

import io.reactivex.ObservableSource
import io.reactivex.schedulers.Schedulers

/**
 * Download user schedule function call.
 */
internal class UserSchedulesCall(
    val fullUrl: String,
    val provider: RFHttpsProvider,
    val userId: String
) : (Map<String, String>) -> ObservableSource<out RFScheduleHttp.Response.Download> {
    override fun invoke(headers: Map<String, String>): ObservableSource<out RFScheduleHttp.Response.Download> {
        val baseUrl = fullUrl.substringBeforeLast("/")
        val path = fullUrl.substringAfterLast("/")

        // map sits after retryWhen, so an exception the unwrap throws for a non-2xx code (say 500)
        // ends the stream instead of being retried; a 204 is only reported.
        val call = provider.createRetrofit(baseUrl)
            .getUserSchedules(path, headers, RFScheduleHttp.Body.Download(userId))
            .observeOn(Schedulers.io())
            .retryWhen(RxRetry(UserSchedulesNetworkRetry(provider), "::getUserSchedulesCall"))
            .map(UserSchedulesResponseUnwrap(baseUrl, path))
        return call
    }
}
