/*
 * Checks a driver's trip count after a fetch. It stores in RFWorkerManager.tripsCompleted whether
 * regionCount equals totalCount and returns that same value. When the counts match, it also
 * schedules the congratulations screen.
 */
package com.lantetix.core.services

import android.content.Context
import android.util.Log

import com.lantetix.core.entities.RFTripCount

import java.util.Timer

internal class TripCountFunction(private val context: Context) :
    (RFTripCount.Response.AsDriver) -> Boolean {
    override fun invoke(response: RFTripCount.Response.AsDriver): Boolean {
        val regionCount = response.regionCount
        Log.d(
            "RFWorkManager",
            "response regionCount: $regionCount == totalCount: ${response.totalCount} --- true"
        )
        // This is set from the comparison, so the function returns true only when the
        // counts match.
        RFWorkerManager.tripsCompleted = regionCount == response.totalCount
        if (response.regionCount == response.totalCount) {
            // Fires once after 5000 ms on the Timer's own thread; for example, 3 of 3 schedules
            // it, while 2 of 3 does not.
            Timer().schedule(CongratsTimerTask(context), 5000)
        }
        return RFWorkerManager.tripsCompleted
    }

}
