/*
 * Wraps MainPresenter.interactorConsumer as an (EmitableEvent) -> Unit function and forwards each
 * event to the given presenter.
 */
package com.lantetix.rf.pages.main

import com.lantetix.core.entities.EmitableEvent

/**
 * Functiereferentie naar MainPresenter.interactorConsumer.
 */
internal class InteractorConsumerFunction(
    private val receiver: MainPresenter
) : (EmitableEvent) -> Unit {
    override fun invoke(it: EmitableEvent) = receiver.interactorConsumer(it)
}
