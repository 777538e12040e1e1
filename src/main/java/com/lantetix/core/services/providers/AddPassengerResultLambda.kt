/*
 * Pass-through mapper that pushes TRIP_OCC_UPDATE on RFTripProvider's subject for each Boolean and
 * returns the value unchanged, so the event fires for both true and false.
 */
package com.lantetix.core.services.providers

import com.lantetix.core.utils.EventTypes

import kotlin.jvm.internal.Lambda

internal object AddPassengerResultLambda: Lambda<Boolean>(1), Function1<Boolean, Boolean> {

	override fun invoke(it: Boolean): Boolean {
		RFTripProvider.subject.push(EventTypes.TRIP_OCC_UPDATE)

		return it
	}
}
