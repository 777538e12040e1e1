/*
 * Accepts a Boolean success value and does nothing with it.
 */
package com.lantetix.core

internal object LocalisationSuccessIgnorer : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
    }
}
