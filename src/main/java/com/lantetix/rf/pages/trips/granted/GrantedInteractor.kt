/*
 * Fetches the current user's trip history from the HTTPS provider for a date range. The user id is
 * read when retrieveTripHistory is called, not when the stream is subscribed. The stream
 * subscribes and emits on the IO scheduler, so callers must switch threads before touching views.
 * onDestroy completes both BehaviorSubjects and clears the disposable container. allTrips returns
 * tripSorted, which starts empty.
 */
package com.lantetix.rf.pages.trips.granted

import com.lantetix.core.entities.trip.TripHistory
import com.lantetix.core.entities.user.ProfileHttp
import com.lantetix.rf.services.providers.RFHttpsProvider
import com.lantetix.rf.services.providers.RFUserProvider

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

import java.util.ArrayList
import java.util.Date
import java.util.concurrent.atomic.AtomicBoolean

class GrantedInteractor : GrantedContract.Interactor {
    private var lastRetrieveEpoch: Long = 0
    /**
     * Created lazily, so if nothing else touched it, the clear() in onDestroy is its first use.
     */
    private val gcDisposable: CompositeDisposable by lazy { CompositeDisposable() }
    private val isRetrieving: AtomicBoolean = AtomicBoolean(false)
    private var tripSorted: List<ProfileHttp.Response.TripArray> = ArrayList()
    private val validTripsSubject: BehaviorSubject<List<TripHistory>?> =
        BehaviorSubject.create<List<TripHistory>?>()
    private val invalidTripsSubject = BehaviorSubject.create<List<TripHistory>?>()

    override fun onDestroy() {
        // Completing the subjects ends their streams, and after this any new subscriber receives
        // only onComplete instead of a cached list.
        validTripsSubject.onComplete()
        invalidTripsSubject.onComplete()
        gcDisposable.clear()
    }

    override fun retrieveTripHistory(
        startDate: Date,
        endDate: Date
    ): Observable<ProfileHttp.Response.TripHistory> {
        return RFHttpsProvider
            .get().getTripHistoryCallV2(
                RFUserProvider.currentUser().userId,
                startDate,
                endDate
            )
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .map { list: ProfileHttp.Response.TripHistory -> list }
            .onErrorResumeNext(Function { e: Throwable -> Observable.error<ProfileHttp.Response.TripHistory>(e) })
    }

    override val allTrips: List<ProfileHttp.Response.TripArray>
        get() = tripSorted

    override val validTrips: List<TripHistory>
        get() = listOf<TripHistory>()

    override val invalidTrips: List<TripHistory>
        get() = listOf<TripHistory>()
}
