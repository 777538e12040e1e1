/*
 * Pairs a matched user with the host schedule, keeping the matched schedule id private.
 */
package com.lantetix.rf.entities.schedules

import com.lantetix.core.entities.schedules.RFSchedule
import com.lantetix.core.entities.user.RFUser

class RFMatch(
    val matchedUser: RFUser,
    matchedScheduleId: String,
    hostSchedule: RFSchedule,

) {
    val targetSchedule: RFSchedule? = null
    val hostSchedule: RFSchedule = hostSchedule

    private val matchedScheduleId: String = matchedScheduleId
}
