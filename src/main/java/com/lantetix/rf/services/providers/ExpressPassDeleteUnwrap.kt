/*
 * Maps a wrapped ExpressPass delete response to its payload, logging every non-200 code with the
 * base URL and path and throwing for any code outside 200–299.
 */
package com.lantetix.rf.services.providers

import com.lantetix.core.entities.RFHttpResponse
import com.lantetix.core.entities.localized.UTHttp
import com.lantetix.core.services.providers.RFLog

class ExpressPassDeleteUnwrap(
    private val baseUrl: String,
    private val path: String)
    : (RFHttpResponse<UTHttp.Response.ExpressPass>) -> UTHttp.Response.ExpressPass
{
    override operator fun invoke(it: RFHttpResponse<UTHttp.Response.ExpressPass>)
            : UTHttp.Response.ExpressPass
    {
        // Report any non-200 code, fail only on non-2xx codes
        if (it.code != 200)
        {
            RFLog.reportError(baseUrl, path, it)
            // Integer division: 202 gives 2 and passes; 500 gives 5 and throws with the response
            // message.
            if (it.code.div(100) != 2)
                throw Exception(it.message)
        }
        return it.data
    }
}
