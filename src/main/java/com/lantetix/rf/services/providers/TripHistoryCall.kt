/*
 * Builds a reactive request for a user's trip history between two optional dates. It retries
 * network failures as the provider decides and unwraps the response envelope on the io scheduler.
 * It reports codes other than 200 and throws on codes outside 2xx.
 */
package com.lantetix.rf.services.providers

import com.lantetix.core.services.providers.RFLog
import com.lantetix.core.utils.RxRetry
import com.lantetix.rf.entities.RFStatisticsHttp
import io.reactivex.ObservableSource
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

internal class TripHistoryCall(private val fullUrl: String, private val startDate: Date?, private val endDate: Date?, private val provider: RFHttpsProvider, private val userId: String) : (MutableMap<String, String>) -> ObservableSource<out RFStatisticsHttp.Response.History> {
    override fun invoke(header: MutableMap<String, String>): ObservableSource<out RFStatisticsHttp.Response.History> {

        // split full url into base and relative paths due to Retrofit
        val baseUrl = fullUrl.substringBeforeLast('/')
        val relativeUrl = fullUrl.substringAfterLast('/')

        // Timestamps are written in UTC with a literal Z suffix and an English locale, so the text
        // doesn't change with the device's zone or language.
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH)
        sdf.timeZone = TimeZone.getTimeZone("UTC")
        // A null startDate or endDate throws at !!, and the catch yields null, so the body carries
        // null for that bound.
        val beginParam = try {
            sdf.format(startDate!!)
        }
        catch (_: Throwable) { null }
        val endParam = try {
            sdf.format(endDate!!)
        }
        catch (_: Throwable) { null }

        return provider.createRetrofit(baseUrl)
            .getTripHistory(relativeUrl, header, RFStatisticsHttp.Body.History(userId, beginParam, endParam))
            .observeOn(Schedulers.io())
            .retryWhen(RxRetry(provider::onNetworkRetry, "::getTripHistoryCall"))
            .map { response ->
                if (response.code != 200) {
                    RFLog.reportError(baseUrl, relativeUrl, response)
                    // Codes such as 206 are logged but still yield data, while 503 gives 5 and
                    // throws.
                    if (response.code / 100 != 2) {
                        throw Exception(response.message)
                    }
                }
                response.data
            }
    }
}
