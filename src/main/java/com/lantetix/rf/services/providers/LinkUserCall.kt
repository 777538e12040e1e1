/*
 * Sends a link-user request with the caller's headers and body to fullUrl, then unwraps the
 * response envelope on the io scheduler, reporting any code other than 200 and failing only on
 * codes outside 2xx.
 */
package com.lantetix.rf.services.providers

import com.lantetix.core.services.providers.RFLog
import com.lantetix.rf.entities.social.RFSocialHttp
import io.reactivex.ObservableSource
import io.reactivex.schedulers.Schedulers

internal class LinkUserCall(private val fullUrl: String, private val provider: RFHttpsProvider, private val body: RFSocialHttp.Body.SendLinkRequest) : (MutableMap<String, String>) -> ObservableSource<out RFSocialHttp.Response.SendLinkRequest> {
    override fun invoke(header: MutableMap<String, String>): ObservableSource<out RFSocialHttp.Response.SendLinkRequest> {

        // split full url into base and relative paths due to Retrofit
        val baseUrl = fullUrl.substringBeforeLast('/')
        // Splitting at the last slash turns a/b/c into base a/b and relative c, and a URL with no
        // slash yields the whole string for both parts.
        val relativeUrl = fullUrl.substringAfterLast('/')

        return provider.createRetrofit(baseUrl)
            .linkUser(relativeUrl, header, body)
            .observeOn(Schedulers.io())
            .map { response ->
                if (response.code != 200) {
                    RFLog.reportError(baseUrl, relativeUrl, response)
                    // Integer division groups codes by hundreds: 204 gives 2 and still returns
                    // data, while 404 gives 4 and throws.
                    if (response.code / 100 != 2)
                        throw Exception(response.message)
                }
                response.data
            }
    }
}
