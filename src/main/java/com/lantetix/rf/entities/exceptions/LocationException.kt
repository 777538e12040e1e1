/*
 * Throwable subtype with no message or cause; only its type sets it apart.
 */
package com.lantetix.rf.entities.exceptions

class LocationException : Throwable()
