package com.lantetix.core.services.providers

import kotlin.jvm.internal.Lambda

internal object AnchorUpdateErrorLambda : Lambda<Unit>(1), Function1<Throwable, Unit> {
	/**
	 * Takes the Throwable and returns nothing, so the failure stops here.
	 */
	override fun invoke(e: Throwable) { /** Anchor update errors are ignored. */ }
}
