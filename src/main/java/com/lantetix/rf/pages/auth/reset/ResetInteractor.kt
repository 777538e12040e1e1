/*
 * Runs the two network steps of a password reset. startResetSession checks that the user exists
 * and opens a reset session, and resetPassword confirms the new password with the code. The
 * requestSent flag links them: resetPassword fails until a session has opened, and only later
 * session calls run the carrier check.
 */
package com.lantetix.rf.pages.auth.reset

import android.content.Context
import com.lantetix.core.entities.exceptions.DataDoNotExistException
import com.lantetix.core.entities.exceptions.PermissionDeniedException
import com.lantetix.rf.services.providers.RFAuthProvider
import com.lantetix.rf.services.providers.RFHttpsProvider
import com.lantetix.rf.utils.RFConstant
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

class ResetInteractor(context: Context): ResetContract.Interactor {

    internal var requestSent = false
    private var sessionCount = 0

    override fun resetPassword(userId: String, code: String, password: String): Observable<Boolean> {
        // Without an opened session, the call fails at once with PermissionDeniedException.
        if (!requestSent) {
            return Observable.error(PermissionDeniedException(RFConstant.LANG.getText("frag_reset_no_request")))
        }
        return RFAuthProvider.resetPasswordConfirm(userId, code, password)
            .subscribeOn(Schedulers.io())
    }

    override fun startResetSession(userId: String): Observable<Boolean> {
        return RFHttpsProvider.get()
            .checkUserExistCall(userId)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .flatMap { userExist ->
                (if(userExist.exist) {
                    // The carrier is only checked once a reset request has already been sent
                    (if (!requestSent) {
                        // On the first request the warn flag is false, so the session opens
                        // without any carrier check.
                        Observable.just(false to null)
                    } else {
                       RFHttpsProvider.get().checkCarrierCall(userId)
                           .observeOn(Schedulers.io())
                           .map { it.warn to it.carrier }
                    }).flatMap {
                        val text = RFConstant.LANG.getText("MFA_Carrier_msg")
                        // A carrier warning ends the stream with an error carrying the localized
                        // carrier message.
                        if(it.first) {
                            Observable.error<Boolean>(Throwable(text))
                        } else {
                            RFAuthProvider.resetPasswordSession(userId)
                                .subscribeOn(Schedulers.io())
                                .map {
                                    // Setting the flag allows resetPassword and turns on the
                                    // carrier check for any later session request.
                                    requestSent = true; true
                                }
                        }
                    }
                } else {
                    // For an unknown user the delete result is dropped, and the stream ends with
                    // DataDoNotExistException unless the delete itself errors.
                    RFHttpsProvider.get().deleteUserInCognito(userId)
                        .subscribeOn(Schedulers.io())
                        .flatMap {
                            Observable.error<Boolean>(DataDoNotExistException())
                        }
                })
            }
    }
}
