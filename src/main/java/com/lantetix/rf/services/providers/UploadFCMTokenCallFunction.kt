/*
 * Registers the device's FCM token for a given header map, building the request body from the
 * stored token, user id, active flag and Android id each time it is invoked, then unwrapping the
 * response.
 */
package com.lantetix.rf.services.providers

import com.lantetix.rf.entities.user.FCMHttp
import io.reactivex.ObservableSource
import io.reactivex.schedulers.Schedulers

internal class UploadFCMTokenCallFunction(
    private val fullUrl: String,
    private val provider: RFHttpsProvider,
    private val fcmToken: String,
    private val userId: String,
    private val isActive: Boolean,
    private val androidId: String
) : (Map<String, String>) -> ObservableSource<out FCMHttp.Response.UploadFCMToken> {

    override fun invoke(headers: Map<String, String>): ObservableSource<out FCMHttp.Response.UploadFCMToken> {
        val path = fullUrl.substringBeforeLast('/')
        val method = fullUrl.substringAfterLast('/')
        // No retryWhen is applied, so any failure reaches the subscriber at once, and observeOn
        // runs the mapper on the io scheduler.
        return provider.createRetrofit(path)
            .uploadFCMToken(method, headers, FCMHttp.Body.UploadFCMToken(fcmToken, userId, isActive, androidId))
            .observeOn(Schedulers.io())
            .map(UploadFCMTokenResponseMapper(path, method))
    }
}
