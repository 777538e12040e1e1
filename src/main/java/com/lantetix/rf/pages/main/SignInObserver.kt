package com.lantetix.rf.pages.main

import com.lantetix.core.entities.user.RFUser
import com.lantetix.rf.services.providers.RFUserProvider
import io.reactivex.ObservableEmitter
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * Observer<RFUser> voor signIn; geeft na voltooiing de provider door aan de emitter.
 */
class SignInObserver (
    private val emitter: ObservableEmitter<RFUserProvider>) : Observer<RFUser> {

    private var disposable: Disposable? = null

    override fun onSubscribe(d: Disposable) {
        disposable = d
    }

    /**
     * Emitted users are ignored; only completion produces output.
     */
    override fun onNext(t: RFUser) {}

    /**
     * tryOnError drops the error if the emitter is already disposed or terminated.
     */
    override fun onError(e: Throwable) { emitter.tryOnError(e) }

    override fun onComplete() {
        // The shared user provider is emitted.
        emitter.onNext(MainPresenter.INSTANCE)
        emitter.onComplete()
    }
}
