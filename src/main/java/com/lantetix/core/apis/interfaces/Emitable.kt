/*
 * Lets a type expose its events as one RxJava Observable stream.
 */
package com.lantetix.core.apis.interfaces

import com.lantetix.core.entities.EmitableEvent

import io.reactivex.Observable

abstract interface Emitable {
    fun toObservable(): Observable<EmitableEvent>
}
