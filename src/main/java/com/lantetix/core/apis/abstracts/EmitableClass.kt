/*
 * Wraps an RxJava Subject, by default a PublishSubject, so subclasses push EmitableEvent values
 * while outside code only sees a read-only Observable. onDestroy completes that stream. The nested
 * EmitterClass does the same for tagged generic values through a serialized subject.
 */
package com.lantetix.core.apis.abstracts

import com.lantetix.core.apis.interfaces.Emitable
import com.lantetix.core.entities.EmitableEvent
import com.lantetix.core.utils.EventTypes

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

open class EmitableClass (protected val subject: Subject<EmitableEvent> = PublishSubject.create<EmitableEvent>()): Emitable {

    data class EMITABLE<V>(val tag: String, val value:V? = null)

    /**
     * Returns this so that several emits can be chained.
     */
    protected fun emit(event: EmitableEvent): EmitableClass {
        subject.onNext(event)
        return this
    }

    fun emit(name: EventTypes, content: Any? = null) = emit(EmitableEvent(name, content))

    /**
     * hide() stops subscribers from casting back to the Subject and pushing their own events.
     */
    override fun toObservable(): Observable<EmitableEvent> = subject.hide()

    open fun onDestroy() {
        subject.onComplete()
    }

    class EmitterClass<T>(subjectCreation: Subject<EMITABLE<T>> = PublishSubject.create<EMITABLE<T>>()) {
        /**
         * toSerialized makes onNext and onError calls from different threads reach subscribers one
         * at a time.
         */
        protected val subject: Subject<EMITABLE<T>> = subjectCreation.toSerialized()
        protected fun onNext(item: EMITABLE<T>) { subject.onNext(item) }
        protected fun onNext(tag: String, value:T? = null) = onNext(EMITABLE(tag, value))
        protected fun onError(e: Throwable) = subject.onError(e)
        fun toObservable(): Observable<EMITABLE<T>> = subject.hide()
        protected fun onDestroy() { }
    }

}
