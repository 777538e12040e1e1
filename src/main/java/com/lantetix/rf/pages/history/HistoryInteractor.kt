package com.lantetix.rf.pages.history

import com.lantetix.core.entities.trip.TripHistory
import com.lantetix.rf.services.providers.RFHttpsProvider
import com.lantetix.rf.services.providers.RFUserProvider

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

import java.util.concurrent.atomic.AtomicBoolean

class HistoryInteractor: HistoryContract.Interactor {
    private val gcDisposable: CompositeDisposable by lazy { CompositeDisposable() }
    private var lastRetrieveEpoch = 0L
    private val isRetrieving = AtomicBoolean(false)

    private val tripSorted: MutableList<TripHistory> = mutableListOf()
    private var validTripsSubject: BehaviorSubject<List<TripHistory>> = BehaviorSubject.create()
    private var invalidTripsSubject: BehaviorSubject<List<TripHistory>> = BehaviorSubject.create()

    /**
     * Completes both subjects for their subscribers. clear() disposes tracked work but leaves the
     * container usable.
     */
    override fun onDestroy() {
        validTripsSubject.onComplete()
        invalidTripsSubject.onComplete()
        gcDisposable.clear()
    }

    /**
     * Emits false at once if a fetch is in flight. Otherwise it emits true once the fetched trips
     * replace the list, or passes on the call's error.
     */
    override fun retrieveHistory(): Observable<Boolean> {
        if (isRetrieving.get()) {
            return Observable.just(false)
        } else {
            isRetrieving.set(true)

            val now = System.currentTimeMillis()
            // step back seven days plus one millisecond
            val start = if (lastRetrieveEpoch == 0L) now else lastRetrieveEpoch - 604800001L
            lastRetrieveEpoch = start

            val tripHistoryCall = RFHttpsProvider.get().getTripHistoryCall(RFUserProvider.currentUser().userId, null, null)
            return  tripHistoryCall
                .subscribeOn(Schedulers.io())
                // The list is replaced on the main thread, where the page's adapter reads it.
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    // The flag is cleared on both success and error, so a later call can fetch
                    // again.
                    isRetrieving.set(false)
                    val sorted = it.sortedByDescending { tripHistory -> tripHistory.startTimeEpoch }
                    // Each batch is the full history, sorted newest first, and replaces the
                    // earlier entries.
                    tripSorted.clear()
                    tripSorted.addAll(sorted)
                    true
                }
                .onErrorResumeNext { e: Throwable ->
                    isRetrieving.set(false)
                    Observable.error(e)
                }
        }
    }

    override fun getAllTrips(): List<TripHistory> {
        return tripSorted
    }

    override fun getValidTrips(): List<TripHistory> {
        return emptyList()
    }

    override fun getInvalidTrips(): List<TripHistory> {
        return emptyList()
    }
}
