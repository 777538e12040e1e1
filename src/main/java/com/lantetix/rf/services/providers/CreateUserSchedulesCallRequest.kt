/*
 * Issues the create-schedule call for given headers: splits the URL at its last '/', posts the
 * body via createSchedule on a Retrofit client for the base, and unwraps responses with
 * CreateUserSchedulesCallHandler on io.
 */
package com.lantetix.rf.services.providers

import com.lantetix.core.entities.schedules.RFScheduleHttp
import io.reactivex.ObservableSource
import io.reactivex.schedulers.Schedulers

internal class CreateUserSchedulesCallRequest(private val fullUrl: String, private val provider: RFHttpsProvider, private val body: RFScheduleHttp.Body.Create): Function1<Map<String, String>, ObservableSource<RFScheduleHttp.Response.Create>> {
    override fun invoke(headers: Map<String, String>): ObservableSource<RFScheduleHttp.Response.Create> {
        val baseUrl = fullUrl.substringBeforeLast('/')
        val subPath = fullUrl.substringAfterLast('/')
        return provider.createRetrofit(baseUrl).createSchedule(subPath, headers, body).observeOn(Schedulers.io()).map(CreateUserSchedulesCallHandler(baseUrl, subPath))
    }
}
