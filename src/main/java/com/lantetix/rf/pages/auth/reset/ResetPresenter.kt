/*
 * Runs a password-reset screen. It turns the typed identifier into a 10-digit phone number or an
 * email, asks the interactor to start a reset session that sends a code, keeps the code and
 * password entries, and then submits the reset. Text handlers write the entries into mutable
 * fields, and onSendMFACode and onSubmit read those fields later, so the handlers must run before
 * either call. Account lookups go through RFHttpsProvider and emit on the io scheduler. Every
 * failure the user sees is an RxDialog built with the day or night theme and text from LANG.
 */
package com.lantetix.rf.pages.auth.reset

import android.os.Bundle
import android.util.Patterns
import com.amazonaws.AmazonServiceException
import com.amazonaws.services.cognitoidentityprovider.model.CodeMismatchException
import com.amazonaws.services.cognitoidentityprovider.model.ExpiredCodeException
import com.amazonaws.services.cognitoidentityprovider.model.InvalidParameterException
import com.amazonaws.services.cognitoidentityprovider.model.LimitExceededException
import com.amazonaws.services.cognitoidentityprovider.model.UserNotFoundException
import com.lantetix.core.dialog.RxDialog
import com.lantetix.core.entities.exceptions.DataDoNotExistException
import com.lantetix.core.services.providers.RFLog
import com.lantetix.rf.R
import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.services.providers.RFHttpsProvider
import com.lantetix.rf.utils.RFConstant.APP_CONFIG
import com.lantetix.rf.utils.RFConstant.LANG
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.Locale

/**
 * phone holds the normalized identifier, either ten digits or an email as typed. It is the value
 * saved in onSaveInstance and sent to resetPassword.
 */
