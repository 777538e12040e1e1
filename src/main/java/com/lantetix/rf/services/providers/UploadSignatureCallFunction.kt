/*
 * Uploads a signature for a given header map, wrapping the user id and the FloatArray into the
 * request body, retrying through the provider's onNetworkRetry, and unwrapping the response
 * envelope.
 */
package com.lantetix.rf.services.providers

import com.lantetix.core.entities.user.ProfileHttp
import com.lantetix.core.utils.RxRetry
import io.reactivex.ObservableSource

internal class UploadSignatureCallFunction(
    private val fullUrl: String,
    private val provider: RFHttpsProvider,
    private val userId: String,
    private val signature: FloatArray
) : (Map<String, String>) -> ObservableSource<out ProfileHttp.Response.UploadSignature> {

    override fun invoke(headers: Map<String, String>): ObservableSource<out ProfileHttp.Response.UploadSignature> {
        val path = fullUrl.substringBeforeLast('/')
        val method = fullUrl.substringAfterLast('/')

        return provider.createRetrofit(path)
            .uploadSignature(method, headers, ProfileHttp.Body.UploadSignature(userId, signature))
            .retryWhen(RxRetry(UploadSignatureRetryFunction(provider), "::uploadSignatureCall"))
            .map(UploadSignatureResponseMapper(path, method))
    }
}
