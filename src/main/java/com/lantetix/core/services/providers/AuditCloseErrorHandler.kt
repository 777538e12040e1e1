/*
 * Logs a trip-close failure, resets the shared RFTripProvider status to TRIP_ON_GOING and pushes
 * that event on its subject. It then returns Observable.error with the same throwable, so the
 * failure still reaches downstream.
 */
package com.lantetix.core.services.providers

import com.lantetix.core.utils.EventTypes
import io.reactivex.Observable
import io.reactivex.ObservableSource

@Suppress("LocalVariableName")
internal object AuditCloseErrorHandler : (Throwable) -> ObservableSource<out Pair<Boolean, String>> {

    override operator fun invoke(tr: Throwable): ObservableSource<out Pair<Boolean, String>> {
        val TAG = "RFTripProvider"
        RFLog.e(TAG, "close_trip", tr)
        RFTripProvider.STATUS = EventTypes.TRIP_ON_GOING
        RFTripProvider.subject.push(EventTypes.TRIP_ON_GOING)
        return Observable.error(tr)
    }
}
