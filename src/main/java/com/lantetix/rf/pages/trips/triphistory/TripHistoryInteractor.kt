/*
 * Fetches the current user's trip history from the HTTP provider and keeps state for trip lists.
 * Two behaviour subjects, a composite disposable and a retrieval flag are held per instance, and
 * onDestroy completes both subjects and clears the disposable.
 */
package com.lantetix.rf.pages.trips.triphistory

import com.lantetix.core.entities.trip.TripHistory
import com.lantetix.core.entities.user.ProfileHttp
import com.lantetix.rf.services.providers.RFHttpsProvider
import com.lantetix.rf.services.providers.RFUserProvider

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

import java.util.concurrent.atomic.AtomicBoolean

class TripHistoryInteractor : TripHistoryContract.Interactor {
    private val gcDisposable by lazy { CompositeDisposable() }
    private val isRetrieving = AtomicBoolean(false)
    private var tripSorted : ArrayList<ProfileHttp.Response.TripArray> = ArrayList()
    private var lastRetrieveEpoch : Long = 0
    private val validTripsSubject = BehaviorSubject.create<List<TripHistory>>()
    private val invalidTripsSubject = BehaviorSubject.create<List<TripHistory>>()
    override fun onDestroy() {
        // Completing the subjects ends any subscriber's stream; they cannot emit again after this.
        validTripsSubject.onComplete()
        invalidTripsSubject.onComplete()
        // clear() disposes the held subscriptions but leaves the container reusable.
        gcDisposable.clear()
    }

    override fun retrieveTripHistory(): Observable<ProfileHttp.Response.TripHistory> {
        // The two null arguments are passed as given. Work runs and is observed on the io
        // scheduler, so callers must switch threads before touching views. The map passes each
        // value through and the error handler re-emits the same error, so results and failures
        // reach the caller unchanged.
        return RFHttpsProvider.get().getTripHistoryCallV2(RFUserProvider.currentUser().userId, null, null)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .map {
                return@map it
            }
            .onErrorResumeNext(Function<Throwable, Observable<ProfileHttp.Response.TripHistory>> {
                return@Function Observable.error(it)
            })
    }

    override fun getAllTrips(): List<ProfileHttp.Response.TripArray> {
        // Returns the backing list itself, not a copy.
        return tripSorted
    }

    override fun getValidTrips(): List<TripHistory> {
        return listOf()
    }

    override fun getInvalidTrips(): List<TripHistory> {
        return listOf()
    }

}
