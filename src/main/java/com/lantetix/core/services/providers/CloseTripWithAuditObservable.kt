/*
 * Calls RFTripProvider.closeTripObservable like the plain factory, but forwards the captured
 * Iterable of BioIdentityModel lists instead of an empty list. The Boolean argument is ignored,
 * and every value used comes from construction.
 */
package com.lantetix.core.services.providers

import android.content.Context
import android.location.Location
import com.lantetix.core.entities.geograph.RFIncentive
import com.lantetix.core.entities.user.BioIdentityModel
import io.reactivex.ObservableSource

internal class CloseTripWithAuditObservable(private val trip: RFTripProvider,
                                            private val context: Context,
                                            private val closeLocation: Location,
                                            private val closeAddress: String?,
                                            private val unknown: Iterable<List<BioIdentityModel>>,
                                            private val pendingIncentives: Iterable<RFIncentive.ClaimResult>) : (Boolean) -> ObservableSource<out Pair<Boolean, String>> {

    override operator fun invoke(it: Boolean): ObservableSource<out Pair<Boolean, String>> {
        // A null closeAddress is replaced with the literal "X" before the call, so
        // closeTripObservable always receives a non-null address.
        return trip.closeTripObservable(context, closeLocation, closeAddress
                ?: "X", unknown, pendingIncentives)
    }
}
