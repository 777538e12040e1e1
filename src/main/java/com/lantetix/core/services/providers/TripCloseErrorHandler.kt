/*
 * Logs a close failure under the "RFTripProvider" tag, reverts the shared status to TRIP_ON_GOING
 * and pushes that event. It then returns Observable.error with the original throwable, so the
 * chain still fails.
 */
package com.lantetix.core.services.providers

import com.lantetix.core.utils.EventTypes
import io.reactivex.Observable
import io.reactivex.ObservableSource

@Suppress("LocalVariableName")
internal object TripCloseErrorHandler : (Throwable) -> ObservableSource<out Pair<Boolean, String>> {

    override operator fun invoke(tr: Throwable): ObservableSource<out Pair<Boolean, String>> {
        val TAG = "RFTripProvider"
        RFLog.e(TAG, "close_trip", tr)
        RFTripProvider.STATUS = EventTypes.TRIP_ON_GOING
        RFTripProvider.subject.push(EventTypes.TRIP_ON_GOING)
        return Observable.error(tr)
    }
}
