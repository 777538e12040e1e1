/*
 * Declares the contract of a paged trip-history screen. The presenter supplies the list adapter,
 * handles paging, lifecycle and theme events, and calls hideProgressDialog on the view. The
 * interactor supplies trip data to the presenter.
 */
package com.lantetix.rf.pages.trips.notgranted

import androidx.recyclerview.widget.RecyclerView

import com.lantetix.core.entities.trip.TripHistory
import com.lantetix.core.entities.user.ProfileHttp
import com.lantetix.rf.entities.internal.ResPackage

import io.reactivex.Observable

import java.util.Date

interface NotGrantedContract {
	interface ViewCtrl {
		fun hideProgressDialog()
	}

	interface Presenter {
		fun onResume()
		fun onDestroy()
		fun pop()
		fun onThemeChanged(resPack: ResPackage, inDayTime: Boolean)
		fun getAdapter(): RecyclerView.Adapter<out RecyclerView.ViewHolder>?
		fun getCurrentTrips(): Int
		fun getTripSize(): Int 
		fun getTotalTrips(): Int
		fun retrieveMoreTrips()
	}

	interface Interactor {
		fun onDestroy()
		val invalidTrips: List<TripHistory>
		val validTrips: List<TripHistory>
		val allTrips: List<ProfileHttp.Response.TripArray>
		/**
		 * Emits the server's trip history for the date range, and callers subscribe to it to get
		 * the data or the error.
		 */
		fun retrieveTripHistory(startDate: Date, endDate: Date): Observable<ProfileHttp.Response.TripHistory>
	}
}
