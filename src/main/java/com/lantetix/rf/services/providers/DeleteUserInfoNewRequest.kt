/*
 * Sends a delete for a list of user ids to fullUrl. It splits the URL into base and path, retries
 * network failures through RxRetry, and maps the reply to a success flag.
 */
package com.lantetix.rf.services.providers

import com.lantetix.core.entities.user.ProfileHttp
import com.lantetix.core.utils.RxRetry

import io.reactivex.ObservableSource

internal class DeleteUserInfoNewRequest(
    private val fullUrl: String,
    private val provider: RFHttpsProvider,
    private val userId: List<String>
) : Function1<Map<String, String>, ObservableSource<out Boolean>> {
    override fun invoke(headers: Map<String, String>): ObservableSource<out Boolean> {
        val baseUrl = fullUrl.substringBeforeLast('/')
        val path = fullUrl.substringAfterLast('/')

        return provider.createRetrofit(baseUrl)
            .deleteUserInfoNew(path, headers, ProfileHttp.Body.DeleteUserInfo(userId))
            .retryWhen(RxRetry(
                DeleteUserInfoNewRetryHandler(provider), "::deleteUserInfoCallNew"
            ))
            .map(DeleteUserInfoNewResponseHandler(baseUrl, path))
    }
}
