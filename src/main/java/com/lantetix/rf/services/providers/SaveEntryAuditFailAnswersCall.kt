/*
 * Saves the answers and comments for a failed entry audit. The user id, answer list and comment
 * text are wrapped into one body and posted with per-call headers. Failures of the request go
 * through the provider's onNetworkRetry via RxRetry, and the response envelope is then unwrapped
 * into its data.
 */
package com.lantetix.rf.services.providers

import com.lantetix.core.entities.trip.TripHttp
import com.lantetix.core.services.providers.RFLog
import com.lantetix.core.utils.RxRetry
import io.reactivex.ObservableSource
import io.reactivex.schedulers.Schedulers

class SaveEntryAuditFailAnswersCall(private val fullUrl: String
                                  , private val provider: RFHttpsProvider
                                  , private val userId: String
                                  , private val entryAuditFailAnswers: ArrayList<TripHttp.EntryAuditFailAnswers>
                                  , private val comments : String) : (Map<String, String>) -> ObservableSource<out TripHttp.Response.SaveEntryAuditFailAnswers> {

    override fun invoke(headers: Map<String, String>): ObservableSource<out TripHttp.Response.SaveEntryAuditFailAnswers> {

        val serviceUri = fullUrl.substringBeforeLast('/')
        val targetUri = fullUrl.substringAfterLast('/')

        return provider.createRetrofit(serviceUri)
                .saveEntryAuditFailAnswers(targetUri
                                         , headers
                                         , TripHttp.Body.SaveEntryAuditFailAnswers(userId
                                         , entryAuditFailAnswers
                                         , comments))
                .observeOn(Schedulers.io())
                .retryWhen(RxRetry(provider::onNetworkRetry, "::saveEntryAuditFailAnswers"))
                .map { response ->

                    if (response.code != 200) {
                        RFLog.reportError(serviceUri, targetUri, response)
                        if (response.code / 100 != 2) throw Exception(response.message)
                    }
                    response.data
                }
    }
}
