/*
 * No-op consumer for the Boolean add-passenger result; every value is discarded.
 */
package com.lantetix.core.services.providers

import kotlin.jvm.internal.Lambda

internal object AddPassengerOnNextLambda: Lambda<Unit>(1), Function1<Boolean, Unit> {
	override fun invoke(p1: Boolean) {}
}
