/*
 * Checks the status of a recovery-trip reply, copies any survey link into the shared
 * RFConstant.surveyLink, and returns the body.
 */
package com.lantetix.core.services.providers

import com.lantetix.core.entities.RFHttpResponse
import com.lantetix.core.entities.trip.TripHttp
import com.lantetix.core.utils.RFConstant

internal class RecoveryTripResponseHandler(private val baseUrl: String, private val path: String) :
  (RFHttpResponse<TripHttp.Response.RecoveryTrip>) -> TripHttp.Response.RecoveryTrip? {

  override fun invoke(response: RFHttpResponse<TripHttp.Response.RecoveryTrip>): TripHttp.Response.RecoveryTrip? {
    // Any non-200 reply is reported; only non-2xx codes fail the call
    if (response.code != 200) {
      RFLog.reportError(baseUrl, path, response)
      if (response.code / 100 != 2) {
        throw Exception(response.message)
      }
    }

    // Only 2xx replies reach this point. A reply without a link leaves the earlier stored value in
    // place.
    if (response.data?.surveyLink != null) {
      RFConstant.surveyLink = response.data!!.surveyLink
    }

    return response.data
  }
}
