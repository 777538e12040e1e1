/*
 * Turns a Cognito delete response into its data payload, and logs any non-200 reply through RFLog.
 */
package com.lantetix.rf.services.providers

import com.lantetix.core.entities.RFHttpResponse
import com.lantetix.core.entities.user.ProfileHttp
import com.lantetix.core.services.providers.RFLog

internal class DeleteInCognitoResponseHandler(
    private val baseUrl: String,
    private val path: String
) : Function1<RFHttpResponse<ProfileHttp.Response.DeleteInCognito>, ProfileHttp.Response.DeleteInCognito> {
    override fun invoke(response: RFHttpResponse<ProfileHttp.Response.DeleteInCognito>): ProfileHttp.Response.DeleteInCognito {
        // Any code other than 200 is reported; only non-2xx codes fail
        if (response.code != 200) {
            RFLog.reportError(baseUrl, path, response)
            // The code divides as an integer, so 204 gives 2 and falls through to return data,
            // while 404 gives 4 and throws.
            if (response.code / 100 != 2) {
                throw Exception(response.message)
            }
        }

        return response.data
    }
}
