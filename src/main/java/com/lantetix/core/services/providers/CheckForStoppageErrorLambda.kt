package com.lantetix.core.services.providers

import kotlin.jvm.internal.Lambda

/**
 * Error handler of the stoppage update; errors are ignored.
 */
@Suppress("ObjectPropertyName")
internal object CheckForStoppageErrorLambda: Lambda<Unit>(1), Function1<Throwable, Unit> {

	/**
	 * Takes the Throwable and returns nothing, so the failure stops here.
	 */
	override fun invoke(e: Throwable) {}
}
