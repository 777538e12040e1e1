/*
 * Invoked with request headers, sends the transponder verification request with the fixed body
 * through a Retrofit service built on the URL's base, then unwraps each response on the IO
 * scheduler via ExpressPassCheckUnwrap.
 */
package com.lantetix.rf.services.providers

import com.lantetix.core.entities.localized.UTHttp
import io.reactivex.ObservableSource
import io.reactivex.schedulers.Schedulers

class ExpressPassCheckCall(
        private val fullUrl: String,
        private val provider: RFHttpsProvider,
        private val body: UTHttp.Body.ExpressPass)
        : (Map<String, String>) -> ObservableSource<out UTHttp.Response.ExpressPass>
{
    @Suppress("UNCHECKED_CAST")
    override operator fun invoke(headers: Map<String, String>)
            : ObservableSource<out UTHttp.Response.ExpressPass>
    {
        // Base URL is everything before the last '/', path is the last segment
        val baseUrl = fullUrl.substringBeforeLast('/')
        val path = fullUrl.substringAfterLast('/')

        return provider.createRetrofit(baseUrl)
                .utVerifyTransponder(path, headers, body)
                .observeOn(Schedulers.io())
                .map(ExpressPassCheckUnwrap(baseUrl, path))
    }
}
