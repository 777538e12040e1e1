/*
 * Issues the link-permission call for a set of headers by splitting the full URL, building a
 * Retrofit client for its base and posting the body to checkLink; responses are unwrapped by
 * CheckLinkCallHandler on the io scheduler.
 */
package com.lantetix.rf.services.providers

import com.lantetix.rf.entities.social.RFSocialHttp
import io.reactivex.ObservableSource
import io.reactivex.schedulers.Schedulers

internal class CheckLinkCallRequest(private val fullUrl: String, private val provider: RFHttpsProvider, private val body: RFSocialHttp.Body.CheckLinkPermission): Function1<Map<String, String>, ObservableSource<RFSocialHttp.Response.CheckLinkPermission>> {
    override fun invoke(headers: Map<String, String>): ObservableSource<RFSocialHttp.Response.CheckLinkPermission> {
        val baseUrl = fullUrl.substringBeforeLast('/')
        val subPath = fullUrl.substringAfterLast('/')
        return provider.createRetrofit(baseUrl).checkLink(subPath, headers, body).observeOn(Schedulers.io()).map(CheckLinkCallHandler(baseUrl, subPath))
    }
}
