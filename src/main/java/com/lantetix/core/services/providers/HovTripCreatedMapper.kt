/*
 * Runs once a trip exists. It renames the cache folder held in cacheDir after the trip id, then
 * returns the trip untouched.
 */
package com.lantetix.core.services.providers

import android.util.Log
import com.lantetix.core.entities.user.BioIdentityModel
import com.lantetix.core.entities.user.RFUser
import com.lantetix.core.utils.rename
import java.io.File
import kotlin.jvm.internal.Ref

internal class HovTripCreatedMapper(private val cacheDir: Ref.ObjectRef<File>,
                                    private val users: Map<RFUser, Pair<List<BioIdentityModel>, Boolean>>) : (RFTripProvider) -> RFTripProvider {

    override fun invoke(trip: RFTripProvider): RFTripProvider {
        RFLog.d("TripCtrl", "verify_hov trip created...")
        Log.d("TripCtrl", "camera sessionn: tripCreated...")

        // The renamed File is stored back into element rather than into a new reference, so every
        // holder of this reference sees the new folder.
        cacheDir.element = cacheDir.element.rename(trip.tripId)

        Log.d("TripCtrl", "userssssssss: $users")
        return trip
    }


}
