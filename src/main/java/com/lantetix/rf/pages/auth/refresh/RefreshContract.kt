/*
 * Declares the three roles of the password-refresh screen. The presenter takes user actions. The
 * view controller shows validation state, the profile picture, the submit button and whether extra
 * fields appear. The interactor stores input, validates it and reports the submit outcome as an
 * Observable.
 */
package com.lantetix.rf.pages.auth.refresh

import android.graphics.Bitmap
import com.lantetix.core.entities.user.BioIdentity
import io.reactivex.Observable

interface RefreshContract {
    interface Presenter {
        fun onProfilePicture()
        fun viewTerms()
        fun viewConditions()
        fun setName(name: String?)
        fun setNewPassword(password: String?)
        fun confirmNewPassword(password: String?)
        fun submit()
        fun pop()
        fun onDestroy()
    }

    interface ViewCtrl {
        /**
         * The nullable Boolean lets the view tell "not yet decided" (null) apart from valid or
         * invalid.
         */
        fun setPasswordValid(isValid: Boolean?)
        fun setPasswordConfirmed(isValid: Boolean?)
        fun setProfilePicture(bitmap: Bitmap?)
        fun setSubmitBtn(isEnable: Boolean)
        fun showAddonField(isShow: Boolean)
    }

    interface Interactor {
        fun setBioId(bioId: BioIdentity?)
        fun setName(name: String?): Boolean?
        fun setNewPassword(password: String?): Boolean?
        fun confirmNewPassword(password: String?): Boolean?
        fun submit(): Observable<Boolean>
        fun onDestroy()
    }
}
