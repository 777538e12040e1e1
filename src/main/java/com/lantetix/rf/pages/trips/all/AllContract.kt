/*
 * Declares how the three layers of the all-trips screen talk. The interactor fetches trip history
 * for a date range as an Observable and exposes lists of trips. The presenter drives paging, the
 * list adapter and theming. The view only needs to hide its progress indicator.
 */
package com.lantetix.rf.pages.trips.all

import androidx.recyclerview.widget.RecyclerView

import com.lantetix.core.entities.trip.TripHistory
import com.lantetix.core.entities.user.ProfileHttp
import com.lantetix.rf.entities.internal.ResPackage

import io.reactivex.Observable

import java.util.Date

interface AllContract {
  interface Interactor {
    fun retrieveTripHistory(
      startDate: Date,
      endDate: Date
    ): Observable<ProfileHttp.Response.TripHistory>

    val allTrips: List<ProfileHttp.Response.TripArray>
    val validTrips: List<TripHistory>
    val invalidTrips: List<TripHistory>

    fun onDestroy()
  }

  interface Presenter {
    fun retrieveMoreTrips()

    /**
     * Paging counters; AllFragment compares getTripSize with getTotalTrips before it calls
     * retrieveMoreTrips.
     */
    fun getTotalTrips(): Int
    fun getTripSize(): Int
    fun getCurrentTrips(): Int

    fun getAdapter(): RecyclerView.Adapter<*>

    fun onDestroy()
    fun onResume()

    fun onThemeChanged(resPack: ResPackage, inDayTime: Boolean)
    fun pop()
  }

  interface ViewCtrl {
    fun hideProgressDialog()
  }
}
