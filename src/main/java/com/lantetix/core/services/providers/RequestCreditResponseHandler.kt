/*
 * Checks the status of a credit-request reply, stores any survey link in the shared
 * RFConstant.surveyLink, and returns the body.
 */
package com.lantetix.core.services.providers

import com.lantetix.core.entities.RFHttpResponse
import com.lantetix.core.entities.RequestCreditHttp
import com.lantetix.core.utils.RFConstant

internal class RequestCreditResponseHandler(private val baseUrl: String, private val path: String) :
  (RFHttpResponse<RequestCreditHttp.Response>) -> RequestCreditHttp.Response? {

  override fun invoke(response: RFHttpResponse<RequestCreditHttp.Response>): RequestCreditHttp.Response? {
    // Any non-200 reply is reported; only non-2xx codes fail the call
    if (response.code != 200) {
      RFLog.reportError(baseUrl, path, response)
      if (response.code / 100 != 2) {
        throw Exception(response.message)
      }
    }

    // Only 2xx replies get here. A null link keeps whatever value an earlier reply stored.
    if (response.data?.surveyLink != null) {
      RFConstant.surveyLink = response.data!!.surveyLink
    }

    return response.data
  }
}
