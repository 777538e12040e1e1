/*
 * Builds a reactive request for a user's driver statistics. It splits fullUrl, posts the userId,
 * the lowercased region and a fixed environment string with the caller's headers, and maps the
 * response envelope through StatisticsDriverResponseHandler. Errors thrown by that handler reach
 * subscribers, because this chain has no retry step.
 */
package com.lantetix.rf.services.providers

import com.lantetix.rf.entities.RFStatisticsHttp
import com.lantetix.rf.utils.RFConstant
import io.reactivex.ObservableSource
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

internal class StatisticsDriverCall(private val fullUrl: String, private val startDate: Date?, private val endDate: Date?, private val provider: RFHttpsProvider, private val userId: String) : (MutableMap<String, String>) -> ObservableSource<out RFStatisticsHttp.Response.AsDriver> {
    override fun invoke(header: MutableMap<String, String>): ObservableSource<out RFStatisticsHttp.Response.AsDriver> {

        // split full url into base and relative paths due to Retrofit
        val baseUrl = fullUrl.substringBeforeLast('/')
        val relativeUrl = fullUrl.substringAfterLast('/')

        // Formatting in UTC with an English locale keeps the timestamp text independent of the
        // device's time zone and language.
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH)
        sdf.timeZone = TimeZone.getTimeZone("UTC")
        // A null date makes the !! operator throw, and the catch turns that into a null parameter.
        val beginParam = try {
            sdf.format(startDate!!)
        }
        catch (_: Throwable) { null }
        val endParam = try {
            sdf.format(endDate!!)
        }
        catch (_: Throwable) { null }

        // observeOn makes StatisticsDriverResponseHandler run on the io scheduler.
        return provider.createRetrofit(baseUrl)
            .getStatisticsDriver(relativeUrl, header, RFStatisticsHttp.Body(userId, RFConstant.REGION.lowercase(), "production"))
            .observeOn(Schedulers.io())
            .map(StatisticsDriverResponseHandler(baseUrl, relativeUrl))
    }
}
