/*
 * Builds the request that posts a driver statistics body for one user and turns the reply into an
 * RFTripCount.Response.AsDriver stream. The caller supplies the headers through invoke. The URL is
 * split into a Retrofit base and a path, and the provider builds the client.
 * TripCountResponseMapper then shapes each emitted response on the io scheduler.
 */
package com.lantetix.core.services.providers

import com.lantetix.core.entities.RFTripCount
import com.lantetix.core.utils.RFConstant

import io.reactivex.ObservableSource
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Download trip count function call.
 */
internal class TripCountCall(
    val fullUrl: String,
    val startDate: Date?,
    val endDate: Date?,
    val provider: RFHttpsProvider,
    val userId: String
) : (Map<String, String>) -> ObservableSource<out RFTripCount.Response.AsDriver> {
    override fun invoke(headers: Map<String, String>): ObservableSource<out RFTripCount.Response.AsDriver> {
        val baseUrl = fullUrl.substringBeforeLast("/")
        val path = fullUrl.substringAfterLast("/")

        val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH)
        dateFormat.timeZone = TimeZone.getTimeZone("UTC")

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

        val call = provider.createRetrofit(baseUrl).getStatisticsDriver(
            path, headers,
            RFTripCount.Body(userId, RFConstant.REGION.lowercase(Locale.ROOT), "production")
        ).observeOn(Schedulers.io()).map(TripCountResponseMapper(baseUrl, path))
        return call
    }
}
