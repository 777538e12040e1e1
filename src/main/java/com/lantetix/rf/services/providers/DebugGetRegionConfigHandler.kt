/*
 * Unwraps a region-config response: a non-200 status is logged under a fixed path name, and a
 * status outside 2xx throws with the response message.
 */
package com.lantetix.rf.services.providers

import com.lantetix.core.entities.RFHttpResponse
import com.lantetix.core.entities.asset.RFRegionConfigHttp
import com.lantetix.core.services.providers.RFLog

internal class DebugGetRegionConfigHandler(private val baseUrl: String): Function1<RFHttpResponse<RFRegionConfigHttp.Response>, RFRegionConfigHttp.Response> {
    override fun invoke(result: RFHttpResponse<RFRegionConfigHttp.Response>): RFRegionConfigHttp.Response {
        if (result.code != 200) {
            // Only a base URL is passed in, so the log uses the literal path
            // "debug_get_region_config".
            RFLog.reportError(baseUrl, "debug_get_region_config", result)
            // Integer division: 204 gives 2 and returns data; 503 gives 5 and throws.
            if (result.code / 100 != 2) throw Exception(result.message)
        }
        return result.data
    }
}
