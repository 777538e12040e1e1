/*
 * Defines the sign-in screen's layers: a presenter that takes typed input, sign-in and navigation
 * requests, and an interactor that keeps the entered credentials and runs account lookup, sign-in
 * and code resend as RxJava Observables.
 */
package com.lantetix.rf.pages.auth.signin

import android.net.Uri
import com.lantetix.core.entities.user.RFUser
import com.lantetix.rf.entities.internal.MFADeliveryDetails
import io.reactivex.Observable
import kotlin.Pair

interface SignInContract {
    interface ViewCtrl {
    }

    interface Presenter {
        fun onPhoneInput(phone: String): String
        fun onPasswordInput(password: String): String
        fun onSignInClick(keepSignIn: Boolean)
        fun getUserUUID(phone: String, email: String)

        fun toSignUp()
        fun toResetPassword(phone: String?)
        fun viewTerms()
        fun viewConditions()
        fun viewPilotWebsite()

        fun onDestroy()

        fun getSplashUri(): Uri?
        fun isRegistrationAllowed() : Boolean
    }

    interface Interactor {
        fun getPhone(): String
        fun setPhone(phone: String)
        fun setPassword(password: String)
        fun getUUID(phone: String, email: String): Observable<String>
        /**
         * The implementation emits (message, done) pairs, with done set only on the last message,
         * and expects the caller to say whether the stored id is a phone number, an email, or
         * both.
         */
        fun onSignIn(isPhoneInFormat: Boolean , isEmailInFormat: Boolean): Observable<Pair<String, Boolean>>
        fun requestImageUploadBody(): RFUser.SignUpModel
        fun requestVerifyCode(): Observable<Pair<RFUser.SignUpModel, MFADeliveryDetails>>
        fun onDestroy()
        fun isRegistrationAllowed() : Boolean
    }
}
