/*
 * Unwraps the region config response. Any code other than 200 is reported through RFLog, only
 * codes outside 2xx throw, and null data throws DataDoNotExistException.
 */
package com.lantetix.core.services.providers

import com.lantetix.core.entities.RFHttpResponse
import com.lantetix.core.entities.asset.RFRegionConfigHttp
import com.lantetix.core.entities.exceptions.DataDoNotExistException

internal object ConfigAndLocalizationResponseMapper : Function1<RFHttpResponse<RFRegionConfigHttp.Response>, RFRegionConfigHttp.Response> {
    override fun invoke(it: RFHttpResponse<RFRegionConfigHttp.Response>
    ): RFRegionConfigHttp.Response {
        if(it.code != 200) {
            RFLog.reportError("https://config-api.example/", "get_region_parameters", it)

            // Integer division picks the class: 204 gives 2 and passes, 404 gives 4 and throws.
            if(it.code/100 != 2)
                throw Exception(it.message)
        }

        if(it.data == null)
            throw DataDoNotExistException(it.message)

        return it.data
    }
}
