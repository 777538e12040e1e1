/*
 * Reduces a single-user delete response to a Boolean, after logging non-200 codes and failing on
 * non-2xx ones.
 */
package com.lantetix.rf.services.providers

import com.lantetix.core.entities.RFHttpResponse
import com.lantetix.core.entities.user.ProfileHttp
import com.lantetix.core.services.providers.RFLog

internal class DeleteUserInfoCallResponseHandler(
    private val baseUrl: String,
    private val path: String
) : Function1<RFHttpResponse<ProfileHttp.Response.Delete>, Boolean> {
    override fun invoke(response: RFHttpResponse<ProfileHttp.Response.Delete>): Boolean {
        // Any code other than 200 is reported; only non-2xx codes fail
        if (response.code != 200) {
            RFLog.reportError(baseUrl, path, response)
            if (response.code / 100 != 2) {
                throw Exception(response.message)
            }
        }

        // The match ignores case, so "Success" counts. A 2xx reply whose message lacks the word
        // returns false rather than throwing.
        return response.message.contains("success", true)
    }
}
