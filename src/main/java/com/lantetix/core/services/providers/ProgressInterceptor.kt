/*
 * OkHttp interceptor that lets the request go ahead, then swaps the response body for a
 * DownloadResponseBody that is given the onDownload callback for reporting progress.
 */
package com.lantetix.core.services.providers

import okhttp3.Interceptor
import okhttp3.Response

class ProgressInterceptor(private val onDownload: (Long, Long) -> Unit) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalResponse = chain.proceed(chain.request())
        return originalResponse.newBuilder()
            .body(RFHttpsProvider.DownloadResponseBody(originalResponse.body!!, onDownload))
            .build()
    }
}
