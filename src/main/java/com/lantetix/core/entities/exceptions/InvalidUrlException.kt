/*
 * Throwable, not Exception, that always carries the fixed message "Invalid Url".
 */
package com.lantetix.core.entities.exceptions

class InvalidUrlException : Throwable("Invalid Url")
