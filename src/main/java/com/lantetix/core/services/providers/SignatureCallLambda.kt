/*
 * Fetches a user's signature. The URL is split at its last slash into a Retrofit base and a path,
 * the body carries only the user id, and failures are retried through RxRetry with the provider's
 * onNetworkRetry. Any code but 200 is reported, and a code outside 200–299 then throws with the
 * response message.
 */
package com.lantetix.core.services.providers

import com.lantetix.core.entities.user.ProfileHttp
import com.lantetix.core.utils.RxRetry
import io.reactivex.ObservableSource

internal class SignatureCallLambda(private val fullUrl:String, private val userId:String,private val provider: RFHttpsProvider):
    (Map<String, String>) -> ObservableSource<out ProfileHttp.Response.DownloadSignature> {
    override fun invoke(header: Map<String, String>): ObservableSource<out ProfileHttp.Response.DownloadSignature> {
        val baseUrl =  fullUrl.substringBeforeLast('/')
        val path = fullUrl.substringAfterLast('/')
        val body = ProfileHttp.Body.DownloadSignature(userId)
        val retrofit = provider.createRetrofit(baseUrl)
        val signatureCall = retrofit.getSignature(path, header, body).retryWhen(
            RxRetry(provider::onNetworkRetry, "::getSignatureCall"))
        return signatureCall.map {
            if (it.code != 200) {
                RFLog.reportError(baseUrl, path, it)
                if (it.code / 100 != 2) { // not a 2xx success
                    throw Exception(it.message)
                }
            }
            it.data
        }
    }
}
