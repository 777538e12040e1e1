/*
 * Declares the geofencing interactor's contract: attach and detach a location listener, with
 * onDestroy as teardown.
 */
package com.lantetix.rf.services.geofencing

import android.content.Context

interface RFGeofencingContract {

    interface Presenter {}

    interface Interactor {
        fun onDestroy()
        fun attachLocationListener(serverContext: Context)
        fun detachLocationListener()
    }

}
