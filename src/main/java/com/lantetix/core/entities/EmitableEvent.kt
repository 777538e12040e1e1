/*
 * Pairs an event type with an optional payload; EMPTY is a shared placeholder with type UNDEFINED
 * and a null value.
 */
package com.lantetix.core.entities

import com.lantetix.core.utils.EventTypes

data class EmitableEvent (val type: EventTypes, val value: Any?) {
    companion object {
        val EMPTY = EmitableEvent(EventTypes.UNDEFINED, null)
    }
}
