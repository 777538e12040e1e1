/*
 * Unwraps a user-exists response: any status except 200 is reported via RFLog, and one outside 2xx
 * throws with the response message rather than returning the data.
 */
package com.lantetix.rf.services.providers

import com.lantetix.core.entities.RFHttpResponse
import com.lantetix.core.entities.user.ProfileHttp
import com.lantetix.core.services.providers.RFLog

internal class CheckUserExistCallHandler(private val baseUrl: String, private val path: String): Function1<RFHttpResponse<ProfileHttp.Response.UserExist>, ProfileHttp.Response.UserExist> {
    override fun invoke(result: RFHttpResponse<ProfileHttp.Response.UserExist>): ProfileHttp.Response.UserExist {
        if (result.code != 200) {
            RFLog.reportError(baseUrl, path, result)
            // Integer division means 206 gives 2 and still returns data, while 401 gives 4 and
            // throws.
            if (result.code / 100 != 2) throw Exception(result.message)
        }
        return result.data
    }
}
