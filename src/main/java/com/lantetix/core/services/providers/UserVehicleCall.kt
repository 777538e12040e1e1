/*
 * Downloads the vehicles registered to a user for the configured region and emits the unwrapped
 * ProfileHttp.Response.DownloadVehicles, retrying network errors as the provider allows.
 */
package com.lantetix.core.services.providers

import com.lantetix.core.entities.user.ProfileHttp
import com.lantetix.core.utils.RFConstant
import com.lantetix.core.utils.RxRetry

import io.reactivex.ObservableSource
import io.reactivex.schedulers.Schedulers

/**
 * Download user vehicle function call.
 */
internal class UserVehicleCall(
    val fullUrl: String,
    val provider: RFHttpsProvider,
    val userId: String
) : (Map<String, String>) -> ObservableSource<out ProfileHttp.Response.DownloadVehicles> {
    override fun invoke(headers: Map<String, String>): ObservableSource<out ProfileHttp.Response.DownloadVehicles> {
        val baseUrl = fullUrl.substringBeforeLast("/")
        val path = fullUrl.substringAfterLast("/")

        // The region goes into the body as RFConstant.REGION unchanged, whereas the trip count
        // call lowercases it; the unwrap reports any non-200 code and throws only outside 2xx.
        val call = provider.createRetrofit(baseUrl)
            .getUserVehicles(
                path,
                headers,
                ProfileHttp.Body.DownloadVehicles(userId, RFConstant.REGION)
            )
            .observeOn(Schedulers.io())
            .retryWhen(RxRetry(UserVehicleNetworkRetry(provider), "::getUserVehicleCall"))
            .map(UserVehicleResponseUnwrap(baseUrl, path))
        return call
    }
}
