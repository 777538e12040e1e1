/*
 * Resets imageless to false by running ImagelessWriter on the io scheduler, then emits the
 * writer's true.
 */
package com.lantetix.rf.pages.debugsets

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

object ResetImagelessAsync : () -> Observable<Boolean> {
    override operator fun invoke(): Observable<Boolean> {
        return Observable.just(false)
            .observeOn(Schedulers.io())
            .map(ImagelessWriter)
    }
}
