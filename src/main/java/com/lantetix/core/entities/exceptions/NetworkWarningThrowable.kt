/*
 * Throwable carrying a caller-supplied warning message; it does not extend Exception.
 */
package com.lantetix.core.entities.exceptions

class NetworkWarningThrowable(msg: String): Throwable(msg)
