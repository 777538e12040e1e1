package com.lantetix.rf.pages.main

import io.reactivex.disposables.Disposable

/**
 * CheckProfileDisposableIgnorer
 *
 * Singleton no-op Disposable sink for the feedback sent from onCheckProfile's error path.
 */
internal object CheckProfileDisposableIgnorer : (Disposable) -> Unit {
    /**
     * Discards the Disposable, so nothing here can cancel the request.
     */
    override fun invoke(disposable: Disposable) {}
}
