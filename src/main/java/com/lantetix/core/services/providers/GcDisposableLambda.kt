/*
 * Returns a new, empty CompositeDisposable on each invocation, so separate calls never share a
 * container.
 */
package com.lantetix.core.services.providers

import io.reactivex.disposables.CompositeDisposable

import kotlin.jvm.internal.Lambda

internal object GcDisposableLambda: Lambda<CompositeDisposable>(0), Function0<CompositeDisposable> {
	override fun invoke(): CompositeDisposable = CompositeDisposable()
}
