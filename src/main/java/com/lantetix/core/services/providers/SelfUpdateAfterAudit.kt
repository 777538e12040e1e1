/*
 * Ignores its Boolean input and returns the captured trip's selfUpdateObservable, so it can follow
 * any Boolean-emitting step.
 */
package com.lantetix.core.services.providers

import io.reactivex.ObservableSource

internal class SelfUpdateAfterAudit(private val trip: RFTripProvider) : (Boolean) -> ObservableSource<out Boolean> {

    override operator fun invoke(it: Boolean): ObservableSource<out Boolean> =
            trip.selfUpdateObservable()
}
