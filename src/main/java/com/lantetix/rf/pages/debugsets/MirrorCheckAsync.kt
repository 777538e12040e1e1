/*
 * Emits the flag, moves to the io scheduler and applies MirrorCheckSetter there. The stored flag
 * therefore changes off the subscriber's thread, and the stream emits MirrorCheckSetter's result.
 */
package com.lantetix.rf.pages.debugsets

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

object MirrorCheckAsync : (Boolean) -> Observable<Boolean> {
    override operator fun invoke(value: Boolean): Observable<Boolean> {
        return Observable.just(value)
            .observeOn(Schedulers.io())
            .map(MirrorCheckSetter)
    }
}
