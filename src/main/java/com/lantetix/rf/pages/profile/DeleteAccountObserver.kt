/*
 * Receives the result stream of an account deletion request and only writes debug log lines,
 * tagged with the presenter's TAG, on error or completion; any emitted string is ignored.
 */
package com.lantetix.rf.pages.profile

import com.lantetix.core.services.providers.RFLog
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class DeleteAccountObserver constructor(
    private val presenter: ProfilePresenter
) : Observer<String> {

    private var d: Disposable? = null

    override fun onSubscribe(d: Disposable) {
        this.d = d
    }

    override fun onError(error: Throwable) {
        RFLog.d(presenter.TAG, "deleteUserInfo onError: $error")
    }

    override fun onComplete() {
        RFLog.d(presenter.TAG, "deleteUserInfo: onComplete")
    }

    override fun onNext(t: String) {}
}
