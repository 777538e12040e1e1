/*
 * Builds a reactive request that fetches a user's survey by posting the userId with the caller's
 * headers. It retries network failures as the provider decides, then unwraps the response envelope
 * on the io scheduler. It reports codes other than 200 and throws on codes outside 2xx.
 */
package com.lantetix.rf.services.providers

import com.lantetix.core.entities.user.ProfileHttp
import com.lantetix.core.services.providers.RFLog
import com.lantetix.core.utils.RxRetry
import io.reactivex.ObservableSource
import io.reactivex.schedulers.Schedulers

internal class UserSurveyCall(private val fullUrl: String, private val provider: RFHttpsProvider, private val userId: String) : (MutableMap<String, String>) -> ObservableSource<out ProfileHttp.Response.UserSurvey> {
    override fun invoke(header: MutableMap<String, String>): ObservableSource<out ProfileHttp.Response.UserSurvey> {

        // split full url into base and relative paths due to Retrofit
        val baseUrl = fullUrl.substringBeforeLast('/')
        val relativeUrl = fullUrl.substringAfterLast('/')

        return provider.createRetrofit(baseUrl)
            .getUserSurvey(relativeUrl, header, ProfileHttp.Body.UserSurvey(userId))
            .observeOn(Schedulers.io())
            .retryWhen(RxRetry(provider::onNetworkRetry, "::getUserSurveyCall"))
            .map { response ->
                if (response.code != 200) {
                    RFLog.reportError(baseUrl, relativeUrl, response)
                    // A 201 is reported and still returns data, while a 403 gives 4 and throws.
                    if (response.code / 100 != 2)
                        throw Exception(response.message)
                }
                response.data
            }
    }
}
