/*
 * Sends the user-profile update for a given header map, splitting the URL at its last '/',
 * retrying failed calls through the provider's onNetworkRetry, and unwrapping the response
 * envelope.
 */
package com.lantetix.rf.services.providers

import com.lantetix.core.entities.user.ProfileHttp
import com.lantetix.core.utils.RxRetry
import io.reactivex.ObservableSource

internal class UpdateUserProfileCallFunction(
    private val fullUrl: String,
    private val provider: RFHttpsProvider,
    private val body: ProfileHttp.Body.UpdateProfile
) : (Map<String, String>) -> ObservableSource<out ProfileHttp.Response.UpdateProfile> {

    override fun invoke(headers: Map<String, String>): ObservableSource<out ProfileHttp.Response.UpdateProfile> {
        val path = fullUrl.substringBeforeLast('/')
        // If fullUrl contains no '/', both path and method are the whole string, because these
        // Kotlin calls return the receiver when the delimiter is missing.
        val method = fullUrl.substringAfterLast('/')
        return provider.createRetrofit(path)
            .updateUserProfile(method, headers, body)
            .retryWhen(RxRetry(UpdateUserProfileRetryFunction(provider), "::updateUserProfileCall"))
            .map(UpdateUserProfileResponseMapper(path, method))
    }
}
