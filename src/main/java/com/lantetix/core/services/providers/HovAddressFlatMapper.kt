/*
 * Turns a map of riders, shaped like the one HovCameraResultMapper returns, into a started trip.
 * It resolves the location to an address string, starts the trip through HovTripStarter, then
 * passes the trip through HovTripCreatedMapper. The cacheDir reference goes along unchanged, so
 * the folder rename made there shows in the caller's reference.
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
import kotlin.jvm.internal.Ref

internal class HovAddressFlatMapper(private val activity: AppCompatActivity,
                                    private val location: RFLocation,
                                    private val userId: String,
                                    private val vehicle: VehicleInfo,
                                    private val incentive: RFIncentive?,
                                    private val cacheDir: Ref.ObjectRef<File>) : (Map<RFUser, Pair<List<BioIdentityModel>, Boolean>>) -> ObservableSource<out RFTripProvider> {

    override fun invoke(users: Map<RFUser, Pair<List<BioIdentityModel>, Boolean>>): ObservableSource<out RFTripProvider> {
        RFLog.d("TripCtrl", "verify_hov get address information")
        Log.d("TripCtrl", "camera sessionn: get address information")
        // The lookup and every step after it run on the io scheduler, so the trip start and the
        // folder rename also stay off the main thread.
        return AddressProvider.latLngToAddressString(activity, location, false)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap(HovTripStarter(users, activity, userId, vehicle, location, incentive))
                .map(HovTripCreatedMapper(cacheDir, users))
    }


}
