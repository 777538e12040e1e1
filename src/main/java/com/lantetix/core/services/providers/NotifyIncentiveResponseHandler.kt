/*
 * Checks the status of a notify-incentive reply and returns its body. The request builds one per
 * reply inside Maybe.fromCallable, so a thrown status error fails the stream and a null body
 * completes it empty.
 */
package com.lantetix.core.services.providers

import com.lantetix.core.entities.RFHttpResponse
import com.lantetix.core.entities.geograph.RFIncentiveHttp

internal class NotifyIncentiveResponseHandler(private val baseUrl: String, private val path: String) :
  (RFHttpResponse<RFIncentiveHttp.Response.Notify>) -> RFIncentiveHttp.Response.Notify? {

  override fun invoke(response: RFHttpResponse<RFIncentiveHttp.Response.Notify>): RFIncentiveHttp.Response.Notify? {
    // Any non-200 reply is reported; only non-2xx codes fail the call
    if (response.code != 200) {
      RFLog.reportError(baseUrl, path, response)
      // Integer division groups codes by hundreds: 204 / 100 = 2 passes after reporting, while 404
      // / 100 = 4 throws.
      if (response.code / 100 != 2) {
        throw Exception(response.message)
      }
    }

    return response.data
  }
}
