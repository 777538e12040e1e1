/*
 * Updates a schedule by posting a body built by the caller, with headers supplied per invoke, to
 * the endpoint named by the URL's last segment, and emits the unwrapped response data.
 */
package com.lantetix.rf.services.providers

import com.lantetix.core.entities.schedules.RFScheduleHttp
import com.lantetix.core.services.providers.RFLog
import io.reactivex.ObservableSource
import io.reactivex.schedulers.Schedulers

class UpdateScheduleCall(private val fullUrl: String
                       , private val provider: RFHttpsProvider
                       , private val body: RFScheduleHttp.Body.Update): (Map<String, String>) -> ObservableSource<out RFScheduleHttp.Response.Update> {

    override fun invoke(headers: Map<String, String>): ObservableSource<out RFScheduleHttp.Response.Update> {

        val serviceUri = fullUrl.substringBeforeLast('/')
        val targetUri = fullUrl.substringAfterLast('/')

        // The client is requested for the base part only; the endpoint travels as the first
        // argument of updateSchedule.
        return provider.createRetrofit(serviceUri)
                .updateSchedule(targetUri
                                , headers
                                , body)
                .observeOn(Schedulers.io())
                .map { response ->

                    if (response.code != 200) {
                        RFLog.reportError(serviceUri, targetUri, response)
                        // The exception carries response.message; a 400 (400 / 100 = 4) ends the
                        // stream with onError.
                        if (response.code / 100 != 2) throw Exception(response.message)
                    }
                    response.data
                }
    }
}
