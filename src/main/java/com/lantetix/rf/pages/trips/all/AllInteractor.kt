/*
 * Fetches the current user's trip history for a date range through the HTTPS provider, on the io
 * scheduler. It also exposes read-only views of trip lists backed by its own fields. onDestroy
 * completes both subjects and clears the disposable container.
 */
package com.lantetix.rf.pages.trips.all

import com.lantetix.core.entities.trip.TripHistory
import com.lantetix.core.entities.user.ProfileHttp
import com.lantetix.rf.services.providers.RFHttpsProvider
import com.lantetix.rf.services.providers.RFUserProvider

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

import java.util.Date
import java.util.concurrent.atomic.AtomicBoolean

class AllInteractor : AllContract.Interactor {
  /**
   * Created lazily, so the clear() in onDestroy creates it if nothing touched it earlier.
   */
  private val gcDisposable: CompositeDisposable by lazy { CompositeDisposable() }
  private var lastRetrieveEpoch: Long = 0L

  private val isRetrieving = AtomicBoolean(false)

  private var tripSorted: MutableList<ProfileHttp.Response.TripArray> = mutableListOf()

  private val validTripsSubject: BehaviorSubject<List<TripHistory>> = BehaviorSubject.create()
  private val invalidTripsSubject: BehaviorSubject<List<TripHistory>> = BehaviorSubject.create()

  override fun onDestroy() {
    // After onComplete a BehaviorSubject ends its subscribers' streams and ignores further values.
    validTripsSubject.onComplete()
    invalidTripsSubject.onComplete()

    // clear() rather than dispose() leaves the container usable afterwards.
    gcDisposable.clear()
  }

  override fun retrieveTripHistory(startDate: Date, endDate: Date): Observable<ProfileHttp.Response.TripHistory> {
    return RFHttpsProvider
      .get()
      .getTripHistoryCallV2(
        RFUserProvider.currentUser().userId,
        startDate,
        endDate
      )
      .subscribeOn(Schedulers.io())
      .observeOn(Schedulers.io())
      .map {
        // Values and errors pass through unchanged to the subscriber.
        return@map it
      }.onErrorResumeNext { e: Throwable ->
        return@onErrorResumeNext Observable.error(e)
      }
  }

  override val allTrips: List<ProfileHttp.Response.TripArray>
    get() = tripSorted

  override val validTrips: List<TripHistory>
    get() = emptyList()

  override val invalidTrips: List<TripHistory>
    get() = emptyList()
}
