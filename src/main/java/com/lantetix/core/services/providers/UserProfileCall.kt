/*
 * Fetches one user's profile as ProfileHttp.Response.Download, retrying network failures through
 * the provider's onNetworkRetry and then unwrapping the response.
 */
package com.lantetix.core.services.providers

import com.lantetix.core.entities.user.ProfileHttp
import com.lantetix.core.utils.RxRetry

import io.reactivex.ObservableSource

/**
 * Download user profile function call.
 */
internal class UserProfileCall(
    val fullUrl: String,
    val provider: RFHttpsProvider,
    val userId: String
) : (Map<String, String>) -> ObservableSource<out ProfileHttp.Response.Download> {
    override fun invoke(headers: Map<String, String>): ObservableSource<out ProfileHttp.Response.Download> {
        val baseUrl = fullUrl.substringBeforeLast("/")
        val path = fullUrl.substringAfterLast("/")

        // There is no observeOn here, so the retries and the unwrap run on whatever thread the
        // Retrofit source emits on.
        val call = provider.createRetrofit(baseUrl)
            .getProfile(path, headers, ProfileHttp.Body.Download(userId))
            .retryWhen(RxRetry(UserProfileNetworkRetry(provider), "::getUserProfileCall"))
            .map(UserProfileResponseUnwrap(baseUrl, path))
        return call
    }
}
