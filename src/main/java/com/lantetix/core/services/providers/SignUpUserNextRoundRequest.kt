/*
 * Builds the sign-up-for-next-round POST for one user as an Observable. Headers come from the
 * caller and the URL is split into a Retrofit base and endpoint. Network failures are retried by
 * the provider's rule, and SignUpUserNextRoundMapper unwraps the result.
 */
package com.lantetix.core.services.providers

import android.util.Log
import com.lantetix.core.entities.trip.TripHttp
import com.lantetix.core.utils.RFConstant
import com.lantetix.core.utils.RxRetry
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

internal class SignUpUserNextRoundRequest(
    private val fullUrl: String,
    private val provider: RFHttpsProvider,
    private val userId: String
) : Function1<Map<String, String>, Observable<TripHttp.Response.SignUpUserNextRound>> {

    override fun invoke(headers: Map<String, String>): Observable<TripHttp.Response.SignUpUserNextRound> {
        val baseUrl: String = fullUrl.substringBeforeLast('/')
        val endPoint: String = fullUrl.substringAfterLast('/')

        Log.d("signUpUserNextRound", "url: ${RFConstant.fullUrls.postSignUpUserNextRound}")

        val body = TripHttp.Body.SignUpUserNextRound(userId, true)

        // retryWhen comes before map, so the mapper's exceptions for non-2xx codes reach the
        // subscriber without a retry.
        return provider
            .createRetrofit(baseUrl)
            .signUpUserForNextRound(endPoint, headers, body)
            .observeOn(Schedulers.io())
            .retryWhen(
                RxRetry(
                    retryCondition = SignUpUserNextRoundRetry(provider),
                    identityTag = "::signUpUserNextRound"
                )
            )
            .map(
                SignUpUserNextRoundMapper(baseUrl, endPoint)
            )

    }
}
