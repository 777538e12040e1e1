/*
 * Requests credit for one trip. The object holds the URL and trip id, and each invoke with headers
 * asks the provider for a client for the URL's base and posts the trip id to its last segment.
 */
package com.lantetix.rf.services.providers

import com.lantetix.core.services.providers.RFLog
import com.lantetix.rf.entities.RFFeedbackHttp
import io.reactivex.ObservableSource
import io.reactivex.schedulers.Schedulers

class RequestCreditCall(private val fullUrl: String
                      , private val provider: RFHttpsProvider
                      , private val tripId: String): (Map<String, String>) -> ObservableSource<out RFFeedbackHttp.Response.RequestCredit> {

    override fun invoke(headers: Map<String, String>): ObservableSource<out RFFeedbackHttp.Response.RequestCredit> {

        // Splitting at the last slash: ".../feedback/requestCredit" yields ".../feedback" and
        // "requestCredit".
        val serviceUri = fullUrl.substringBeforeLast('/')
        val targetUri = fullUrl.substringAfterLast('/')

        return provider.createRetrofit(serviceUri)
                .requestCredit(targetUri
                                , headers
                                , RFFeedbackHttp.Body.RequestCredit(tripId))
                .observeOn(Schedulers.io())
                .map { response ->

                    if (response.code != 200) {
                        RFLog.reportError(serviceUri, targetUri, response)
                        if (response.code / 100 != 2) throw Exception(response.message)
                    }
                    response.data
                }
    }
}
