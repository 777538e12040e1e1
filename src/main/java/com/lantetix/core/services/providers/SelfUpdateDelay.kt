/*
 * Turns any Boolean into a one-shot timer, ignoring the value it gets.
 */
package com.lantetix.core.services.providers

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

internal object SelfUpdateDelay : (Boolean) -> ObservableSource<out Long> {
    override fun invoke(it: Boolean): ObservableSource<out Long> {
        // 5 * 60 * 1000 = 300000 ms, so five minutes, timed on Schedulers.io().
        return Observable.timer(5L * 60 * 1000, TimeUnit.MILLISECONDS, Schedulers.io())
    }
}
