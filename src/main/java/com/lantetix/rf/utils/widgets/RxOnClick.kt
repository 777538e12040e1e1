/*
 * Turns a click into a guarded action. The first click runs performOnClick and then subscribes to
 * an observable, by default a one-second timer on the computation scheduler, whose Disposable is
 * kept in the disposable field. While that field is non-null, clicks go to performOnProtected
 * instead. Completion or error clears it on the main thread and calls performOnComplete with the
 * clicked view.
 */
package com.lantetix.rf.utils.widgets

import android.view.View
import com.lantetix.core.services.providers.RFLog
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * Click listener that ignores further clicks until the observable started by the previous click completes.
 */
abstract class RxOnClick: View.OnClickListener {
    internal val runOnScheduler: Scheduler
    private val getObservable: () -> Observable<out Any>
    /**
     * Set in onSubscribe, which is delivered during the subscribe call itself, so a second click
     * right after the first is already blocked; it is cleared in onComplete.
     */
    private var disposable: Disposable? = null

    constructor() {
        runOnScheduler = Schedulers.computation()
        getObservable = { Observable.timer(1000, TimeUnit.MILLISECONDS,
            runOnScheduler
        ) }
    }

    constructor(internalTime: Long = 1000, timeUnit: TimeUnit = TimeUnit.MILLISECONDS) {
        runOnScheduler = Schedulers.computation()
        getObservable = { Observable.timer(internalTime, timeUnit,
            runOnScheduler
        ) }
    }

    constructor(getObservable: () -> Observable<out Any>, runOnScheduler: Scheduler) {
        this.runOnScheduler = runOnScheduler
        this.getObservable = getObservable
    }

    override fun onClick(v: View) {
        disposable?.let {
            performOnProtected(v)
            return@onClick
        }
        performOnClick(v)
        getObservable.invoke().subscribeOn(runOnScheduler).observeOn(AndroidSchedulers.mainThread()).subscribe(object: Observer<Any> {

            override fun onSubscribe(d: Disposable) {
                this@RxOnClick.disposable = d
            }

            // Errors are logged and then treated as completion, so a failing observable still
            // releases the guard.
            override fun onError(e: Throwable) {
                RFLog.e(javaClass.simpleName, e)
                onComplete()
            }

            override fun onNext(t: Any) { }

            override fun onComplete() {
                disposable?.let {
                    if (!it.isDisposed) {
                        disposable?.dispose()
                    }
                }
                disposable = null
                performOnComplete(v)
            }
        })
    }

    abstract fun performOnClick(v: View)

    open fun performOnProtected(v: View){}
    open fun performOnComplete(v: View){}
}
