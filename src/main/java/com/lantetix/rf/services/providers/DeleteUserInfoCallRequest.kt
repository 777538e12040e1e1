/*
 * Sends a single-user delete to fullUrl with the given headers. It retries network failures
 * through RxRetry and the provider's retry rule, then maps the reply to a success flag.
 */
package com.lantetix.rf.services.providers

import com.lantetix.core.entities.user.ProfileHttp
import com.lantetix.core.utils.RxRetry

import io.reactivex.ObservableSource

internal class DeleteUserInfoCallRequest(
    private val fullUrl: String,
    private val provider: RFHttpsProvider,
    private val userId: String
) : Function1<Map<String, String>, ObservableSource<out Boolean>> {
    override fun invoke(headers: Map<String, String>): ObservableSource<out Boolean> {
        val baseUrl = fullUrl.substringBeforeLast('/')
        val path = fullUrl.substringAfterLast('/')

        return provider.createRetrofit(baseUrl)
            .deleteUser(path, headers, ProfileHttp.Body.Delete(userId))
            .retryWhen(RxRetry(
                DeleteUserInfoCallRetryHandler(provider), "::deleteUserInfoCall"
            ))
            .map(DeleteUserInfoCallResponseHandler(baseUrl, path))
    }
}
