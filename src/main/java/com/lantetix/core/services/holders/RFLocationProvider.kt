/*
 * Checks incoming platform locations and publishes accepted ones as LOCATION_UPDATED events
 * through the BehaviorSubject-backed emitter. It stores the latest accepted location in a
 * companion field shared by all instances. A rejected location reports its reason through
 * onFailure and returns false. An accepted one returns true without calling the callback.
 */
package com.lantetix.core.services.holders

import android.location.Location
import com.lantetix.core.LanteTixCallback
import com.lantetix.core.apis.abstracts.EmitableClass
import com.lantetix.core.entities.EmitableEvent
import com.lantetix.core.entities.geograph.RFLocation
import com.lantetix.core.utils.EventTypes
import com.lantetix.core.utils.isMockedLocation
import io.reactivex.subjects.BehaviorSubject

class RFLocationProvider: EmitableClass(BehaviorSubject.create<EmitableEvent>()) {
    fun onLocationChanged(location: Location, resultListener: LanteTixCallback.Result<String>): Boolean {
        // Only the exact pair (0.0, 0.0) is rejected here, so a point with just one zero
        // coordinate passes this check.
        return if (location.latitude == 0.0 && location.longitude == 0.0){
            resultListener.onFailure(Throwable("Location is set to {0.0, 0.0}"))
            false
        } else if (location.latitude.isInfinite() || location.longitude.isInfinite() || location.latitude.isNaN() || location.longitude.isNaN()){
            resultListener.onFailure(Throwable("Location is invalid (NaN or infinite)"))
            false
        } else if (location.isMockedLocation()){
            resultListener.onFailure(Throwable("Location is from Mock Provider"))
            false
        } else {
            // The new RFLocation is built from both the previously stored location and this one.
            lastLocation = RFLocation(lastLocation, location)
            emit(EventTypes.LOCATION_UPDATED, lastLocation)
            true
        }
    }

    companion object {
        @JvmStatic
        var lastLocation: RFLocation? = null
            private set
    }
}
