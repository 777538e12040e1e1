/*
 * Turns a link-permission response into its payload: a non-200 status is logged via RFLog, and a
 * status outside 2xx raises an Exception carrying the response message.
 */
package com.lantetix.rf.services.providers

import com.lantetix.core.entities.RFHttpResponse
import com.lantetix.core.services.providers.RFLog
import com.lantetix.rf.entities.social.RFSocialHttp

internal class CheckLinkCallHandler(private val baseUrl: String, private val path: String): Function1<RFHttpResponse<RFSocialHttp.Response.CheckLinkPermission>, RFSocialHttp.Response.CheckLinkPermission> {
    override fun invoke(result: RFHttpResponse<RFSocialHttp.Response.CheckLinkPermission>): RFSocialHttp.Response.CheckLinkPermission {
        if (result.code != 200) {
            RFLog.reportError(baseUrl, path, result)
            // Division by 100 groups codes by class: 202 gives 2 and returns data after logging,
            // while 403 gives 4 and throws.
            if (result.code / 100 != 2) throw Exception(result.message)
        }
        return result.data
    }
}
