/*
 * Checks the status of an incentive-retrieval reply and returns its body.
 */
package com.lantetix.core.services.providers

import com.lantetix.core.entities.RFHttpResponse
import com.lantetix.core.entities.geograph.RFIncentiveHttp

internal class RetrieveIncentiveResponseHandler(private val baseUrl: String, private val path: String) :
  (RFHttpResponse<RFIncentiveHttp.Response.Retrieve>) -> RFIncentiveHttp.Response.Retrieve? {

  override fun invoke(response: RFHttpResponse<RFIncentiveHttp.Response.Retrieve>): RFIncentiveHttp.Response.Retrieve? {
    // Any non-200 reply is reported; only non-2xx codes fail the call
    if (response.code != 200) {
      RFLog.reportError(baseUrl, path, response)
      // 404 / 100 = 4, so it throws here, while 204 is only reported and falls through.
      if (response.code / 100 != 2) {
        throw Exception(response.message)
      }
    }

    return response.data
  }
}
