/*
 * Runs the connect call for given headers: splits the full URL into base and sub-path, calls
 * connectUser on a Retrofit client for the base, and unwraps responses with ConnectUserCallHandler
 * on the io scheduler.
 */
package com.lantetix.rf.services.providers

import com.lantetix.rf.entities.schedules.RFMatchHttp
import io.reactivex.ObservableSource
import io.reactivex.schedulers.Schedulers

internal class ConnectUserCallRequest(private val fullUrl: String, private val provider: RFHttpsProvider, private val body: RFMatchHttp.Body.Connect): Function1<Map<String, String>, ObservableSource<RFMatchHttp.Response.Connect>> {
    override fun invoke(headers: Map<String, String>): ObservableSource<RFMatchHttp.Response.Connect> {
        val baseUrl = fullUrl.substringBeforeLast('/')
        val subPath = fullUrl.substringAfterLast('/')
        return provider.createRetrofit(baseUrl).connectUser(subPath, headers, body).observeOn(Schedulers.io()).map(ConnectUserCallHandler(baseUrl, subPath))
    }
}
