/*
 * Requests one user's trip history for an optional UTC date window and emits the unwrapped
 * ProfileHttp.Response.TripHistory. Each invoke builds a Retrofit client for the URL's base and
 * retries network failures as the provider's onNetworkRetry decides. It then unwraps the response,
 * so a bad status code fails the stream without a retry.
 */
package com.lantetix.core.services.providers

import com.lantetix.core.entities.user.ProfileHttp
import com.lantetix.core.utils.RxRetry

import io.reactivex.ObservableSource
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Download trip history function call.
 */
internal class TripHistoryCall(
    val fullUrl: String,
    val startDate: Date?,
    val endDate: Date?,
    val provider: RFHttpsProvider,
    val userId: String
) : (Map<String, String>) -> ObservableSource<out ProfileHttp.Response.TripHistory> {
    override fun invoke(headers: Map<String, String>): ObservableSource<out ProfileHttp.Response.TripHistory> {
        val baseUrl = fullUrl.substringBeforeLast("/")
        val path = fullUrl.substringAfterLast("/")

        // The pattern writes a literal Z, so the text is only correct because the zone is set to
        // UTC on the next line.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH)
        dateFormat.timeZone = TimeZone.getTimeZone("UTC")

        // A null start date throws at !! and is caught, so the body carries null for an open
        // start.
        val startDateString = try {
            dateFormat.format(startDate!!)
        } catch (ignored: Throwable) {
            null
        }

        val endDateString = try {
            dateFormat.format(endDate!!)
        } catch (ignored: Throwable) {
            null
        }

        val call = provider.createRetrofit(baseUrl).getTripHistory(
            path, headers,
            ProfileHttp.Body.TripHistory(userId, startDateString, endDateString)
        ).observeOn(Schedulers.io()).retryWhen(
            RxRetry(
                TripHistoryNetworkRetry(provider),
                "::getTripHistoryCallV2"
            )
        ).map(TripHistoryResponseUnwrap(baseUrl, path))

        return call
    }
}
