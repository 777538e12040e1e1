/*
 * Takes a nullable Long and does nothing with it.
 */
package com.lantetix.core.services.providers

internal object SelfUpdateTick : (Long?) -> Unit {
    override fun invoke(p1: Long?) {
    }

}
