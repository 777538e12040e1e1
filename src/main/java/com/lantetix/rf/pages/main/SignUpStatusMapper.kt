/*
 * A function object that maps a next-round sign-up response to its status flag.
 */
package com.lantetix.rf.pages.main

import com.lantetix.core.entities.trip.TripHttp

internal object SignUpStatusMapper : (TripHttp.Response.SignUpUserNextRound) -> Boolean {
    override fun invoke(response: TripHttp.Response.SignUpUserNextRound): Boolean {
        return response.status
    }
}
