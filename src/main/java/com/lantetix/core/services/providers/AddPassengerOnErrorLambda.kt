/*
 * Discards the throwable but still pushes TRIP_OCC_UPDATE on RFTripProvider's subject, so the
 * event is also emitted on failure.
 */
package com.lantetix.core.services.providers

import com.lantetix.core.utils.EventTypes

import kotlin.jvm.internal.Lambda

internal object AddPassengerOnErrorLambda: Lambda<Unit>(1), Function1<Throwable, Unit> {

	override fun invoke(e: Throwable) { RFTripProvider.subject.push(EventTypes.TRIP_OCC_UPDATE) }
}
