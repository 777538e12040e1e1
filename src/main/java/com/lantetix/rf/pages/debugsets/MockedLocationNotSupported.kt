/*
 * Emits no value, only an error with the message Not Supported, so subscribers need an error
 * handler.
 */
package com.lantetix.rf.pages.debugsets

import io.reactivex.Observable

internal object MockedLocationNotSupported : () -> Observable<Boolean> {
    override fun invoke(): Observable<Boolean> {
        return Observable.error(Throwable("Not Supported"))
    }
}
