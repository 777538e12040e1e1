/*
 * Rate-limits a view's clicks: a click runs performOnClick and subscribes to a guard observable,
 * by default a one-second timer on the computation scheduler, and until that observable ends,
 * clicks go to performOnProtected. The disposable field is the shared state: onSubscribe sets it,
 * and onComplete clears it and then calls performOnComplete on the main thread.
 */
package com.lantetix.core.utils

import android.view.View

import com.lantetix.core.services.providers.RFLog

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

abstract class RxOnClick : View.OnClickListener {

    /**
     * Non-null exactly while a guard observable is running; it is the only thing onClick checks.
     */
    private var disposable: Disposable? = null
    private val runOnScheduler: Scheduler
    private val getObservable: () -> Observable<out Any>

    constructor() {
        runOnScheduler = Schedulers.computation()
        getObservable = {
            Observable.timer(1_000, TimeUnit.MILLISECONDS, runOnScheduler)
        }
    }

    /**
     * Both arguments have defaults, but a call with no arguments resolves to the no-argument
     * constructor, which builds the same one-second timer.
     */
    constructor(internalTime: Long = 1_000, timeUnit: TimeUnit = TimeUnit.MILLISECONDS) {
        runOnScheduler = Schedulers.computation()
        getObservable = {
            Observable.timer(internalTime, timeUnit, runOnScheduler)
        }
    }

    /**
     * The caller supplies any guard observable and the scheduler it is subscribed on.
     */
    constructor(getObservable: () -> Observable<out Any>, runOnScheduler: Scheduler) {
        this.runOnScheduler = runOnScheduler
        this.getObservable = getObservable
    }

    abstract fun performOnClick(v: View)

    open fun performOnProtected(v: View) {
    }

    open fun performOnComplete(v: View) {
    }

    // Clicks arriving while the guard observable is still running go to performOnProtected.
    override fun onClick(v: View) {
        if (disposable != null) {
            performOnProtected(v)
        } else {
            performOnClick(v)
            // getObservable is invoked per click, so each click gets a fresh guard. onSubscribe
            // runs during subscribe, before onClick returns, so the very next click already sees
            // the disposable.
            getObservable()
                .subscribeOn(runOnScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Any> {

                    override fun onSubscribe(d: Disposable) {
                        disposable = d
                    }

                    override fun onNext(t: Any) {
                    }

                    // An error is logged and then handled like completion, so the guard is still
                    // released and performOnComplete still runs.
                    override fun onError(e: Throwable) {
                        RFLog.e(javaClass.simpleName, e)
                        onComplete()
                    }

                    override fun onComplete() {
                        disposable?.let {
                            if (!it.isDisposed) {
                                disposable?.dispose()
                            }
                        }
                        // Clearing the field is what lets the next click reach performOnClick
                        // again.
                        disposable = null
                        performOnComplete(v)
                    }
                })
        }
    }

}
