/*
 * Declares the three roles of the account activation screen: the Presenter takes user actions from
 * the view, the ViewCtrl lets it push picture and code delivery details back, and the Interactor
 * requests codes, stores code and picture, and activates.
 */
package com.lantetix.rf.pages.auth.activate

import android.graphics.Bitmap

import com.lantetix.rf.entities.internal.MFADeliveryDetails

import io.reactivex.Observable

interface ActivationContract {

    interface Presenter {

        fun onVerifyCodeInput(code: String)
        fun onVerifyResendClick(phone: String)
        fun onActivateClick()
        fun onProfilePictureClick()
        fun onDestroy()
    }

    interface ViewCtrl {

        fun setProfilePicture(profilePicture: Bitmap?)
        fun setDeliveryMedium(medium: String?)
        fun setDeliveryDestination(destination: String?)
    }

    interface Interactor {

        fun requestVerifyCode(): Observable<MFADeliveryDetails>
        fun setCode(code: String)

        fun setProfilePicture(profilePicture: Bitmap?, signature: FloatArray)
        fun activateAccount(): Observable<Boolean>
    }
}
