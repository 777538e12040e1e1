/*
 * Observer for the cache-save stream that ignores each result and disposes its subscription on
 * completion or error, using the disposable kept from onSubscribe.
 */
package com.lantetix.core.services.providers

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class RFIncentiveProviderSaveIncentivesCacheObserver : Observer<Boolean> {
    private var disposable: Disposable? = null

    override fun onNext(t: Boolean) {
    }

    override fun onSubscribe(d: Disposable) {
        disposable = d
    }

    override fun onComplete() {
        if (disposable != null && !disposable!!.isDisposed) {
            disposable?.dispose()
        }
    }

    override fun onError(e: Throwable) {
        onComplete()
    }

}
