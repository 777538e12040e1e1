/*
 * Maps a voice-command analysis response to its payload, logging each non-200 code with the base
 * URL and path and throwing when the code is outside 200–299.
 */
package com.lantetix.rf.services.providers

import com.lantetix.core.entities.RFHttpResponse
import com.lantetix.core.entities.internal.VCAnalyzeHttp
import com.lantetix.core.services.providers.RFLog

class VoiceCmdAnalyzeUnwrap(
        private val baseUrl: String,
        private val path: String)
    : (RFHttpResponse<VCAnalyzeHttp.Response>) -> VCAnalyzeHttp.Response
{
    override operator fun invoke(it: RFHttpResponse<VCAnalyzeHttp.Response>)
            : VCAnalyzeHttp.Response
    {
        // Report any non-200 code, fail only on non-2xx codes
        if (it.code != 200)
        {
            RFLog.reportError(baseUrl, path, it)
            // For example, 302 gives 3 and throws, 204 gives 2 and returns data, and 200 skips
            // this block entirely.
            if (it.code.div(100) != 2)
                throw Exception(it.message)
        }
        return it.data
    }
}
