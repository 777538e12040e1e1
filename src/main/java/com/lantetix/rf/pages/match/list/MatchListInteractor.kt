/*
 * Fetches the current user's matches over HTTPS and turns each result into an RFMatch. Each
 * RFMatch pairs the matched user with the matched schedule id and one of the user's own schedules.
 * A result whose scheduleId names none of the current user's schedules is dropped, so the list can
 * be shorter than the response.
 */
package com.lantetix.rf.pages.match.list

import android.content.Context
import com.lantetix.core.entities.user.RFUser
import com.lantetix.rf.entities.schedules.RFMatch
import com.lantetix.rf.entities.schedules.RFMatchHttp
import com.lantetix.rf.services.providers.RFHttpsProvider
import com.lantetix.rf.services.providers.RFUserProvider
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference

class MatchListInteractor constructor(context: Context): MatchListContract.Interactor {


    /** ************************************************************************ */
    /** Private Variable Declaration */

    private val contextWeak = WeakReference(context)
    /**
     * Becomes null once the context is collected, and is then passed to RFUser.get as it is.
     */
    private val context: Context? get() = contextWeak.get()


    /** ************************************************************************ */
    /** Overrode Functions - Interactor */

    override fun getMatches(): Observable<List<RFMatch>> {

        val body = RFMatchHttp.Body.Retrieve(RFUserProvider.currentUser().userId)

        // observeOn moves the map below onto an IO thread, so the RFUser.get lookups run off the
        // thread that delivered the response.
        return RFHttpsProvider.get().retrieveMatchesCall(body)
            .observeOn(Schedulers.io())
            .map {
                val matches = mutableListOf<RFMatch>()
                // For example, results with scheduleIds 3 and 9, when the user owns only schedule
                // 3, yield a single RFMatch.
                it.forEach { result ->
                    RFUserProvider.currentUser().schedules.find { schedule -> schedule.id == result.scheduleId }?.let { mySchedule ->
                        matches.add(
                            RFMatch(RFUser.get(context, result.matchedUserId), result.matchedUserScheduleId, mySchedule)
                        )
                    }
                }
                matches
            }
    }
}
