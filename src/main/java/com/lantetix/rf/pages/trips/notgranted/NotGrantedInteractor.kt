/*
 * Fetches the current user's trip history for a date range from the HTTPS provider and exposes
 * trip lists to the presenter. allTrips returns tripSorted, which starts empty, and validTrips and
 * invalidTrips return empty lists. onDestroy completes the two BehaviorSubjects and clears the
 * composite disposable.
 */
package com.lantetix.rf.pages.trips.notgranted

import com.lantetix.core.entities.trip.TripHistory
import com.lantetix.core.entities.user.ProfileHttp
import com.lantetix.rf.services.providers.RFHttpsProvider
import com.lantetix.rf.services.providers.RFUserProvider

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

import java.util.ArrayList
import java.util.Date
import java.util.concurrent.atomic.AtomicBoolean

class NotGrantedInteractor : NotGrantedContract.Interactor {
	private val isRetrieving = AtomicBoolean(false)
	private var lastRetrieveEpoch: Long = 0
	private val gcDisposable by lazy { CompositeDisposable() }
	
	private var tripSorted: List<ProfileHttp.Response.TripArray> = ArrayList()

	private val validTripsSubject: BehaviorSubject<List<TripHistory>> = BehaviorSubject.create()
	private val invalidTripsSubject: BehaviorSubject<List<TripHistory>> = BehaviorSubject.create()

	/**
	 * Completing the subjects ends their subscribers' streams. clear() disposes the tracked
	 * subscriptions but leaves the composite usable.
	 */
	override fun onDestroy() {
		validTripsSubject.onComplete()
		invalidTripsSubject.onComplete()
		gcDisposable.clear()
	}

	override fun retrieveTripHistory(startDate: Date, endDate: Date): Observable<ProfileHttp.Response.TripHistory> {
		// The request runs on the io scheduler and its results arrive there too, so subscribers
		// must switch to the main thread before they touch views.
		return RFHttpsProvider.get().getTripHistoryCallV2( RFUserProvider.currentUser().userId, startDate, endDate)
			.subscribeOn(Schedulers.io())
			.observeOn(Schedulers.io())
			.map { tripHistory: ProfileHttp.Response.TripHistory -> tripHistory }
			.onErrorResumeNext { error: Throwable -> Observable.error(error) }
	}

	override val validTrips: List<TripHistory>
		get() = emptyList()
	override val invalidTrips: List<TripHistory>
		get() = emptyList()
	override val allTrips: List<ProfileHttp.Response.TripArray>
		get() = tripSorted
}
