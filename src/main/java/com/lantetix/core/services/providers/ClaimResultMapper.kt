/*
 * Builds a ClaimResult from the server's claim response, using the selected offer, the incentive's
 * id and name, and the current time and location.
 */
package com.lantetix.core.services.providers

import android.location.Location
import com.lantetix.core.entities.geograph.RFIncentive
import com.lantetix.core.entities.geograph.RFIncentiveHttp
import com.lantetix.core.utils.toGeoPoint
import java.util.Date

// Maps the server's claim response to a ClaimResult; falls back to the server message when the offer has none
internal class ClaimResultMapper(
    private val selectedOffer: RFIncentive.Offer,
    private val incentive: RFIncentive,
    private val currentLocation: Location
) : (RFIncentiveHttp.Response.Claim) -> RFIncentive.ClaimResult {
    override fun invoke(it: RFIncentiveHttp.Response.Claim): RFIncentive.ClaimResult {
        val now = Date()
        // Only the first entry of values is read; an empty values collection makes first() throw
        // NoSuchElementException.
        val isValid = it.values.first().isValid
        // For example, with isValid true and a null successMsg, the message becomes the server's
        // first message.
        val r = RFIncentive.ClaimResult(
            incentive.id, incentive.name, selectedOffer,
            isValid,
            (if (isValid) selectedOffer.successMsg else selectedOffer.failedMsg) ?: it.values.first().message,
            now, currentLocation.toGeoPoint()
        )
        return r
    }
}
