/*
 * Declares the three roles of the granted-trips screen. The view drives the presenter with
 * lifecycle, theme and paging calls and takes its list adapter from it, and the presenter can tell
 * the view to hide its progress indicator. The interactor fetches trip history for a date range as
 * an Observable and exposes lists of trips.
 */
package com.lantetix.rf.pages.trips.granted

import androidx.recyclerview.widget.RecyclerView

import com.lantetix.core.entities.trip.TripHistory
import com.lantetix.core.entities.user.ProfileHttp
import com.lantetix.rf.entities.internal.ResPackage

import io.reactivex.Observable

import java.util.Date

interface GrantedContract {
    interface Presenter {
        fun getTotalTrips(): Int
        fun getCurrentTrips(): Int
        fun getTripSize(): Int
        fun retrieveMoreTrips()
        fun pop()
        fun getAdapter(): RecyclerView.Adapter<out RecyclerView.ViewHolder>
        fun onResume()
        fun onThemeChanged(resPack: ResPackage, inDayTime: Boolean)
        fun onDestroy()
    }

    interface ViewCtrl {
        fun hideProgressDialog()
    }

    interface Interactor {
        fun retrieveTripHistory(
            startDate: Date,
            endDate: Date
        ): Observable<ProfileHttp.Response.TripHistory>

        fun onDestroy()

        val allTrips: List<ProfileHttp.Response.TripArray>
        val validTrips: List<TripHistory>
        val invalidTrips: List<TripHistory>
    }
}
