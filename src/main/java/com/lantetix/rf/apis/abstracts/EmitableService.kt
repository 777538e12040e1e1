/*
 * Base Android service that broadcasts events to listeners through a hot PublishSubject.
 * Subclasses push events with emit, which returns the service for chaining, and finish the stream
 * with end. Outside code only reads the stream through toObservable.
 */
package com.lantetix.rf.apis.abstracts

import android.app.Service
import com.lantetix.core.apis.interfaces.Emitable
import com.lantetix.core.entities.EmitableEvent
import com.lantetix.core.utils.EventTypes
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

abstract class EmitableService : Service(), Emitable {

    /**
     * A PublishSubject gives each subscriber only the events emitted after it subscribes.
     */
    protected val subject: Subject<EmitableEvent> = PublishSubject.create<EmitableEvent>()

    protected fun emit(event: EmitableEvent): EmitableService = apply { subject.onNext(event) }
    protected fun emit(name: EventTypes): EmitableService = emit(EmitableEvent(name, null))
    protected fun emit(name: EventTypes, content: Any?): EmitableService = emit(EmitableEvent(name, content))
    protected fun end() = subject.onComplete()


    override fun toObservable(): Observable<EmitableEvent> = subject.hide()


}
