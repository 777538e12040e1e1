/*
 * Builds the claim-incentive call from the request headers it is given. The full URL is split into
 * a base URL and its last segment, and the provider's Retrofit service sends the claim. Failures
 * pass through the retry policy, and the response mapper unwraps the result.
 */
package com.lantetix.core.services.providers

import com.lantetix.core.entities.geograph.RFIncentiveHttp
import com.lantetix.core.utils.RxRetry

import io.reactivex.ObservableSource
import io.reactivex.schedulers.Schedulers

internal class ClaimIncentiveRequest(
    private val fullUrl: String,
    private val provider: RFHttpsProvider,
    private val params: RFIncentiveHttp.Body.Claim
) : Function1<Map<String, String>, ObservableSource<out RFIncentiveHttp.Response.Claim>> {
    override fun invoke(headers: Map<String, String>): ObservableSource<out RFIncentiveHttp.Response.Claim> {
        // Split the URL into the base URL and its last path segment
        val baseUrl = fullUrl.substringBeforeLast("/")
        val path = fullUrl.substringAfterLast("/")

        return provider.createRetrofit(baseUrl, 8L).claimIncentive(path, headers, params)
            .observeOn(Schedulers.io())
            .retryWhen(RxRetry(ClaimIncentiveRetry(provider), "::claimIncentiveCall"))
            .map(ClaimIncentiveResponseMapper(baseUrl, path))
    }
}
