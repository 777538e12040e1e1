/*
 * Keeps the entered phone-or-email and password in one SignInModel and turns them into a sign-in
 * chain. The chain finds the account UUID, gets a token, checks in, loads the user, then asks
 * LanteTix to restore any trip. onSignIn reports progress as (message, done) pairs on the
 * Observable it returns. requestImageUploadBody and requestVerifyCode reuse the same stored
 * credentials, so setPhone and setPassword must run before any of them.
 */
package com.lantetix.rf.pages.auth.signin

import android.content.Context
import android.os.Debug
import android.util.Log
import com.lantetix.core.LanteTix
import com.lantetix.core.LanteTixCallback
import com.lantetix.core.entities.exceptions.DataDoNotExistException
import com.lantetix.core.entities.user.RFUser
import com.lantetix.core.services.providers.RFLog
import com.lantetix.rf.entities.internal.MFADeliveryDetails
import com.lantetix.rf.services.intent.RFJISPresenter
import com.lantetix.rf.services.providers.RFAuthProvider
import com.lantetix.rf.services.providers.RFHttpsProvider
import com.lantetix.rf.services.providers.RFUserProvider
import com.lantetix.rf.utils.RFConstant
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.Pair
import zendesk.core.JwtIdentity
import zendesk.core.Zendesk

class SignInInteractor(val context: Context) : SignInContract.Interactor {

    companion object {
        private const val TAG = "SignInInteractor"
    }

    /**
     * userId holds whatever was typed, phone digits or email, and onSignIn decides how to send it.
     */
    val model = RFUser.SignInModel()
    /**
     * Set as a side effect of a successful getUUID lookup; stays empty until then.
     */
    private var uuid = ""

    override fun getPhone(): String {
        return model.userId
    }

    override fun setPhone(phone: String) {
        model.userId = phone
    }

    override fun setPassword(password: String) {
        model.password = password
    }

    /**
     * Both the request and the map run on the io scheduler, and the map caches the returned id in
     * uuid before passing it on.
     */
    override fun getUUID(phone: String, email: String): Observable<String> {
        return RFHttpsProvider.get().getUUID(phone, email)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map {
                    Log.d(TAG, "user uuid: ${it.userId}")
                    this.uuid = it.userId
                    it.userId
                }
    }

