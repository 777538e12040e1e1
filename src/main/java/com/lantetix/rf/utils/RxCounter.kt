/*
 * Emits a rising tick count on RxJava and passes each value to a listener. setCounterListener must
 * be called before start, or start returns false without subscribing. start and stop share a lock
 * over the current subscription, and start disposes any running one first, so this instance runs
 * one counter at a time.
 */
package com.lantetix.rf.utils

import com.lantetix.core.services.providers.RFLog
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class RxCounter(private val interval: Long, private val unit: TimeUnit, private val runOn: Scheduler) {

    private val lock = Any()
    private var disposable: Disposable? = null
    private var listener: ((Long) -> Unit)? = null
    private var observeOn: Scheduler? = null
    private var errorAction: (Throwable) -> Unit = { RFLog.e("RxCounter", "counting", it) }

    fun setCounterListener(listener: (Long) -> Unit, observeOn: Scheduler = runOn) {
        this.listener = listener
        this.observeOn = observeOn
    }

    fun setErrorListener(onError: (Throwable) -> Unit) {
        errorAction = onError
    }

    fun start(): Boolean {
        synchronized(lock) {
            if (disposable?.isDisposed == false) disposable?.dispose()
            // The first tick comes one interval after start and carries 0, then 1, 2 and so on.
            return Observable.interval(interval, interval, unit, runOn).subscribeOn(runOn).let {
                observeOn?.run {
                    it.observeOn(this).subscribe(listener ?: return false, errorAction)
                            .also { disposable = it }
                    true
                } ?: false
            }
        }
    }

    fun stop(): Boolean {
        synchronized(lock) {
            if (disposable?.isDisposed == false) {
                disposable?.dispose()
                disposable = null
                return true
            }
            // Returns false when nothing was running, such as on a second stop in a row.
            return false
        }
    }

}
