/*
 * Forwards each pair of Long arguments, in order, to the emitter as one item.
 */
package com.lantetix.core.services.providers

import io.reactivex.ObservableEmitter

internal class DownloadProcessLambda(
    private val emitter: ObservableEmitter<Pair<Long, Long>>
) : (Long, Long) -> Unit {
    override fun invoke(p1: Long, p2: Long) {
        emitter.onNext(Pair(p1, p2))
    }

}
