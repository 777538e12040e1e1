package com.lantetix.core.services.providers

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

internal object AddPassengerOnNextLambda: Lambda(1), Function1<Boolean, Unit> {
	/**
	 * Nothing to do on success; the value is ignored.
	 */
	override fun invoke(p1: Boolean) {}
}
