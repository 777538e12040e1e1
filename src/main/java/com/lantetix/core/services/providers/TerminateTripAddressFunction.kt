/*
 * Closes the active trip once its address is known. The location and the audit data are captured
 * at construction, and the address string from the upstream observable is the only input for each
 * call, so the class fits into flatMap after an address lookup.
 */
package com.lantetix.core.services.providers

import android.content.Context
import android.location.Location
import com.lantetix.core.entities.geograph.RFIncentive
import com.lantetix.core.entities.user.BioIdentityModel
import io.reactivex.ObservableSource

/**
 * Once retrieved address, we end the current active trip.
 */
internal class TerminateTripAddressFunction(
    private val context: Context,
    private val location: Location,
    private val audited: Map<String, List<BioIdentityModel>>,
    private val similarityRecord: Map<String, Float>,
    private val unknowns: Iterable<List<BioIdentityModel>>,
    private val pendingIncentives: List<RFIncentive.ClaimResult>,
) : (String) -> ObservableSource<out Pair<Boolean, String>> {
    override fun invoke(currentAddress: String): ObservableSource<out Pair<Boolean, String>> {
        // The returned stream comes straight from RFTripProvider.closeTripWithAudit, unchanged.
        return RFTripProvider.closeTripWithAudit(
            context, location, currentAddress,
            audited, similarityRecord, unknowns, pendingIncentives
        )
    }
}
