/*
 * Defines the presenter and interactor contracts for the service: the presenter exposes an
 * EmitableEvent stream, while the interactor answers trip, audit and incentive queries.
 */
package com.lantetix.rf.services

import com.lantetix.core.entities.EmitableEvent
import com.lantetix.core.entities.geograph.RFIncentive

import io.reactivex.Observable

interface RFServiceContract {

    interface Presenter {
        fun retrievePendings()
        fun toSubscribe() : Observable<EmitableEvent>
        fun keepGpsOn(keptOn: Boolean)
    }

    interface Interactor {
        /**
         * Delivers the trip termination result asynchronously as a Boolean through an Observable.
         */
        fun terminateTrip(): Observable<Boolean>
        fun getIncentiveStatus(incentive: RFIncentive) : RFIncentive.Status
        fun getIncentiveMessage(incentive: RFIncentive): String
        fun hasAudit(): Boolean
        fun isInTrip(): Boolean
        fun onDestroy()
        fun keepGpsOn(keptOn: Boolean)
    }
}
