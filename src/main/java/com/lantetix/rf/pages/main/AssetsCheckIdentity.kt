/*
 * Returns its Boolean argument unchanged, as a (Boolean) -> Boolean function.
 */
package com.lantetix.rf.pages.main

/**
 * Identiteitsmapper voor Boolean-waarden.
 */
internal object AssetsCheckIdentity : (Boolean) -> Boolean {
    override fun invoke(it: Boolean) = it
}
