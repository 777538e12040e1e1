/*
 * Builds the close-trip observable for one RFTripProvider by delegating to closeTripObservable.
 * The context, close location, optional address and pending incentive claims are bound at
 * construction, and the Boolean it is invoked with is ignored.
 */
package com.lantetix.core.services.providers

import android.content.Context
import android.location.Location
import com.lantetix.core.entities.geograph.RFIncentive
import io.reactivex.ObservableSource

internal class CloseTripObservableFactory(private val trip: RFTripProvider,
                                          private val context: Context,
                                          private val closeLocation: Location,
                                          private val closeAddress: String?,
                                          private val pendingIncentives: Iterable<RFIncentive.ClaimResult>) : (Boolean) -> ObservableSource<out Pair<Boolean, String>> {

    override operator fun invoke(it: Boolean): ObservableSource<out Pair<Boolean, String>> {
        // A null close address becomes the literal "X", and an empty list is passed where the
        // audited variant passes biometric lists.
        return trip.closeTripObservable(context, closeLocation, closeAddress
                ?: "X", emptyList(), pendingIncentives)
    }
}
