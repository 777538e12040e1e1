/*
 * Keeps the email and transponder entered on the screen and turns them into two network flows:
 * binding a new transponder, and unbinding the one already on the current user. Each flow first
 * checks its required values and returns an error Observable with a localized message when one is
 * missing. It then sends a check or delete request and, only if the response status is true,
 * updates the profile before changing the current user and notifying listeners. setInviteEmail and
 * setExpressPass must run before these flows, or they fail.
 */
package com.lantetix.rf.pages.localized.udot.ep

import com.lantetix.core.entities.exceptions.DataDoNotExistException
import com.lantetix.core.entities.exceptions.PermissionDeniedException
import com.lantetix.core.entities.localized.UTHttp
import com.lantetix.core.entities.user.ProfileHttp
import com.lantetix.rf.services.providers.RFHttpsProvider
import com.lantetix.rf.services.providers.RFUserProvider
import com.lantetix.rf.utils.RFConstant

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

class UTExpressPassInteractor : UTExpressPassContract.Interactor {

    private var invitedEmail: String? = null
    private var transponderId: String? = null
    /**
     * This is read once, when the interactor is created, so a later change to the user's utEP is
     * not seen here. That includes the change made by either flow below.
     */
    private val existsEP = RFUserProvider.currentUser().utEP

    override fun setInviteEmail(email: String) {
        invitedEmail = email
    }

    override fun setExpressPass(transponderId: String) {
        this.transponderId = transponderId
    }

    override fun clearExpressPass() {
        this.transponderId = null
    }

    override fun removeEP(): Observable<Boolean> {
        // Removal needs an invited email too, so setInviteEmail must have run even though only the
        // existing transponder is deleted.
        if (this.existsEP == null) {
            return Observable.error(DataDoNotExistException(RFConstant.LANG.getText("frag_ut_ep_express_pass_req")))
        }

        if (this.invitedEmail == null) {
            return Observable.error(DataDoNotExistException(RFConstant.LANG.getText("frag_ut_ep_email_req")))
        }

        // Deletes the bound transponder for this email. The profile update that follows sends null
        // in the transponder slot.
        return RFHttpsProvider.get()
                .utTransponderDeleteCall(UTHttp.Body.ExpressPass(this.existsEP!!, this.invitedEmail!!))
                .observeOn(Schedulers.io())
                .flatMap {
                    // A false status becomes a PermissionDeniedException, whose localized message
                    // the presenter shows as a toast.
                    if (it.status) {
                        RFHttpsProvider.get()
                                .updateUserProfileCall(ProfileHttp.Body
                                        .UpdateProfile(RFUserProvider.currentUser().userId, this.invitedEmail!!,
                                                RFUserProvider.currentUser().name!!, null))
                                .map {
                                    // Local user state changes only after the profile update
                                    // emits, so a failed update leaves utEP as it was.
                                    RFUserProvider.currentUser().utEP = null
                                    RFUserProvider.currentUser().notifyChanged()
                                    true
                                }
                    } else {
                        Observable.error(PermissionDeniedException(RFConstant.LANG.getText("frag_ut_ep_unbound_error")))
                    }
                }
    }

    override fun verifyAndSubmitEP(): Observable<Boolean> {
        // The transponder is checked first, so when both values are missing the transponder
        // message is the one reported.
        if (this.transponderId == null) {
            return Observable.error(DataDoNotExistException(RFConstant.LANG.getText("frag_ut_ep_express_pass_req")))
        }

        if (this.invitedEmail == null) {
            return Observable.error(DataDoNotExistException(RFConstant.LANG.getText("frag_ut_ep_email_req")))
        }

        return RFHttpsProvider.get()
                .utTransponderCheckCall(UTHttp.Body.ExpressPass(this.transponderId!!, this.invitedEmail!!))
                .observeOn(Schedulers.io())
                .flatMap {
                    if (it.status) {
                        RFHttpsProvider.get()
                                .updateUserProfileCall(ProfileHttp.Body
                                        .UpdateProfile(RFUserProvider.currentUser().userId, this.invitedEmail!!,
                                                RFUserProvider.currentUser().name!!, this.transponderId))
                                .map {
                                    // Only this flow writes the invited email back to the user;
                                    // removeEP leaves the user's email unchanged.
                                    RFUserProvider.currentUser().utEP = this.transponderId
                                    RFUserProvider.currentUser().email = this.invitedEmail
                                    RFUserProvider.currentUser().notifyChanged()
                                    true
                                }
                    } else {
                        Observable.error(PermissionDeniedException(RFConstant.LANG.getText("frag_ut_ep_bound_error")))
                    }
                }
    }

    /**
     * Nothing is held here that needs releasing. The presenter's CompositeDisposable owns the
     * subscriptions.
     */
    override fun onDestroy() {

    }
}
