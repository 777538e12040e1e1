/*
 * Marks the trip terminated and passes the close result through unchanged. The status is set
 * first, then cached partners are removed, then the instance is destroyed and nulled, and only
 * after that is TRIP_TERMINATED pushed on the subject.
 */
package com.lantetix.core.services.providers

import android.content.Context
import com.lantetix.core.utils.EventTypes

internal class MarkTripTerminated(private val context: Context) : (Pair<Boolean, String>) ->
Pair<Boolean, String> {

    override operator fun invoke(it: Pair<Boolean, String>): Pair<Boolean, String> {
        RFTripProvider.STATUS = EventTypes.TRIP_TERMINATED
        RFTripProvider.INSTANCE?.partners?.values?.forEach { it.removeFromCache(context) }
        RFTripProvider.INSTANCE?.onDestroy()
        RFTripProvider.INSTANCE = null
        RFTripProvider.subject.push(EventTypes.TRIP_TERMINATED)
        return it
    }
}
