/*
 * Declares the contracts for a sign-up screen: a view that shows each field's validity, a profile
 * picture and password fields; an interactor that holds the sign-up model, checks each input and
 * runs the sign-up calls; and a presenter that receives user input and click events.
 */
package com.lantetix.rf.pages.auth.signup

import android.graphics.Bitmap

import com.lantetix.core.entities.user.RFUser
import com.lantetix.rf.entities.internal.MFADeliveryDetails

import io.reactivex.Observable

class SignUpContract {

  interface ViewCtrl {
    fun setPasswordFieldsVisible(visibility: Boolean)

    /**
     * The validity flags are nullable, so a field can be set to null as well as true or false.
     */
    fun setUsernameValid(isValid: Boolean?)
    fun setEmailValid(isValid: Boolean?)
    fun setEmailConfirmed(isValid: Boolean?)
    fun setPhoneNumberValid(isValid: Boolean?)
    fun setPhoneNumberConfirmed(isValid: Boolean?)
    fun setPasswordValid(isValid: Boolean?)
    fun setPasswordConfirmed(isValid: Boolean?)
    fun setProfilePicture(profilePicture: Bitmap?)
    fun setRequirementMet(isMet: Boolean)
  }

  interface Interactor {
    val model: RFUser.SignUpModel
    fun getErrorMsg(): String
    fun getPasswordsErrorMsg(): String
    fun getUUID(): Observable<String>
    /**
     * The picture is always passed together with a float-array signature.
     */
    fun setProfilePicture(profilePicture: Bitmap?, signature: FloatArray)
    /**
     * Both calls return Observables, so their results arrive only after subscription; sign-up
     * emits MFA delivery details.
     */
    fun onBasicDetails(): Observable<Boolean>
    fun onSignUp(): Observable<MFADeliveryDetails>
    /**
     * Each setter returns the same nullable Boolean shape that the view's validity setters accept.
     */
    fun setUsername(username: String?): Boolean?
    fun setEmail(email: String?): Boolean?
    fun setEmailConfirm(confirmEmail: String?): Boolean?
    fun setPhone(phone: String?): Boolean?
    fun setPhoneConfirm(phoneConfirm: String?): Boolean?
    fun setPassword(password: String?): Boolean?
  }

  interface Presenter {
    fun onUsernameInput(username: String?)
    fun onEmailInput(email: String?)
    fun onEmailConfirm(email: String?)
    fun onPhoneConfirm(phone: String?)
    fun onPasswordInput(password: String?)
    fun onPasswordConfirm(pswdConfirm: String?)
    fun onPasswordsNextClick()
    fun onPhoneInput(phone: String?)
    fun onNewProfilePictureClick()
    fun onSignUpClick()
    fun onTermsConditions()
    fun onDestroy()
    fun pop()
  }
}
