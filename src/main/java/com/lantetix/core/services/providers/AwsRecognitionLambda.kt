/*
 * Sends a face-comparison request whose body is the first two strings of list, through a Retrofit
 * client from RFHttpsProvider, retrying through onNetworkRetry, and emits the response data once
 * the status passes the 2xx check.
 */
package com.lantetix.core.services.providers

import com.lantetix.core.entities.AWSRecognitionHttp
import com.lantetix.core.utils.RxRetry

import io.reactivex.ObservableSource
import io.reactivex.schedulers.Schedulers

class AwsRecognitionLambda(
    private val fullUrl: String,
    private val provider: RFHttpsProvider,
    private val list: MutableList<String>
) : (Map<String, String>) -> ObservableSource<out AWSRecognitionHttp.Response> {

    override fun invoke(headers: Map<String, String>): ObservableSource<out AWSRecognitionHttp.Response> {
        val baseUrl = fullUrl.substringBeforeLast('/')
        val path = fullUrl.substringAfterLast('/')
        return provider.createRetrofit(baseUrl)
            .compareFaces(path, headers, AWSRecognitionHttp.Body(list[0], list[1]))
            .observeOn(Schedulers.io())
            .retryWhen(RxRetry(provider::onNetworkRetry, "::awsRecognition"))
            .map {
                if (it.code != 200) {
                    RFLog.reportError(baseUrl, path, it)
                    if (it.code / 100 != 2) throw Exception(it.message)
                }
                it.data
            }
    }
}
