/*
 * Turns request headers into a call that records a user's survey (user id, survey id and env),
 * with fullUrl split at its last slash into base URL and path. Responses are observed on the IO
 * scheduler, retried on network failure via the provider's onNetworkRetry, and unwrapped to their
 * data after a status check.
 */
package com.lantetix.core.services.providers

import android.util.Log
import com.lantetix.core.entities.user.ProfileHttp
import com.lantetix.core.utils.RFConstant
import com.lantetix.core.utils.RxRetry
import io.reactivex.ObservableSource
import io.reactivex.schedulers.Schedulers

class UpdateUserSurveyRequest(
    private val fullUrl: String,
    private val provider: RFHttpsProvider,
    private val userId: String,
    private val surveyId: Int,
    private val env: String) :
    (Map<String, String>) -> ObservableSource<out ProfileHttp.Response.UpdateSurvey> {
    override fun invoke(headers: Map<String, String>): ObservableSource<out ProfileHttp.Response.UpdateSurvey> {
        val baseUrl = fullUrl.substringBeforeLast('/')
        val url = fullUrl.substringAfterLast('/')
        Log.d("Survey_url", RFConstant.fullUrls.postUpdateUserSurvey.toString())
        // env is the third UpdateSurvey argument, after userId and surveyId.
        return provider.createRetrofit(baseUrl).updateUserSurvey(url, headers,ProfileHttp.Body.UpdateSurvey(userId =userId,surveyId = surveyId,
            env = env)
        ).observeOn(Schedulers.io()).retryWhen(
            RxRetry(provider::onNetworkRetry, "::getUserSurveyCall")
        ).map { rfHttpResponse ->
            // Any non-200 code is reported; only codes outside 2xx fail the call
            if (rfHttpResponse.code != 200) {
                RFLog.reportError(baseUrl, url, rfHttpResponse)
                // A code such as 201 is only reported. A code such as 500 gives 5, so the stream
                // errors, and it is not retried because retryWhen sits upstream of this map.
                if (rfHttpResponse.code / 100 != 2) {
                    throw Exception(rfHttpResponse.message)

                }
            }
            rfHttpResponse.data
        }
    }

}
