/*
 * Unwraps an incentive-claim response: any code other than 200 is reported, codes outside 2xx
 * throw with the server message, and 2xx responses are logged and then returned as their data.
 */
package com.lantetix.core.services.providers

import com.lantetix.core.entities.RFHttpResponse
import com.lantetix.core.entities.geograph.RFIncentiveHttp

class ClaimIncentiveResponseMapper(
    private val baseUrl:String,
    private val path: String
): (RFHttpResponse<RFIncentiveHttp.Response.Claim>)-> RFIncentiveHttp.Response.Claim {
    override fun invoke(response: RFHttpResponse<RFIncentiveHttp.Response.Claim>): RFIncentiveHttp.Response.Claim {
        if (response.code != 200) {
            RFLog.reportError(baseUrl, path, response)
            if (response.code / 100 != 2) throw Exception(response.message)
        }
        // The log message reads data with !!, so a null payload throws here even when the code is
        // 200.
        RFLog.d(
            "RFHttpsProvider",
            "claimIncentiveCall response code: ${response.code} " +
                    "message: ${response.data!!.values}"
        )

        return response.data
    }
}
