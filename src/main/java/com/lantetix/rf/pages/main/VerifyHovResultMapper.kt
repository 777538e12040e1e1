/*
 * Ignores its input and returns the result fixed at construction.
 */
package com.lantetix.rf.pages.main

internal class VerifyHovResultMapper(private val succeed: Boolean) : (Boolean) -> Boolean {
    override fun invoke(it: Boolean) = succeed
}
