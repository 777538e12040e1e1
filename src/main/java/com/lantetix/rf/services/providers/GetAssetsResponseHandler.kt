/*
 * Unwraps a region assets response to its data. It reports non-200 codes and throws on anything
 * outside 2xx.
 */
package com.lantetix.rf.services.providers

import com.lantetix.core.entities.RFHttpResponse
import com.lantetix.core.services.providers.RFLog
import com.lantetix.rf.entities.RegionAssetsHttp

internal class GetAssetsResponseHandler(
    private val baseUrl: String,
    private val path: String
) : Function1<RFHttpResponse<RegionAssetsHttp.Response>, RegionAssetsHttp.Response> {
    override fun invoke(response: RFHttpResponse<RegionAssetsHttp.Response>): RegionAssetsHttp.Response {
        // Any code other than 200 is reported; only non-2xx codes fail
        if (response.code != 200) {
            RFLog.reportError(baseUrl, path, response)
            // For example, 206 gives 2 and is logged but returned, while 403 gives 4 and throws.
            if (response.code / 100 != 2) {
                throw Exception(response.message)
            }
        }

        return response.data
    }
}
