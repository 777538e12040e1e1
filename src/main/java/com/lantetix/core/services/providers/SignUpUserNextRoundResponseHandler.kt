/*
 * Checks the status of a next-round sign-up reply and returns its body.
 */
package com.lantetix.core.services.providers

import com.lantetix.core.entities.RFHttpResponse
import com.lantetix.core.entities.trip.TripHttp

internal class SignUpUserNextRoundResponseHandler(private val baseUrl: String, private val path: String) :
  (RFHttpResponse<TripHttp.Response.SignUpUserNextRound>) -> TripHttp.Response.SignUpUserNextRound? {

  override fun invoke(response: RFHttpResponse<TripHttp.Response.SignUpUserNextRound>): TripHttp.Response.SignUpUserNextRound? {
    // Any non-200 reply is reported; only non-2xx codes fail the call
    if (response.code != 200) {
      RFLog.reportError(baseUrl, path, response)
      if (response.code / 100 != 2) {
        throw Exception(response.message)
      }
    }

    // A 2xx reply other than 200 still returns its data here after being reported.
    return response.data
  }
}
