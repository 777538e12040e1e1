/*
 * Marks the trip terminated after an audited close and returns its input pair unchanged.
 */
package com.lantetix.core.services.providers

import android.content.Context
import com.lantetix.core.utils.EventTypes

internal class MarkTripTerminatedAfterAudit(private val context: Context) : (Pair<Boolean, String>) ->
Pair<Boolean, String> {

    override operator fun invoke(it: Pair<Boolean, String>): Pair<Boolean, String> {
        RFTripProvider.STATUS = EventTypes.TRIP_TERMINATED
        // Partner caches are cleared through the current instance before it is destroyed and set
        // to null, because INSTANCE can no longer reach them afterwards.
        RFTripProvider.INSTANCE?.partners?.values?.forEach { it.removeFromCache(context) }
        RFTripProvider.INSTANCE?.onDestroy()
        RFTripProvider.INSTANCE = null
        RFTripProvider.subject.push(EventTypes.TRIP_TERMINATED)
        return it
    }
}
