/*
 * Exception whose message defaults to empty when no text is given.
 */
package com.lantetix.core.entities.exceptions

class DataDoNotExistException(msg: String = "") : Exception(msg)
