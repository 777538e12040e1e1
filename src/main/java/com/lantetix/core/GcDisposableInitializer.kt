/*
 * Creates a fresh RxJava CompositeDisposable each time it is invoked.
 */
package com.lantetix.core

import io.reactivex.disposables.CompositeDisposable

internal object GcDisposableInitializer : () -> CompositeDisposable {
    override fun invoke(): CompositeDisposable = CompositeDisposable()
}
