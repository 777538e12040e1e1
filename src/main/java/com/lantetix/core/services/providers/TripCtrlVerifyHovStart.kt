/*
 * Starts a trip with occupancy once an address arrives, splitting the per-user map into samples
 * keyed by user and verification flags keyed by userId.
 */
package com.lantetix.core.services.providers

import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.lantetix.core.entities.geograph.RFIncentive
import com.lantetix.core.entities.geograph.RFLocation
import com.lantetix.core.entities.user.BioIdentityModel
import com.lantetix.core.entities.user.RFUser
import com.lantetix.core.entities.user.VehicleInfo
import io.reactivex.ObservableSource
import kotlin.jvm.internal.Lambda

internal class TripCtrlVerifyHovStart(
    private val users: Map<RFUser, Pair<List<BioIdentityModel>, Boolean>>,
    private val activity: AppCompatActivity,
    private val userId: String,
    private val vehicle: VehicleInfo,
    private val location: RFLocation,
    private val incentive: RFIncentive?
) : Lambda<ObservableSource<out RFTripProvider>>(1),
    Function1<String, ObservableSource<out RFTripProvider>> {

    override fun invoke(address: String): ObservableSource<out RFTripProvider> {

        RFLog.d("TripCtrl", "verify_hov start trip call")

        // Logs each user's sample list only, not the flags.
        Log.d("TripCtrl", "camera sessionn: startTripWithOccupancy  users: ${users.mapValues {
            it.value.first.toString()
        }}")

        // The zone type is "driveway" without an incentive and "polygon" with one; keying flags by
        // userId collapses users that share a userId, and the later entry wins.
        return RFTripProvider.startTripWithOccupancy(
            activity, userId, vehicle, location, "x", if (incentive == null) "driveway" else "polygon",
            users.mapValues { it.value.first },
            users.mapKeys { it.key.userId }.mapValues { it.value.second }
        )
    }

}
