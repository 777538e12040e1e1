/*
 * Requests the survey status for one user and region, sending a fixed false flag and the
 * ignoreTripLimit debug setting, through a Retrofit client from RFHttpsProvider with retries
 * through onNetworkRetry. After the 2xx check the response data is emitted unchanged. As a side
 * effect, any survey link in the response is stored in the shared RFConstant.surveyLink, where
 * other code can read it.
 */
package com.lantetix.core.services.providers

import android.util.Log

import com.lantetix.core.entities.trip.TripHttp
import com.lantetix.core.utils.RFConstant
import com.lantetix.core.utils.RxRetry

import io.reactivex.ObservableSource
import io.reactivex.schedulers.Schedulers

class SurveyStatusLambda(
    private val fullUrl: String,
    private val provider: RFHttpsProvider,
    private val userId: String,
    private val regionCode: String
) : (Map<String, String>) -> ObservableSource<out TripHttp.Response.SurveyStatus> {

    override fun invoke(headers: Map<String, String>): ObservableSource<out TripHttp.Response.SurveyStatus> {
        val baseUrl = fullUrl.substringBeforeLast('/')
        val path = fullUrl.substringAfterLast('/')
        return provider.createRetrofit(baseUrl)
            .surveyStatus(
                path,
                headers,
                TripHttp.Body.SurveyStatus(userId, false, regionCode, RFConstant.debugs.ignoreTripLimit)
            )
            .observeOn(Schedulers.io())
            .retryWhen(RxRetry(provider::onNetworkRetry, "checkSurveyStatus"))
            .map {
                if (it.code != 200) {
                    RFLog.reportError(baseUrl, path, it)
                    if (it.code / 100 != 2) throw Exception(it.message)
                }

                val response = it.data

                // When data or its link is null, the value already stored in surveyLink is kept
                // and not cleared.
                if (response?.surveyLink != null) {
                    RFConstant.surveyLink = response.surveyLink.toString()
                    Log.d(
                        "checkSurveyStatus",
                        "surveyLink: ${RFConstant.surveyLink}"
                    )
                }
                it.data
            }
    }
}
