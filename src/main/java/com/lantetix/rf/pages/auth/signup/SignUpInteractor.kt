/*
 * Collects sign-up input into a shared RFUser.SignUpModel, checks it, and registers the user
 * through RFAuthProvider. The setters take raw text field by field and return null for missing
 * input, false for rejected input and true for accepted input. The phone and email confirmation
 * setters compare against values already stored by setPhone and setEmail, so those must run first,
 * and they record flags that onBasicDetails and onSignUp check. onSignUp validates everything,
 * then signs up under a fresh random UUID and recovers once from a UsernameExistsException. The
 * two error-message methods report the first missing field as localized text.
 */
package com.lantetix.rf.pages.auth.signup

import android.graphics.Bitmap
import android.util.Log
import android.util.Patterns
import com.amazonaws.services.cognitoidentityprovider.model.UsernameExistsException
import com.lantetix.core.entities.exceptions.DataDoNotExistException
import com.lantetix.core.entities.user.RFUser
import com.lantetix.core.services.providers.RFLog
import com.lantetix.rf.entities.internal.MFADeliveryDetails
import com.lantetix.rf.services.providers.RFAuthProvider
import com.lantetix.rf.services.providers.RFHttpsProvider
import com.lantetix.rf.utils.RFConstant
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.util.HashMap
import java.util.UUID

class SignUpInteractor : SignUpContract.Interactor {

    private val TAG = "SignUpInteractor"
    /**
     * Shared state: the setters write it, and the validators and message methods read it.
     */
    override val model: RFUser.SignUpModel = RFUser.SignUpModel()
    /**
     * Both flags start true, so only a failed confirmation call blocks sign-up.
     */
    private var isPhoneConfirmed = true
    private var isEmailConfirmed = true
    /**
     * Written only by getUUID.
     */
    private var uuid = ""

    /**
     * Checks run in a fixed order, and the first failure returns an error Observable with
     * localized text before any network call, so callers see one message at a time.
     */
    override fun onSignUp(): Observable<MFADeliveryDetails> {
        if (model.signature.isNullOrEmpty() && RFConstant.APP_CONFIG.profilePictureRequired) {
            return Observable.error(DataDoNotExistException(RFConstant.LANG.getText("frag_sign_up_profile_pic_dne")))
        }
        if (model.name.isNullOrBlank()) {
            return Observable.error(DataDoNotExistException(RFConstant.LANG.getText("frag_sign_up_user_name_dne")))
        }
        if (model.userId.isBlank()) {
            return Observable.error(DataDoNotExistException(RFConstant.LANG.getText("frag_sign_up_user_id_dne")))
        }
        if (!isEmailConfirmed){
            return Observable.error(DataDoNotExistException(RFConstant.LANG.getText("frag_sign_up_email_id_dnm"))
            )
        }
        if (!isPhoneConfirmed){
            return Observable.error(DataDoNotExistException(RFConstant.LANG.getText("frag_sign_up_user_id_dnm"))
            )
        }
        if (model.password.isNullOrBlank()) {
            return Observable.error(DataDoNotExistException(RFConstant.LANG.getText("frag_sign_up_pwd_dne")))
        }
        if (model.email.isNullOrBlank()) {
            return Observable.error(DataDoNotExistException(RFConstant.LANG.getText("frag_sign_up_email_dne")))
        }

        // The phone attribute gets a "+1" prefix, so userId "5551234567" becomes "+15551234567";
        // the family and middle names are fixed placeholder strings.
        val mUserModel = HashMap<String, String>()
        // The elvis branches only turn the nullable fields into String; the blank checks above
        // already exclude null.
        mUserModel["email"] = model.email ?: return Observable.error(DataDoNotExistException(RFConstant.LANG.getText("frag_sign_up_email_dne")))
        mUserModel["given_name"] = model.name ?: return Observable.error(DataDoNotExistException(RFConstant.LANG.getText("frag_sign_up_user_name_dne")))
        mUserModel["family_name"] = "family name holder"
        mUserModel["middle_name"] = "middle name holder"
        mUserModel["phone_number"] = "+1" + model.userId

        // Each call uses a new random UUID as the sign-up username; the password `!!` is covered
        // by the blank check above.
        val uuid = UUID.randomUUID().toString()
        Log.d(TAG, "UUID: $uuid")
        RFLog.d(TAG, "UUID: $uuid")

        return RFAuthProvider.signUp(uuid, model.password!!, mUserModel)
                .subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                .onErrorResumeNext(Function<Throwable, ObservableSource<out MFADeliveryDetails>> { exception ->
                    if(exception is UsernameExistsException) {
                        return@Function RFHttpsProvider.get().checkUserExistCall(uuid).flatMap { response ->
                            if (response.exist) {
                                Observable.error(exception)
                            } else {
                                // delete from the cognito and sign up again with mUserModel attributes to ensure the last attempted signup attributes are used
                                RFHttpsProvider.get().deleteUserInCognito(uuid)
                                        .subscribeOn(Schedulers.io()).flatMap { deleteInCognitoResponse ->
                                            return@flatMap if (deleteInCognitoResponse.isDeleted) {
                                                RFAuthProvider.signUp(uuid, model.password!!, mUserModel)
                                                        .subscribeOn(Schedulers.io())
                                            } else {
                                                Observable.error(exception)
                                            }
                                        }
                            }
                        }
                    }
                    else {
                        // Any other error passes through unchanged.
                        return@Function Observable.error(exception)
                    }
                })//^^^ Handled uuid existance in auth
    }

