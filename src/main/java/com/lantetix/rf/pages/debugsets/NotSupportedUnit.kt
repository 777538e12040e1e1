/*
 * Unit getter whose Observable fails at once with a "Not Supported" error and never emits.
 */
package com.lantetix.rf.pages.debugsets

import io.reactivex.Observable

object NotSupportedUnit : () -> Observable<Unit> {
    override operator fun invoke(): Observable<Unit> {
        return Observable.error(Throwable("Not Supported"))
    }
}
