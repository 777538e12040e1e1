/*
 * Holds the status check for an update-user-info response as a reusable function: given the URI
 * parts used for logging, it returns the data or throws.
 */
package com.lantetix.rf.services.providers

import com.lantetix.core.entities.RFHttpResponse
import com.lantetix.core.entities.user.ProfileHttp
import com.lantetix.core.services.providers.RFLog

class UpdateUserInfoResponseHandler( private val serviceUri: String
                                  , private val targetUri: String) : (RFHttpResponse<ProfileHttp.Response.UpdateUserInfo>) -> ProfileHttp.Response.UpdateUserInfo {

    override fun invoke(response: RFHttpResponse<ProfileHttp.Response.UpdateUserInfo>): ProfileHttp.Response.UpdateUserInfo {

        if (response.code != 200) {
            RFLog.reportError(serviceUri, targetUri, response)
            // Example: a 206 is logged and its data returned, while a 401 is logged and throws.
            if (response.code / 100 != 2) throw Exception(response.message)
        }
        return response.data
    }
}