    /**
     * In order it emits "retrieving user info" (false) at subscription, then "checking trip"
     * (false) once the user loads, then the final text (true), and then completes. A failure at
     * any step reaches the caller through onError.
     */
    override fun onSignIn(isPhoneInFormat: Boolean, isEmailInFormat: Boolean): Observable<Pair<String, Boolean>> {

        return Observable.create<Pair<String, Boolean>> { emitter ->
            RFLog.d(javaClass.simpleName, "Sign in: Start")
            // Phone numbers are looked up with the +1 country code
            val userId: String = if (isPhoneInFormat) "+1" + model.userId else ""
            // For example, with userId "5551234567" and only the phone flag set, the lookup gets
            // "+15551234567" and "". If both flags are false, both arguments are empty.
            val email: String  = if (isEmailInFormat) model.userId.toLowerCase(Locale.US) else ""


            getUUID(userId, email)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap { uuid ->
                    RFAuthProvider.signIn(uuid, model.password!!)
                            .subscribeOn(Schedulers.io())
                            .observeOn(Schedulers.io())
                            .flatMap { token: String ->
                                RFUserProvider.checkIn(uuid, token, token, Date())
                                // The FCM binding and the Zendesk identity are set here, before
                                // user info is fetched, so they stay in place even if a later step
                                // fails.
                                RFJISPresenter.boundFCMToken(context, uuid)
                                Zendesk.INSTANCE.setIdentity(JwtIdentity(uuid))

                                RFLog.d(javaClass.simpleName, "Sign in: Token received, start getting user info")
                                RFUserProvider.signIn(context, uuid)
                                        .subscribeOn(Schedulers.io())
                            }
                }
                .flatMap { user ->
                    if (user.signature == null && RFConstant.APP_CONFIG.profilePictureRequired ) {
                        RFLog.d(javaClass.simpleName, "Sign in: failed on retrieving user info, signature not found")
                        return@flatMap Observable.error<Boolean>(
                            DataDoNotExistException(
                                "Signature not on server"
                            )
                        )
                    } else {

                        emitter.onNext(Pair(RFConstant.LANG.getText("frag_sign_in_check_on_going_trip"), false))
                        RFLog.d(javaClass.simpleName, "Sign in: User info retrieved, Try recovery trip")
                        // Turns the callback API into an Observable of one boolean. tryOnError
                        // keeps a failure that arrives after disposal from being rethrown.
                        return@flatMap Observable.create<Boolean> { emitter ->
                            LanteTix.get().signInAccount(user.userId, object : LanteTixCallback.Result<Boolean> {
                                override fun onResult(isInTrip: Boolean) {
                                    emitter.onNext(isInTrip)
                                    emitter.onComplete()
                                }

                                override fun onFailure(error: Throwable) {
                                    emitter.tryOnError(error)
                                }
                            })
                        }
                            .subscribeOn(Schedulers.io())
                    }
                }
                .flatMap { signedIn ->
                    val isInTrip = LanteTix.get().isTripExist()
                    // With check text A and recovered text B, a found trip gives "A \nB" and no
                    // trip gives "A ". The empty middle argument leaves the space after A.
                    val body = String.format(
                        "%s %s%s",
                        RFConstant.LANG.getText("frag_sign_in_check_on_going_trip"),
                        "",
                        if (isInTrip) "\n" + RFConstant.LANG.getText("frag_sign_in_trip_recovered") else ""
                    )
                    emitter.onNext(Pair(body, true))
                    RFLog.d(javaClass.simpleName, "Sign in: Trip recovered $isInTrip, sign in completed")
                    Observable.just(isInTrip)
                        .delay(0, TimeUnit.SECONDS)
                }
                .subscribe(object : Observer<Boolean> {
                    // The observer keeps this handle so it can dispose the inner chain after the
                    // first value or an error.
                    private var disposable: Disposable? = null
                    // The isInTrip value is not forwarded, so the caller learns about the trip
                    // only from the last message.
                    override fun onNext(isInTrip: Boolean) {
                        emitter.onComplete()
                        onComplete()
                    }

                    override fun onComplete() {
                        if (disposable != null && disposable?.isDisposed == false) {
                            disposable?.dispose()
                        }
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposable = d
                        // Sent when the chain is subscribed, before any network call returns.
                        emitter.onNext(Pair(RFConstant.LANG.getText("frag_sign_in_retrieving_user_info"), false))
                    }

                    override fun onError(e: Throwable) {
                        RFLog.e(TAG, e)
                        emitter.onError(e)
                        onComplete()
                    }

                })
        }
    }

    /**
     * Copies the stored credentials into a SignUpModel whose code is fixed to "X".
     */
    override fun requestImageUploadBody(): RFUser.SignUpModel {

        return RFUser.SignUpModel().also {
            it.userId = model.userId
            it.password = model.password
            it.code = "X"
        }

    }

    /**
     * Asks for the MFA code to be resent to the stored userId. It pairs the delivery details with
     * a SignUpModel holding the credentials and no code. No subscribeOn is set here, so only the
     * map is moved to io.
     */
    override fun requestVerifyCode(): Observable<Pair<RFUser.SignUpModel, MFADeliveryDetails>> =

        RFAuthProvider.signUpMFAResend(model.userId)
            .observeOn(Schedulers.io())
            .map {
                Pair(RFUser.SignUpModel().also { it1 ->
                    it1.userId = model.userId
                    it1.password = model.password
                }, it)

            }

    /**
     * The sign-in chain's observer disposes its own subscription on completion or error.
     */
    override fun onDestroy() {

    }

    /**
     * For example, when the config forbids registration but a debugger is attached, this still
     * returns true.
     */
    override fun isRegistrationAllowed() : Boolean  =  (RFConstant.APP_CONFIG.allowRegistration || Debug.isDebuggerConnected())

}
