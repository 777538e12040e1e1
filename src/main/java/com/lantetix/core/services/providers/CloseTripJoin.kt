/*
 * Appends a message to a status pair's text while keeping its flag unchanged.
 */
package com.lantetix.core.services.providers

object CloseTripJoin : (Pair<Boolean, String>, String) -> Pair<Boolean, String> {

    override fun invoke(status: Pair<Boolean, String>, message: String) = status.first to status.second + message

}
