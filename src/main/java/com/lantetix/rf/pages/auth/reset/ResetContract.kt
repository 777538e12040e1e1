/*
 * Declares the three roles of the password-reset screen. The interactor runs the reset calls as Rx
 * observables. The presenter takes user input and drives the user, status and MFA checks. The view
 * controller is told whether the password has the right format and matches its confirmation.
 */
package com.lantetix.rf.pages.auth.reset

import android.os.Bundle
import io.reactivex.Observable

interface ResetContract {

    interface Interactor {
        fun resetPassword(userId: String, code: String, password: String): Observable<Boolean>
        /**
         * In ResetInteractor, this must emit before resetPassword is allowed to proceed.
         */
        fun startResetSession(userId: String): Observable<Boolean>
    }

    interface Presenter {
        fun onSaveInstance(outState: Bundle): Bundle
        fun pop()
        fun onPhoneInput(userId: String?): Boolean?
        fun getUUID(phone: String, email: String): Observable<String>
        fun onPasswordInput(password: String?)
        fun onCodeInput(code: String?)
        fun onPasswordConfirm(pswdConfirm: String?)
        fun onSubmit(): Boolean
        fun checkCognitoUserStatus(userId: String, env: String): Observable<String>
        fun checkUserExists(userId: String): Observable<Boolean>
        fun onSendMFACode(uuid: String): Observable<Boolean>
    }

    interface ViewCtrl {
        fun passwordInFormat(isInFormat: Boolean?)
        fun passwordMatch(isMatch: Boolean?)
    }
}
