/*
 * Decides, for one location fix, whether each incentive counts as entered, keeping distance
 * progress in the provider's shared inRange and outRange maps. Qualifying fixes add the distance
 * since the previous in-range fix until entryDistance is passed; after that, fixes outside the
 * range add into outRange until exitDistance is exceeded, which clears all of it. Nearby gantry
 * markers raise a one-time passed_gantry trip event, and the RFConstant entry and exit flags
 * follow the progress.
 */
package com.lantetix.core.services.providers

import android.util.Log
import com.lantetix.core.LanteTix
import com.lantetix.core.entities.geograph.RFIncentive
import com.lantetix.core.entities.geograph.RFLocation
import com.lantetix.core.utils.RFConstant

internal class RFIncentiveProviderUpdateInRangesFunction constructor(private val location: RFLocation,
                                                                    private val provider: RFIncentiveProvider)
    : (RFIncentive) -> Boolean {
    // Previous fixes as they were before this fix, shared by every incentive evaluated against it.
    private val previousInRangeLocation = provider.lastInRangeLocation
    private val previousOutRangeLocation = provider.lastOutRangeLocation

    override fun invoke(incentive: RFIncentive): Boolean {
        // remains ends as the progress stored for this incentive; result stays false unless a
        // branch below sets it.
        var remains = 0.0f
        var result = false

        // Being in range needs the claim range, accuracy below 20 and either an existing trip or
        // an adhoc incentive; otherwise the exit branch or the reset below runs.
        if (incentive.isInClaimRange(location) && location.accuracy < 20f && (LanteTix.get().isTripExist() || incentive.adhocEnabled)) {
            val increment = if (previousInRangeLocation != null)
                provider.calcIncrement(previousInRangeLocation!!, location) else 0.0f

            // Progress is the stored value plus the distance since the last in-range fix; with no
            // stored entry it starts at 0 rather than at the increment. For example, stored 50
            // plus 12 gives 62.
            remains = provider.inRange[incentive.id]?.plus(increment) ?: 0.0f
            // Report each nearby gantry once, when moving away from it in the marker's direction
            incentive.gantryMarkers?.forEach {
                val distance = location.distanceTo(it.lat, it.lng)
                val routeDir = it.direction
                val userDir = location.direction
                val isCorrectDirection = provider.isCorrectDirection(userDir, routeDir)

                if (distance < 200f && isCorrectDirection) {
                    // Seeding key 200 keeps lastOrNull below non-null on the first nearby gantry.
                    if (provider.gantryDistanceTimeMap.isEmpty()) {
                        provider.gantryDistanceTimeMap[200.00F] = it.gantryName
                    }
                    val lastDistance = provider.gantryDistanceTimeMap.keys.lastOrNull()!!
                    // A gantry counts as passed when its distance grows past the last recorded
                    // one, for example 80 then 95, and it is not yet marked.
                    if (lastDistance < distance && !provider.gantryMarkedList.contains(it.gantryName)) {
                        RFTripProvider.currentTrip()?.onEvent("passed_gantry", it.gantryName)
                        provider.gantryMarkedList += it.gantryName
                    }
                    provider.gantryDistanceTimeMap[distance] = (it.gantryName)
                }
            }
            // This uses the stored value from before this update, so the entered flag is only
            // refreshed until progress reaches entryDistance.
            if ((provider.inRange[incentive.id] ?: 0f) < incentive.entryDistance) {
                RFLog.d(provider.javaClass.simpleName, String.format("incentive %s in range: %.2f / %.2f increment %s", incentive.id, remains, incentive.entryDistance, increment))
                Log.d(provider.javaClass.simpleName, String.format("incentive %s in range: %.2f / %.2f increment %s", incentive.id, remains, incentive.entryDistance, increment))
                Log.d("RFIncentiveProvider", "gantries: ${incentive.gantryMarkers}")

                if (remains >= incentive.entryDistance) {
                    Log.d("RFIncentiveProvider", "updateInRanges - Polygon entered.. ")
                    RFConstant.isPolygonEntered = true
                }
                else {
                    Log.d("RFIncentiveProvider", "updateInRanges - Polygon not entered xx ")
                    RFConstant.isPolygonEntered = false
                }

            }

            if (remains == 0.0f)
                RFLog.d("RFIncentiveProvider", "incentive ${incentive.id} polygon entered")
            else if (remains < incentive.entryDistance) {
                Log.d("RFIncentiveProvider", String.format("incentive %s in range: %.2f / %.2f", incentive.id, remains, incentive.entryDistance))
            }

            provider.inRange[incentive.id] = remains
            provider.outRange.remove(incentive.id)
            provider.lastInRangeLocation = location

            // True only once progress strictly exceeds entryDistance.
            result = remains > incentive.entryDistance
        } else if (((provider.inRange[incentive.id]) ?: 0.0f) > incentive.entryDistance) {
            val increment = if (previousOutRangeLocation != null)
                provider.calcIncrement(previousOutRangeLocation!!, location) else 0.0f

            remains = provider.outRange[incentive.id]?.plus(increment) ?: 0.0f

            provider.lastOutRangeLocation = location

            // Past exitDistance, all progress and gantry tracking are dropped, so a later visit
            // starts from zero.
            if (remains > incentive.exitDistance) {
                RFConstant.isPolygonExited = true
                RFConstant.isPolygonEntered = false
                RFLog.d(provider.javaClass.simpleName, "incentive ${incentive.id} out completely")
                Log.d(provider.javaClass.simpleName, "incentive ${incentive.id} out completely")
                provider.inRange.remove(incentive.id)
                provider.outRange.remove(incentive.id)

                provider.gantryMarkedList = listOf<String>("")
                provider.gantryDistanceTimeMap.clear()

            } else {
                RFLog.d(provider.javaClass.simpleName, String.format("incentive %s out range: %.2f / %.2f ", incentive.id, remains, incentive.exitDistance))
                Log.d(provider.javaClass.simpleName, String.format("incentive %s out range: %.2f / %.2f ", incentive.id, remains, incentive.exitDistance))
                // The incentive still counts as inside until exitDistance is exceeded.
                result = true

                provider.outRange[incentive.id] = remains
            }
        } else {
            // Neither in range nor fully entered, so any partial progress is discarded.
            provider.inRange.remove(incentive.id)
            provider.outRange.remove(incentive.id)
        }

        return result
    }

}
