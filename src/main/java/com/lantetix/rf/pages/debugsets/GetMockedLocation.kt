/*
 * Emits the mocked location flag once, as it was when invoke was called.
 */
package com.lantetix.rf.pages.debugsets

import com.lantetix.rf.utils.RFConstant
import io.reactivex.Observable

internal object GetMockedLocation : () -> Observable<Boolean> {
    override fun invoke(): Observable<Boolean> = Observable.just(RFConstant.debugs.useMockedLocation)
}
