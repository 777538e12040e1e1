/*
 * Declares the listener shapes that the SDK uses to report asynchronous outcomes: a generic
 * success-or-failure pair, an event listener for incentive and trip changes, and a progress
 * variant.
 */
package com.lantetix.core

import com.lantetix.core.entities.geograph.RFIncentive

interface LanteTixCallback {
    interface Result<T> {
        fun onResult(result: T)
        fun onFailure(error: Throwable)
    }

    /**
     * Inherits onResult and onFailure, so every event listener must also handle a Boolean result
     * and errors.
     */
    interface Events : Result<Boolean> {
        fun incentiveInRange(incentive: List<RFIncentive>)

        fun incentiveTriggered(incentive: RFIncentive, status: RFIncentive.Status)

        fun incentiveNotify(incentive: RFIncentive, msg: String)

        fun incentiveUpdated()

        fun tripStarted()

        fun tripRecovered()

        fun tripNotMoving()

        fun tripMovingAdHoc()

        fun tripNotMovingAdHoc()

        fun tripOccupancyChanged(occupancy: Int)

        fun tripTerminated()

        fun tripAutoClosed()
    }

    /**
     * Adds progress reports as a processed amount out of a total, and downloadSignatureModel takes
     * this type.
     */
    interface Process<T> : Result<T> {
        fun onProcess(process: Long, total: Long)
    }
}