    /**
     * Asks the backend for the id matching the stored email, keeps it in the uuid field as a side
     * effect of the map, and emits it.
     */
    override fun getUUID(): Observable<String> {
        return RFHttpsProvider.get().getUUID("", model.email.toString())
            .subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
            .map { response ->
                uuid = response.userId
                response.userId
            }
    }

    /**
     * Runs the same checks as onSignUp except for the password, with phone confirmation checked
     * before email. On success it emits true without any network call.
     */
    override fun onBasicDetails(): Observable<Boolean> {
        if (model.signature.isNullOrEmpty() && RFConstant.APP_CONFIG.profilePictureRequired) {
            return Observable.error(DataDoNotExistException(RFConstant.LANG.getText("frag_sign_up_profile_pic_dne")))
        }
        if (model.name.isNullOrBlank()) {
            return Observable.error(DataDoNotExistException(RFConstant.LANG.getText("frag_sign_up_user_name_dne")))
        }
        if (model.userId.isBlank()) {
            return Observable.error(DataDoNotExistException(RFConstant.LANG.getText("frag_sign_up_user_id_dne")))
        }
        if (!isPhoneConfirmed){
            return Observable.error(DataDoNotExistException(RFConstant.LANG.getText("frag_sign_up_user_id_dnm"))
            )
        }
        if (model.email.isNullOrBlank()) {
            return Observable.error(DataDoNotExistException(RFConstant.LANG.getText("frag_sign_up_email_dne")))
        }
        if (!isEmailConfirmed){
            return Observable.error(DataDoNotExistException(RFConstant.LANG.getText("frag_sign_up_email_id_dnm"))
            )
        }

        val mUserModel = HashMap<String, String>()
        mUserModel["email"] = model.email ?: return Observable.error(DataDoNotExistException(RFConstant.LANG.getText("frag_sign_up_email_dne")))
        mUserModel["given_name"] = model.name ?: return Observable.error(DataDoNotExistException(RFConstant.LANG.getText("frag_sign_up_user_name_dne")))
        mUserModel["family_name"] = "family name holder"
        mUserModel["middle_name"] = "middle name holder"
        mUserModel["phone_number"] = "+1" + model.userId


        return Observable.just(true).subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
    }

    /**
     * An empty signature array counts as missing for the profile-picture checks, through the
     * FloatArray extension below.
     */
    override fun setProfilePicture(profilePicture: Bitmap?, signature: FloatArray) {
        model.profilePicture = profilePicture
        model.signature = signature
    }

    /**
     * Strips parentheses, dashes and spaces, then the first "+1" wherever it occurs, and requires
     * exactly 10 digits that parse as a Long. For example, "(555) 123-4567" gives "5551234567" and
     * true. Any rejected input clears userId, so validation then reports the phone as missing.
     */
    override fun setPhone(phone: String?): Boolean? {
        val text = phone?.replace("[()\\- ]".toRegex(), "")?.replaceFirst("+1", "")
        return when {
            phone == null -> {
                model.userId = ""
                null
            }
            text?.toLongOrNull() == null || text.length != 10 -> {
                model.userId = ""
                false
            }
            else -> {
                model.userId = text
                true
            }
        }
    }

