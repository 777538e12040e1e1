/*
 * Exception with a default message saying a passback value has the wrong type.
 */
package com.lantetix.core.entities.exceptions

class PassbackTypeDoNotMatchException(msg: String = "Passback value do not meet the required type"): Exception(msg)
