/*
 * Runs the delete-schedule call for given headers: splits the URL at its last '/', sends the body
 * via deleteSchedule on a Retrofit client for the base, and unwraps responses with
 * DeleteScheduleCallHandler on io.
 */
package com.lantetix.rf.services.providers

import com.lantetix.core.entities.schedules.RFScheduleHttp
import io.reactivex.ObservableSource
import io.reactivex.schedulers.Schedulers

internal class DeleteScheduleCallRequest(private val fullUrl: String, private val provider: RFHttpsProvider, private val body: RFScheduleHttp.Body.Delete): Function1<Map<String, String>, ObservableSource<RFScheduleHttp.Response.Delete>> {
    override fun invoke(headers: Map<String, String>): ObservableSource<RFScheduleHttp.Response.Delete> {
        val baseUrl = fullUrl.substringBeforeLast('/')
        val subPath = fullUrl.substringAfterLast('/')
        return provider.createRetrofit(baseUrl).deleteSchedule(subPath, headers, body).observeOn(Schedulers.io()).map(DeleteScheduleCallHandler(baseUrl, subPath))
    }
}
