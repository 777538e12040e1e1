/*
 * Flag getter whose Observable fails at once with a "Not Supported" error and never emits.
 */
package com.lantetix.rf.pages.debugsets

import io.reactivex.Observable

object NotSupportedFlag : () -> Observable<Boolean> {
    override operator fun invoke(): Observable<Boolean> {
        return Observable.error(Throwable("Not Supported"))
    }
}
