/*
 * Checks and requests a link between the current user and the given match's matched user. Both
 * calls send a body with the two user ids and reduce the response to booleans. observeOn puts the
 * mapping and subscribers on the IO scheduler, and the subscriber decides where the call itself
 * runs.
 */
package com.lantetix.rf.pages.match.one

import com.lantetix.core.entities.user.RFUser
import com.lantetix.rf.entities.schedules.RFMatch
import com.lantetix.rf.entities.social.RFSocialHttp
import com.lantetix.rf.services.providers.RFHttpsProvider
import com.lantetix.rf.services.providers.RFUserProvider

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

import kotlin.Pair

class MatchInteractor(private val match: RFMatch): MatchContract.Interactor {

    private val user: RFUser = match.matchedUser

    /**
     * The current user is read when this method is called, not when the returned observable is
     * subscribed.
     */
    override fun userLink(): Observable<Boolean> {
        return RFSocialHttp.Body
                .SendLinkRequest(RFUserProvider.currentUser().userId, user.userId)
                .let { RFHttpsProvider.get().linkUserCall(it).observeOn(Schedulers.io()) }
                .map { it.requestSent }
    }

    override fun userIsLinked(): Observable<Pair<Boolean, Boolean>> {
        return RFSocialHttp.Body
                .CheckLinkPermission(RFUserProvider.currentUser().userId, user.userId)
                .let { RFHttpsProvider.get().checkLinkCall(it).observeOn(Schedulers.io()) }
                .map { Pair(it.isLinked, it.linkRequested) }
    }

    override fun userIgnore() {
    }

}
