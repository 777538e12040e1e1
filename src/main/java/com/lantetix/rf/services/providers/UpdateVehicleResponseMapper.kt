/*
 * Unwraps an update-vehicle response: a 200 code returns the data directly, and any other code is
 * reported before it is checked.
 */
package com.lantetix.rf.services.providers

import com.lantetix.core.entities.RFHttpResponse
import com.lantetix.core.entities.user.ProfileHttp
import com.lantetix.core.services.providers.RFLog

internal class UpdateVehicleResponseMapper(
    private val baseUrl: String,
    private val path: String
) : (RFHttpResponse<ProfileHttp.Response.UpdateVehicle>) -> ProfileHttp.Response.UpdateVehicle {

    override fun invoke(response: RFHttpResponse<ProfileHttp.Response.UpdateVehicle>): ProfileHttp.Response.UpdateVehicle {
        if (response.code != 200) {
            RFLog.reportError(baseUrl, path, response)

            // A 2xx code other than 200, e.g. 202/100 = 2, returns the data anyway; a code such as
            // 401 throws with the response message.
            when (response.code / 100) {
                2 -> {
                }
                else -> throw Exception(response.message)
            }
        }

        return response.data
    }
}
