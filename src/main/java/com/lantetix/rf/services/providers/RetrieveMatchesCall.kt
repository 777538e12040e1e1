/*
 * Fetches matches by posting a prebuilt request body, with headers passed at invoke time, to the
 * endpoint named by the URL's last segment, and emits the response data.
 */
package com.lantetix.rf.services.providers

import com.lantetix.core.services.providers.RFLog
import com.lantetix.rf.entities.schedules.RFMatchHttp
import io.reactivex.ObservableSource
import io.reactivex.schedulers.Schedulers

class RetrieveMatchesCall(private val fullUrl: String
                        , private val provider: RFHttpsProvider
                        , private val body: RFMatchHttp.Body.Retrieve): (Map<String, String>) -> ObservableSource<out RFMatchHttp.Response.Retrieve> {

    override fun invoke(headers: Map<String, String>): ObservableSource<out RFMatchHttp.Response.Retrieve> {

        val serviceUri = fullUrl.substringBeforeLast('/')
        val targetUri = fullUrl.substringAfterLast('/')

        return provider.createRetrofit(serviceUri)
                .retrieveMatches(targetUri
                                , headers
                                , body)
                .observeOn(Schedulers.io())
                .map { response ->

                    if (response.code != 200) {
                        RFLog.reportError(serviceUri, targetUri, response)
                        // Integer division groups codes by hundreds: 201 / 100 is 2 and passes,
                        // while 500 / 100 is 5 and throws with the server message.
                        if (response.code / 100 != 2) throw Exception(response.message)
                    }
                    response.data
                }
    }
}
