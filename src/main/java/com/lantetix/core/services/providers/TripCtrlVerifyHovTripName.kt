/*
 * Once a trip exists, renames the cached capture directory after its trip id and passes the trip
 * through unchanged.
 */
package com.lantetix.core.services.providers

import com.lantetix.core.utils.rename
import java.io.File
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

internal class TripCtrlVerifyHovTripName(
    private val cacheDir: Ref.ObjectRef<File>
) : Lambda<RFTripProvider>(1), Function1<RFTripProvider, RFTripProvider> {

    override fun invoke(trip: RFTripProvider): RFTripProvider {

        RFLog.d("TripCtrl", "verify_hov trip created")

        // The new directory is written back into the shared reference so every holder of that
        // reference sees the renamed path.
        cacheDir.element = cacheDir.element.rename(trip.tripId)
        return trip
    }

}
