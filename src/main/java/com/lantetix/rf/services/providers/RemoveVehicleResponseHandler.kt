/*
 * Turns a remove-vehicle response envelope into its data, as a map step, reporting any code other
 * than 200 before deciding whether to fail.
 */
package com.lantetix.rf.services.providers

import com.lantetix.core.entities.RFHttpResponse
import com.lantetix.core.entities.user.ProfileHttp
import com.lantetix.core.services.providers.RFLog

internal class RemoveVehicleResponseHandler(private val baseUrl: String, private val relativeUrl: String) : (RFHttpResponse<ProfileHttp.Response.RemoveVehicle>) -> ProfileHttp.Response.RemoveVehicle {
    override fun invoke(response: RFHttpResponse<ProfileHttp.Response.RemoveVehicle>): ProfileHttp.Response.RemoveVehicle {
        if (response.code != 200) {
            RFLog.reportError(baseUrl, relativeUrl, response)
            // Dividing by 100 keeps 2xx codes such as 202 as logged successes, while 401 gives 4
            // and throws the response message.
            if (response.code / 100 != 2) {
                throw Exception(response.message)
            }
        }
        return response.data
    }
}
