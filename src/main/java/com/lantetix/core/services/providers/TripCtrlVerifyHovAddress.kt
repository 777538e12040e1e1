/*
 * Resolves the current location to an address string, starts the trip through
 * TripCtrlVerifyHovStart using the per-user samples, then renames the cache directory after the
 * new trip id through TripCtrlVerifyHovTripName. The location, vehicle, user id and incentive
 * captured at construction are passed along unchanged. cacheDir is a shared mutable reference, so
 * every holder of it sees the renamed directory.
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
import io.reactivex.schedulers.Schedulers
import java.io.File
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

internal class TripCtrlVerifyHovAddress(
    private val activity: AppCompatActivity,
    private val location: RFLocation,
    private val userId: String,
    private val vehicle: VehicleInfo,
    private val incentive: RFIncentive?,
    private val cacheDir: Ref.ObjectRef<File>
) : Lambda<ObservableSource<out RFTripProvider>>(1),
    Function1<Map<RFUser, Pair<List<BioIdentityModel>, Boolean>>, ObservableSource<out RFTripProvider>> {

    override fun invoke(users: Map<RFUser, Pair<List<BioIdentityModel>, Boolean>>): ObservableSource<out RFTripProvider> {

        RFLog.d("TripCtrl", "verify_hov get address information")

        Log.d("TripCtrl", "camera session: get address information")

        // The lookup and all later steps run on the io scheduler; flatMap makes one trip-start
        // call per emitted address, and the rename runs only after a trip is returned.
        return AddressProvider.latLngToAddressString(activity, location, false)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .flatMap(TripCtrlVerifyHovStart(users, activity, userId, vehicle, location, incentive))
            .map(TripCtrlVerifyHovTripName(cacheDir))

    }

}
