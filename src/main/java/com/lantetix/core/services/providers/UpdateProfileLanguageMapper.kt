/*
 * Unwraps a user-language profile response envelope into its payload, reporting any status other
 * than 200 through RFLog.
 */
package com.lantetix.core.services.providers

import com.lantetix.core.entities.RFHttpResponse
import com.lantetix.core.entities.user.ProfileHttp

internal class UpdateProfileLanguageMapper(
    private val baseUrl: String, private val path: String
) : Function1<RFHttpResponse<ProfileHttp.Response.UserLanguage>, ProfileHttp.Response.UserLanguage> {

    override fun invoke(response: RFHttpResponse<ProfileHttp.Response.UserLanguage>): ProfileHttp.Response.UserLanguage {
        if (response.code != 200) {
            RFLog.reportError(baseUrl, path, response)

            // Only codes outside 200–299 throw; for example 204 / 100 = 2 returns data, while 400
            // / 100 = 4 throws the message.
            if (response.code / 100 != 2) {
                throw Exception(response.message)
            }
        }

        return response.data
    }
}