class ResetPresenter(val activity: RFActivity,
                     private val viewCtrl: ResetContract.ViewCtrl,
                     private var phone: String?) : ResetContract.Presenter {
    /**
     * The interactor is built lazily, on the first call to onSendMFACode or onSubmit that gets
     * past its checks.
     */
    private val interactor: ResetContract.Interactor by lazy { ResetInteractor(activity) }
    private var code: String? = null
    private var password: String? = null
    private var passwordConfirm: String? = null
    private var passwordMatch = false

    override fun pop() {
        activity.router.pop()
    }

    override fun onSaveInstance(outState: Bundle): Bundle {
        // The key "userId" is written only when phone is set. A null phone leaves the bundle
        // unchanged.
        phone?.let { outState.putString("userId", it) }
        return outState
    }

    /**
     * Returns null for null or blank input, true for a valid phone or email, and false otherwise.
     * Every branch reassigns phone, so an invalid entry clears an identifier that was valid
     * before.
     */
    override fun onPhoneInput(userId: String?): Boolean? {
        return if (!userId.isNullOrBlank()) {
            // strip phone formatting characters and the +1 country prefix
            val pn = Regex("[()\\- ]").replace(userId, "").replace("+1", "")
            // For example, "+1 (555) 123-4567" loses its spaces, brackets and dashes to give
            // "+15551234567", and removing "+1" leaves "5551234567", which passes as ten numeric
            // characters.
            val validPhone = (pn.toLongOrNull() != null && pn.length == 10)
            if (validPhone) {
                phone = pn
                true
            } else if (Patterns.EMAIL_ADDRESS.matcher(userId).matches()) {
                phone = userId
                true
            } else {
                phone = null
                false
            }
        } else {
            phone = null
            null
        }
    }

    override fun onSendMFACode(uuid: String): Observable<Boolean> {
        // With no identifier, the interactor is never called. The alert appears at once and the
        // caller gets a single false.
        return if (phone.isNullOrBlank()) {
            val errorAlert = RxDialog.Builder(activity,
                    if (activity.isDayTime) R.style.DialogDayTheme else R.style.DialogNightTheme)
                    .setMessage(LANG.getText("frag_reset_empty_id"))
                    .setNeutralButton(LANG.getText("frag_reset_error_dismiss")) { dialog, _ ->
                        dialog.dismiss()
                    }.create()
            errorAlert.show()
            Observable.just(false)
        } else {
            // Results are observed on the main thread because the error handler below builds and
            // shows a dialog. onErrorReturn turns every failure into an alert and a false
            // emission, so subscribers never receive onError.
            interactor.startResetSession(uuid)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .onErrorReturn { throwable ->
                        val errorAlert = RxDialog.Builder(activity,
                                if (activity.isDayTime) R.style.DialogDayTheme else R.style.DialogNightTheme)
                        // Branch order matters. The specific Cognito exceptions extend
                        // AmazonServiceException, so they must be tested before the general
                        // AmazonServiceException branch. Only the two fallback branches log the
                        // error.
                        when (throwable) {
                            is ExpiredCodeException -> errorAlert.setMessage(
                                    String.format(LANG.getText("frag_reset_code_expired"), "\n"))
                            is UserNotFoundException -> errorAlert.setMessage(LANG.getText("frag_reset_not_registered"))
                            is LimitExceededException -> errorAlert.setMessage(LANG.getText("frag_reset_too_often"))
                            is InvalidParameterException -> errorAlert.setMessage(
                                    String.format(LANG.getText("frag_reset_no_confirmed_attributes"), "\n"))
                            is DataDoNotExistException -> errorAlert.setMessage(
                                    LANG.getText("frag_reset_sign_up_not_complete"))
                            is AmazonServiceException -> {
                                RFLog.e(this.javaClass.simpleName, "reset session error", throwable)
                                // errorMessage is the service's own text. getMessage would add
                                // extra details such as the status code and request id.
                                errorAlert.setMessage(throwable.errorMessage)
                            }
                            else -> {
                                RFLog.e(this.javaClass.simpleName, "reset session error", throwable)
                                errorAlert.setMessage(throwable.message)
                            }
                        }
                        errorAlert.setNeutralButton(LANG.getText("frag_reset_error_dismiss")) { dialog, _ ->
                            dialog.dismiss()
                        }.create().show()
                        false
                    }
        }
    }

    override fun checkUserExists(userId: String): Observable<Boolean> {
        RFLog.d("ResetPresenter", "checkUserExists for $userId")
        // Both subscribe and observe use io, so the mapped flag arrives off the main thread.
        // Callers must switch threads before touching views.
        return RFHttpsProvider.get().checkUserExistCall(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map { it.exist }
    }

    override fun checkCognitoUserStatus(userId: String, env: String): Observable<String> {
        RFLog.d("ResetPresenter", "checkCognitoUserStatus for $userId")
        return RFHttpsProvider.get().checkCognitoUserStatus(userId, env)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map { it.userStatus }
    }

    override fun getUUID(phone: String, email: String): Observable<String> {
        // Locale.ROOT keeps the lowercasing free of locale rules, such as the Turkish dotless i,
        // that could change the email. The userId!! throws if the response has no id, and that
        // reaches the subscriber as an error.
        return RFHttpsProvider.get().getUUID(phone, email.toLowerCase(Locale.ROOT))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map { it.userId!! }
    }

    override fun onCodeInput(code: String?) {
        // Trimming lets a pasted code with surrounding spaces pass the blank check in onSubmit. A
        // null input stays null.
        this.code = code?.trim()
    }

    override fun onPasswordInput(password: String?) {
        this.password = password
        val passWordReg = password?.matches(Regex(APP_CONFIG.passwordPatterns))
        // The match flag stays null until a confirmation has been typed, so the view can tell "not
        // entered yet" apart from "does not match".
        val pwdMatch = passwordConfirm?.let { (password == it) }
        // Before any password exists, passWordReg is null here. onPasswordConfirm sends false in
        // the same case.
        viewCtrl.passwordInFormat(passWordReg)
        viewCtrl.passwordMatch(pwdMatch)
    }

    override fun onPasswordConfirm(pswdConfirm: String?) {
        passwordConfirm = pswdConfirm
        val passWordReg = password?.matches(Regex(APP_CONFIG.passwordPatterns)) ?: false
        // For example, confirm "abc" with password "abd" gives false, and a null confirmation
        // gives null.
        val pwdMatch = passwordConfirm?.let { it == password }
        viewCtrl.passwordInFormat(passWordReg)
        viewCtrl.passwordMatch(pwdMatch)
    }

    /**
     * Checks run in this order: code present, password present, password pattern, confirmation
     * equal, identifier present. The first check that fails shows its alert and returns false. A
     * true result means only that the reset request was started, not that it succeeded.
     */
    override fun onSubmit(): Boolean {
        // One builder is shared by all branches, and each branch sets its own message before
        // creating the dialog.
        val errorAlert = RxDialog.Builder(activity,
                if (activity.isDayTime) R.style.DialogDayTheme else R.style.DialogNightTheme)
        return if (!code.isNullOrBlank()) {
            if (!password.isNullOrBlank()) {
                if (password?.matches(Regex(APP_CONFIG.passwordPatterns)) == true) {
                    if (password != passwordConfirm) {
                        errorAlert.setMessage(LANG.getText("frag_reset_pwd_not_match"))
                                .setNeutralButton(LANG.getText("frag_reset_error_dismiss")) { dialog, _ ->
                                    dialog.dismiss()
                                }.create().show()
                        return false
                    }
                    if (!phone.isNullOrBlank()) {
                        // The processing dialog cannot be cancelled while the request runs.
                        // onError reuses the same dialog to show the error text and makes it
                        // cancellable again.
                        val dialog = errorAlert.setMessage(LANG.getText("frag_reset_processing"))
                                .setCancelable(false)
                                .create()
                        dialog.show()
                        // The !! operators rely on the checks above. Because of the two observeOn
                        // calls, the main-thread one takes effect, so the dialog callbacks run on
                        // the UI thread.
                        interactor.resetPassword(phone!!, code!!, password!!)
                                .subscribeOn(Schedulers.io())
                                .observeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(object : Observer<Boolean> {
                                    // The disposable is kept so that both terminal callbacks can
                                    // release the subscription themselves.
                                    private var disposable: Disposable? = null
                                    override fun onSubscribe(d: Disposable) {
                                        disposable = d
                                        // The page clears these when its view goes, so no callback
                                        // reaches this dialog on a window that is gone.
                                        (viewCtrl as? ResetFragment)?.gcDisposable?.add(d)
                                    }

                                    // The emitted value is not used. Success is signalled only by
                                    // onComplete.
                                    override fun onNext(t: Boolean) {
                                    }

                                    override fun onError(e: Throwable) {
                                        // The disposable is released before the error is shown, so
                                        // the stream holds no further reference once it has ended.
                                        if (disposable != null && !disposable!!.isDisposed) disposable!!.dispose()
                                        when (e) {
                                            is CodeMismatchException -> dialog.setMessage(LANG.getText("frag_reset_mfa_not_match"))
                                            is AmazonServiceException -> dialog.setMessage(e.errorMessage)
                                            else -> dialog.setMessage(e.message)
                                        }
                                        dialog.setCancelable(true)
                                    }

                                    // Completion swaps the processing dialog for a success dialog.
                                    // Whether it is cancelled or its button is pressed, the router
                                    // pops back to the previous page.
                                    override fun onComplete() {
                                        if (disposable != null && !disposable!!.isDisposed) disposable!!.dispose()
                                        dialog.dismiss()
                                        RxDialog.Builder(activity, if (activity.isDayTime) R.style.DialogDayTheme else R.style.DialogNightTheme)
                                                .setMessage(LANG.getText("frag_reset_pwd_updated"))
                                                .setOnCancelListener { activity.router.pop() }
                                                .setPositiveButton(LANG.getText("frag_reset_back_sign_in")) { d, _ ->
                                                    d.dismiss()
                                                    activity.router.pop()
                                                }.create().show()
                                    }
                                })
                        true
                    } else {
                        errorAlert.setMessage(LANG.getText("frag_reset_empty_id"))
                                .setNeutralButton(LANG.getText("frag_reset_error_dismiss")) { dialog, _ ->
                                    dialog.dismiss()
                                }.create().show()
                        false
                    }
                } else {
                    // A password that fails APP_CONFIG.passwordPatterns gets a titled alert
                    // describing the rules. The alerts for the other failures have only a message.
                    errorAlert.setTitle(LANG.getText("frag_reset_pwd_not_qualified_title"))
                            .setMessage(LANG.getText("frag_reset_pwd_not_qualified_desc"))
                            .setNeutralButton(LANG.getText("frag_reset_error_dismiss")) { dialog, _ ->
                                dialog.dismiss()
                            }.create().show()
                    false
                }
            } else {
                errorAlert.setMessage(LANG.getText("frag_reset_pwd_required"))
                        .setNeutralButton(LANG.getText("frag_reset_error_dismiss")) { dialog, _ ->
                            dialog.dismiss()
                        }.create().show()
                false
            }
        } else {
            errorAlert.setMessage(LANG.getText("frag_reset_code_required"))
                    .setNeutralButton(LANG.getText("frag_reset_error_dismiss")) { dialog, _ ->
                        dialog.dismiss()
                    }.create().show()
            false
        }
    }

}
