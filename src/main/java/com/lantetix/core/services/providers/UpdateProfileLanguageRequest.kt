/*
 * Turns request headers into a call that posts the user's language to the profile endpoint,
 * retries failures through RxRetry with an UpdateProfileLanguageRetry, and maps each response
 * through an UpdateProfileLanguageMapper built from both URL parts.
 */
package com.lantetix.core.services.providers

import com.lantetix.core.entities.user.ProfileHttp
import com.lantetix.core.utils.RxRetry
import io.reactivex.ObservableSource

class UpdateProfileLanguageRequest(
    private val fullUrl: String,
    private val provider: RFHttpsProvider,
    private val userId: String,
    private val language: String
) :
    (Map<String, String>) -> ObservableSource<out ProfileHttp.Response.UserLanguage> {
    override fun invoke(headers: Map<String, String>): ObservableSource<out ProfileHttp.Response.UserLanguage> {
        val baseUrl = fullUrl.substringBeforeLast('/')
        val url = fullUrl.substringAfterLast('/')
        return provider.createRetrofit(baseUrl).updateProfileLanguage(
            url,
            headers,
            ProfileHttp.Body.UserLanguage(userId = userId, language = language)
        ).retryWhen(RxRetry(UpdateProfileLanguageRetry(provider), "::updateProfileLanguageCall"))
            .map(UpdateProfileLanguageMapper(baseUrl, url))
    }
}
