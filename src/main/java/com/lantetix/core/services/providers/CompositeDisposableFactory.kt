package com.lantetix.core.services.providers

import io.reactivex.disposables.CompositeDisposable

// Lazily creates the CompositeDisposable used by RFIncentiveProvider
internal object CompositeDisposableFactory : () -> CompositeDisposable {
    /**
     * Each call returns a new, empty CompositeDisposable; nothing is shared between calls.
     */
    override fun invoke(): CompositeDisposable = CompositeDisposable()
}
