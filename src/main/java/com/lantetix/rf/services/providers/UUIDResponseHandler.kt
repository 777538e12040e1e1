/*
 * Turns a user-UUID response envelope into its data, as a map step, reporting any code other than
 * 200 before deciding whether to fail.
 */
package com.lantetix.rf.services.providers

import com.lantetix.core.entities.RFHttpResponse
import com.lantetix.core.entities.user.ProfileHttp
import com.lantetix.core.services.providers.RFLog

internal class UUIDResponseHandler(private val baseUrl: String, private val relativeUrl: String) : (RFHttpResponse<ProfileHttp.Response.UserUUID>) -> ProfileHttp.Response.UserUUID {
    override fun invoke(response: RFHttpResponse<ProfileHttp.Response.UserUUID>): ProfileHttp.Response.UserUUID {
        if (response.code != 200) {
            RFLog.reportError(baseUrl, relativeUrl, response)
            // The hundreds digit decides the outcome: 204 is logged and returns data, while 404 or
            // 500 throws the response message.
            if (response.code / 100 != 2) {
                throw Exception(response.message)
            }
        }
        return response.data
    }
}
