/*
 * Unwraps a Cognito user-status response: a non-200 status is reported to RFLog with the base URL
 * and path, and a status outside 2xx throws with the response message instead of returning data.
 */
package com.lantetix.rf.services.providers

import com.lantetix.core.entities.RFHttpResponse
import com.lantetix.core.entities.user.ProfileHttp
import com.lantetix.core.services.providers.RFLog

internal class CheckCognitoUserStatusHandler(private val baseUrl: String, private val path: String): Function1<RFHttpResponse<ProfileHttp.Response.CognitoUserStatus>, ProfileHttp.Response.CognitoUserStatus> {
    override fun invoke(result: RFHttpResponse<ProfileHttp.Response.CognitoUserStatus>): ProfileHttp.Response.CognitoUserStatus {
        if (result.code != 200) {
            RFLog.reportError(baseUrl, path, result)
            // For example, 201 only logs and then returns data, while 500 gives 5 and throws.
            if (result.code / 100 != 2) throw Exception(result.message)
        }
        return result.data
    }
}
