/*
 * Works as the handler for retryWhen: each error from the source is logged, counted and passed
 * with its attempt number to retryCondition. A false result re-emits the error and ends the
 * stream, while true emits one value, at once or after retryDelay, which makes retryWhen
 * resubscribe the source.
 */
package com.lantetix.core.utils

import com.lantetix.core.services.providers.RFLog

import io.reactivex.Observable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

class RxRetry : Function<Observable<Throwable>, Observable<Long>> {

    private val retryCondition: (Throwable, Int) -> Boolean
    private val retryDelay: Long
    private val retryDelayUnit: TimeUnit
    private val identityTag: String
    /**
     * Lives in the instance and is never reset, so the count keeps rising if one instance serves
     * several subscriptions.
     */
    private var times = 0

    /**
     * Uses no delay and an empty tag in the log line.
     */
    constructor(
        retryCondition: (Throwable, Int) -> Boolean
    ) : this(retryCondition, 0, TimeUnit.SECONDS, "")

    constructor(
        retryCondition: (Throwable, Int) -> Boolean,
        retryDelay: Long,
        retryDelayUnit: TimeUnit
    ) : this(retryCondition, retryDelay, retryDelayUnit, "")

    constructor(
        retryCondition: (Throwable, Int) -> Boolean,
        identityTag: String
    ) : this(retryCondition, 0, TimeUnit.SECONDS, identityTag)

    constructor(
        retryCondition: (Throwable, Int) -> Boolean,
        retryDelay: Long,
        retryDelayUnit: TimeUnit,
        identityTag: String
    ) {
        this.retryCondition = retryCondition
        this.retryDelay = retryDelay
        this.retryDelayUnit = retryDelayUnit
        this.identityTag = identityTag
    }

    override fun apply(eOb: Observable<Throwable>): Observable<Long> {
        return eOb.subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .flatMap { e ->
                RFLog.e("RxRetry", "$identityTag failed, retried $times time", e)
                // Incremented after logging, so the log shows earlier retries while the condition
                // gets the 1-based attempt number: for example, the third error logs 2 and passes
                // 3.
                ++times
                if (!retryCondition.invoke(e, times)) {
                    Observable.error(e)
                } else if (retryDelay <= 0) {
                    // A delay of zero or less retries immediately instead of starting a timer.
                    Observable.just(0L)
                } else {
                    Observable.timer(
                        retryDelay, retryDelayUnit, Schedulers.io()
                    )
                }
            }
    }

}

/**
 * The typed form of the RxRetry(retryCondition, identityTag) constructor: T names the item type of
 * the stream the handler retries and changes nothing else.
 */
@Suppress("FunctionName")
fun <T> RxRetry(retryCondition: (Throwable, Int) -> Boolean, identityTag: String): RxRetry =
    RxRetry(retryCondition, identityTag)
