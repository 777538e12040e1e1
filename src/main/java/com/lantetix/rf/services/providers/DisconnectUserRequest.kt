/*
 * Posts a disconnect body to fullUrl with the given headers and maps the reply to its data. Unlike
 * the delete requests, it has no retry.
 */
package com.lantetix.rf.services.providers

import com.lantetix.rf.entities.schedules.RFMatchHttp

import io.reactivex.ObservableSource
import io.reactivex.schedulers.Schedulers

internal class DisconnectUserRequest(
    private val fullUrl: String,
    private val provider: RFHttpsProvider,
    private val body: RFMatchHttp.Body.Disconnect
) : Function1<Map<String, String>, ObservableSource<out RFMatchHttp.Response.Disconnect>> {
    override operator fun invoke(headers: Map<String, String>): ObservableSource<out RFMatchHttp.Response.Disconnect> {
        val baseUrl = fullUrl.substringBeforeLast('/')
        val path = fullUrl.substringAfterLast('/')

        // observeOn moves the response mapping below onto IO scheduler threads.
        return provider.createRetrofit(baseUrl)
            .disconnectUser(path, headers, body)
            .observeOn(Schedulers.io())
            .map(DisconnectUserResponseHandler(baseUrl, path))
    }
}
