/*
 * Sets the stored 0 to 255 value to 117 through WhiteCoverTransparencyWriter on an io thread; the
 * percent getter shows it as 46.
 */
package com.lantetix.rf.pages.debugsets

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

object ResetWhiteCoverTransparencyAsync: Function0<Observable<Boolean>> {

    override fun invoke(): Observable<Boolean> {
        return Observable.just(117)
            .observeOn(Schedulers.io())
            .map(WhiteCoverTransparencyWriter)
    }
}
