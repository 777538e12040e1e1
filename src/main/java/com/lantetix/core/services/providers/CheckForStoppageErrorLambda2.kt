package com.lantetix.core.services.providers

import kotlin.jvm.internal.Lambda

/**
 * Second error handler of the stoppage update; errors are ignored.
 */
@Suppress("ObjectPropertyName")
internal object CheckForStoppageErrorLambda2: Lambda<Unit>(1), Function1<Throwable, Unit> {

	/**
	 * Takes the Throwable and returns nothing, so the failure stops here.
	 */
	override fun invoke(e: Throwable) {}
}
