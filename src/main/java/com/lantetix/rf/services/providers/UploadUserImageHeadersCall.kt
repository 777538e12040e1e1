/*
 * Invoked with request headers, uploads a Base64 profile picture for a user through a Retrofit
 * service built from the URL's base. Failed requests are retried through RxRetry using the
 * provider's retry hook. The response is then unwrapped to its UploadPicture data, with non-200
 * codes logged and codes outside 200–299 turned into errors.
 */
package com.lantetix.rf.services.providers

import com.lantetix.core.entities.user.ProfileHttp
import com.lantetix.core.services.providers.RFLog
import com.lantetix.core.utils.RxRetry
import io.reactivex.ObservableSource

class UploadUserImageHeadersCall(
        private val fullUrl: String,
        private val provider: RFHttpsProvider,
        private val userId: String,
        private val profilePictureBase64: String,
        private val isRealPerson: Boolean)
        : (Map<String, String>) -> ObservableSource<out ProfileHttp.Response.UploadPicture>
{
    @Suppress("UNCHECKED_CAST")
    override operator fun invoke(headers: Map<String, String>)
            : ObservableSource<out ProfileHttp.Response.UploadPicture>
    {
        // Base URL is everything before the last '/', path is the last segment
        val baseUrl = fullUrl.substringBeforeLast('/')
        val path = fullUrl.substringAfterLast('/')

        return provider.createRetrofit(baseUrl)
                .uploadProfileImage(path,
                                    headers,
                                    ProfileHttp.Body.UploadPicture(
                                            phone = userId,
                                            profilePictureBase64 = profilePictureBase64,
                                            isRealPerson = isRealPerson
                                        )
                                    )
                .retryWhen(RxRetry(provider::onNetworkRetry, "::uploadUserImageCall"))
                .map {
                    // Report any non-200 code, fail only on non-2xx codes
                    if (it.code != 200)
                    {
                        RFLog.reportError(baseUrl, path, it)

                        // Integer division: 201 gives 2 and passes; 500 gives 5 and throws.
                        if (it.code.div(100) != 2)
                            throw Exception(it.message)
                    }
                    it.data
                }
    }
}