    /**
     * Returns null without touching the flag when no phone has been stored. Otherwise it
     * normalizes the input the same way as setPhone and requires an exact match with userId.
     */
    override fun setPhoneConfirm(phoneConfirm: String?): Boolean? {
        val text = phoneConfirm?.replace("[()\\- ]".toRegex(), "")?.replaceFirst("+1", "")

        return if (!model.userId.isBlank()) {
            when {
                phoneConfirm == null -> {
                    isPhoneConfirmed = false
                    null
                }
                text?.toLongOrNull() == null || text.length != 10 || text != model.userId -> {
                    isPhoneConfirmed = false
                    false
                }
                else -> {
                    isPhoneConfirmed = true
                    true
                }
            }
        } else{
            null
        }
    }

    /**
     * A rejected address clears model.email, so an earlier valid value does not survive a later
     * invalid entry.
     */
    override fun setEmail(email: String?): Boolean? {
        model.email = if (Patterns.EMAIL_ADDRESS.matcher(email ?: "").matches()) email else null
        return if (email.isNullOrEmpty()) null else model.email != null
    }

    /**
     * text is non-null only when the input is a valid address equal to the stored email. The guard
     * passes when the stored email is null or non-blank, so with no stored email any non-null
     * confirmation yields false.
     */
    override fun setEmailConfirm(confirmEmail: String?): Boolean? {
        val text = if (Patterns.EMAIL_ADDRESS.matcher(confirmEmail ?: "").matches() && model.email == confirmEmail) confirmEmail else null

        return if (model.email?.isBlank() != true){
            when {
                confirmEmail == null -> {
                    isEmailConfirmed = false
                    null
                }
                text?.isEmpty() == true || text != model.email -> {
                    isEmailConfirmed = false
                    false
                }
                else -> {
                    isEmailConfirmed = true
                    true
                }
            }
        } else{
            null
        }
    }

    /**
     * `matches` requires the whole password to fit the configured pattern; a mismatch clears the
     * stored password.
     */
    override fun setPassword(password: String?): Boolean? {
        model.password = if (password?.matches(RFConstant.APP_CONFIG.passwordPatterns.toRegex()) == true) password else null
        return if (password.isNullOrEmpty()) null else model.password != null
    }

    /**
     * Stores the trimmed name. Input made only of spaces stores null but still returns true.
     */
    override fun setUsername(username: String?): Boolean? {
        model.name = if (username.isNullOrBlank()) null else username.trim()
        return if (username.isNullOrEmpty()) null else true
    }


    /**
     * Reports the first missing item in the order picture, name, email, phone, and returns an
     * empty string when all are present. Password and confirmations are not checked.
     */
    override fun getErrorMsg(): String {
        return if (model.signature.isNullOrEmpty() && RFConstant.APP_CONFIG.profilePictureRequired) {
            RFConstant.LANG.getText("frag_sign_up_profile_pic_dne")
        } else if (model.name.isNullOrBlank()) {
            RFConstant.LANG.getText("frag_sign_up_user_name_dne")
        } else if (model.email.isNullOrBlank()) {
            RFConstant.LANG.getText("frag_sign_up_email_dne")
        } else if (model.userId.isBlank()) {
            RFConstant.LANG.getText("frag_sign_up_user_id_dne")
        } else {
            ""
        }
    }

    /**
     * Uses a different order from getErrorMsg (picture, phone, password, email, name) and includes
     * the password.
     */
    override fun getPasswordsErrorMsg(): String{
        return if (model.signature.isNullOrEmpty() && RFConstant.APP_CONFIG.profilePictureRequired) {
            RFConstant.LANG.getText("frag_sign_up_profile_pic_dne")
        } else if (model.userId.isBlank()) {
            RFConstant.LANG.getText("frag_sign_up_user_id_dne")
        } else if (model.password.isNullOrEmpty()) {
            RFConstant.LANG.getText("frag_sign_up_pwd_dne")
        } else if (model.email.isNullOrBlank()) {
            RFConstant.LANG.getText("frag_sign_up_email_dne")
        } else if (model.name.isNullOrBlank()) {
            RFConstant.LANG.getText("frag_sign_up_user_name_dne")
        } else {
            ""
        }
    }
}

/**
 * Null or no values: no signature taken yet.
 */
private fun FloatArray?.isNullOrEmpty() = this == null || this.isEmpty()
