/*
 * Once the stream completes, logs the current user's id and name and how long the save-to-cache
 * work took; values are ignored and errors are only logged.
 */
package com.lantetix.rf.pages.main

import com.lantetix.core.services.providers.RFLog
import com.lantetix.rf.services.providers.RFUserProvider
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

internal class SaveToCacheObserver: Observer<Boolean> {
    /**
     * Set at construction, so the logged duration runs from creating this observer, not from
     * subscribing, until completion.
     */
    private val start = System.currentTimeMillis()
    private var d: Disposable? = null
    override fun onSubscribe(d: Disposable) {
        this.d = d
    }

    override fun onNext(t: Boolean) {}

    override fun onComplete() {
        d?.let { disposable ->
            if(!disposable.isDisposed){
                d?.dispose()
            }
        }
        RFLog.d("MainPresenter", "saveToCache(${RFUserProvider.currentUser().userId}) - ${RFUserProvider.currentUser().name} - ${System.currentTimeMillis() - start}ms")
    }

    override fun onError(e: Throwable) {
        RFLog.e("MainPresenter", "saveToCache", e)
    }


}
