/*
 * Error handler for starting a trip with occupancy. It logs the failure message and re-emits the
 * same throwable, so the stream still ends with the original error.
 */
package com.lantetix.core.services.providers

import io.reactivex.Observable
import io.reactivex.ObservableSource

import kotlin.jvm.internal.Lambda

internal object StartTripWithOccupancyErrorLambda: Lambda<ObservableSource<out RFTripProvider>>(1), Function1<Throwable, ObservableSource<out RFTripProvider>> {

	override fun invoke(tr: Throwable): ObservableSource<out RFTripProvider> {
		RFLog.d("RFTripProvider", "startTripWithOccupancy tr: ${tr.message}")
		return Observable.error(tr)
	}
}
