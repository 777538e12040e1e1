/*
 * Maps a list-delete response to a Boolean that is true when the message contains "success" in any
 * case.
 */
package com.lantetix.rf.services.providers

import com.lantetix.core.entities.RFHttpResponse
import com.lantetix.core.entities.user.ProfileHttp
import com.lantetix.core.services.providers.RFLog

internal class DeleteUserInfoNewResponseHandler(
    private val baseUrl: String,
    private val path: String
) : Function1<RFHttpResponse<ProfileHttp.Response.DeleteUserInfo>, Boolean> {
    override fun invoke(response: RFHttpResponse<ProfileHttp.Response.DeleteUserInfo>): Boolean {
        // Any code other than 200 is reported; only non-2xx codes fail
        if (response.code != 200) {
            RFLog.reportError(baseUrl, path, response)
            if (response.code / 100 != 2) {
                throw Exception(response.message)
            }
        }

        // A 2xx reply with some other message yields false here instead of an error.
        return response.message.contains("success", true)
    }
}
