/*
 * Throwable, not Exception, built either with a message or with none.
 */
package com.lantetix.core.entities.exceptions

class PermissionDeniedException : Throwable {
    constructor(msg: String): super(msg)
    constructor(): super()
}
