/*
 * Drives the sign-in screen: it normalizes the typed identifier and password, keeps format flags
 * for them and passes the values on to the interactor. On sign-in it either shows a validation
 * message in a processing dialog or subscribes to the interactor's sign-in stream. Progress
 * updates the dialog text. Errors are mapped by exception type to activation, credential,
 * password-reset, refresh or network handling, and completion starts the background service and
 * swaps to MainActivity. onPhoneInput and onPasswordInput must run before onSignInClick, because
 * they set the fields and flags it checks. Subscriptions share one CompositeDisposable, which
 * onDestroy clears.
 */
package com.lantetix.rf.pages.auth.signin

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.util.Patterns
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.amazonaws.services.cognitoidentityprovider.model.NotAuthorizedException
import com.amazonaws.services.cognitoidentityprovider.model.PasswordResetRequiredException
import com.amazonaws.services.cognitoidentityprovider.model.UserNotConfirmedException
import com.amazonaws.services.cognitoidentityprovider.model.UserNotFoundException
import com.lantetix.core.dialog.RxDialog
import com.lantetix.core.entities.exceptions.PermissionDeniedException
import com.lantetix.rf.services.holders.RFNetworkHolder
import com.lantetix.core.services.providers.RFLog
import com.lantetix.rf.R
import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.pages.MainActivity
import com.lantetix.rf.pages.auth.activate.ActivationFragment
import com.lantetix.rf.pages.auth.refresh.RefreshFragment
import com.lantetix.rf.pages.auth.reset.ResetFragment
import com.lantetix.rf.pages.auth.signup.SignUpFragment
import com.lantetix.rf.pages.web.WebActivity
import com.lantetix.rf.services.RFServicePresenter
import com.lantetix.rf.services.holders.RFRouterHolder
import com.lantetix.rf.utils.hideSoftInput
import com.lantetix.rf.utils.RFConstant
import com.lantetix.rf.utils.widgets.LoadingViewCompat

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class SignInPresenter(private val activity: RFActivity,
                      private val viewCtrl: SignInContract.ViewCtrl)
    : SignInContract.Presenter {

    private val TAG = "SignInPresenter"

    /**
     * Reassigned on every onSignInClick, so onDestroy checks isInitialized in case no click ever
     * happened.
     */
    private lateinit var dialog: RxDialog
    /**
     * Built on first use, so an interactor exists only once a contract method needs it.
     */
    private val interactor: SignInContract.Interactor by lazy { SignInInteractor(activity) }
    /**
     * Holds the sign-in and verify-code subscriptions; clear() in onDestroy disposes them but
     * leaves the container reusable.
     */
    private val gcDisposable: CompositeDisposable by lazy { CompositeDisposable() }

    /**
     * Stripped identifier from onPhoneInput; onSignInClick reads it only to test for emptiness.
     */
    private var phone = ""
    private var password = ""

    /**
     * Set by the input callbacks and read by onSignInClick to choose which validation message, if
     * any, to show.
     */
    private var isPhoneInFormat = false
    private var isEmailInFormat = false
    private var isPasswordInFormat = false

    /**
     * Stops the interactor, disposes tracked subscriptions and dismisses the dialog only if it was
     * ever created.
     */
    override fun onDestroy() {
        interactor.onDestroy()
        gcDisposable.clear()
        if(::dialog.isInitialized) dialog.dismiss()
    }

    /**
     * Picks the horizontal splash image for the current day or night mode.
     */
    override fun getSplashUri(): Uri?
            = activity?.resHolder?.getSplashHorizontalUri(activity.isDayTime)


    override fun isRegistrationAllowed(): Boolean = interactor.isRegistrationAllowed()

    override fun onPhoneInput(phone: String): String {
        // Drops every "+1", then strips brackets, dashes, plus signs, dots, asterisks, commas,
        // hashes and spaces: "+1 (555) 123-4567" becomes "5551234567".
        val id = phone.replace("+1", "")
                .replace("[()\\-+.*,# ]".toRegex(), "")
        this.phone = id

        // A phone needs exactly 10 characters that parse as a Long, so "5551234567" passes but a
        // 9-digit or lettered id fails.
        isPhoneInFormat = (this.phone.toLongOrNull() != null) && (this.phone.length == 10)
        isEmailInFormat = Patterns.EMAIL_ADDRESS.matcher(phone).matches()
        Log.d(TAG, "onPhoneInput: $phone   isPhoneInFormat: $isPhoneInFormat   isEmailInFormat: $isEmailInFormat")
        // Returns error text, where an empty string means valid; phone format wins over email, and
        // a failed id clears the interactor's value.
        return when {
            isPhoneInFormat -> { this.interactor.setPhone(this.phone); "" }
            isEmailInFormat ->{ this.interactor.setPhone(phone); "" }
            else -> {
                this.interactor.setPhone("")
                RFConstant.LANG.getText("frag_sign_in_id_incorrect")
            }
        }
    }

    /**
     * Every password is accepted here: the buffer is never written to, so the result is empty and
     * the flag is true. An empty password is caught later in onSignInClick.
     */
    override fun onPasswordInput(password: String): String {
        val err = StringBuffer()
        this.password = password
        this.isPasswordInFormat = true

        interactor.setPassword(password)
        return err.toString().trim()
    }

    /**
     * Results and errors are ignored, and the Disposable is kept only locally, so gcDisposable and
     * onDestroy never dispose this subscription.
     */
    override fun getUserUUID(phone: String, email: String) {
        interactor.getUUID(phone, email)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<String> {
                    private var d: Disposable? = null
                    override fun onComplete() { }

                    override fun onSubscribe(d: Disposable) {
                        this.d = d
                    }

                    override fun onNext(t: String) { }

                    override fun onError(error: Throwable) { }
                })
    }

    /**
     * InflateParams is suppressed because the dialog layout is inflated with a null parent.
     */
    @SuppressLint("InflateParams")
    override fun onSignInClick(keepSignIn:Boolean) {
        (activity as AppCompatActivity?)?.hideSoftInput()
        val theme = if(activity.isDayTime) R.style.DialogDayTheme else R.style.DialogNightTheme
        val subView = View.inflate(activity as Context, R.layout.dialog_processing, null)
        val loadingView = subView.findViewById<LoadingViewCompat>(R.id.dialog_processing_progress)
                .setColor(activity.resHolder.colorBrand.primary)
        val tvTitle = subView.findViewById<AppCompatTextView>(R.id.dialog_title_msg).apply {
            setTextColor(ContextCompat.getColor(activity as Context,
                    if(activity.isDayTime) R.color.text_primary else R.color.textPrimaryDark))
        }
        val tvMsg = subView.findViewById<AppCompatTextView>(R.id.dialog_processing_msg).apply {
            text = RFConstant.LANG.getText("frag_sign_in_loading")
            setTextColor(ContextCompat.getColor(activity as Context,
                    if(activity.isDayTime) R.color.text_primary else R.color.textPrimaryDark))
        }

        // The dialog cannot be cancelled by default, so it stays open while sign-in runs; each
        // validation branch turns cancelling back on.
        dialog = RxDialog.Builder(activity as Context, theme)
                .setView(subView)
                .setCancelable(false)
                .setPositiveButton(RFConstant.LANG.getText("confirm_understanding_action")) { di, _ ->
                    di.dismiss()
                }
                .create()

        Log.d(TAG, "isPhoneInFormat: $isPhoneInFormat   isEmailInFormat: $isEmailInFormat")
        // Checks run in order, so the first failure wins: an empty id reports id_invalid even when
        // the password is empty too.
        when {
            this.phone.isEmpty() ->{
                loadingView.visibility = View.GONE
                tvMsg.text = RFConstant.LANG.getText("frag_sign_in_id_invalid")
                dialog.setCancelable(true)
                dialog.show()
                return
            }

            password.isEmpty() ->{
                loadingView.visibility = View.GONE
                tvMsg.text = RFConstant.LANG.getText("frag_sign_in_password_invalid")
                dialog.setCancelable(true)
                dialog.show()
                return
            }

            !isPhoneInFormat && !isEmailInFormat ->{
                loadingView.visibility = View.GONE
                tvMsg.text = RFConstant.LANG.getText("frag_sign_in_id_incorrect")
                dialog.setCancelable(true)
                dialog.show()
                return
            }

            !isPasswordInFormat ->{
                loadingView.visibility = View.GONE
                // The "\n" argument fills the localized text's placeholder with a line break.
                tvMsg.text = String.format(RFConstant.LANG.getText("frag_sign_in_pwd_incorrect"), "\n")
                dialog.setCancelable(true)
                dialog.show()
                return
            }

            else -> {
                // The format flags tell the interactor whether the stored id is a phone or an
                // email. The last observeOn decides the thread, so the callbacks run on the main
                // thread.
                interactor.onSignIn(isPhoneInFormat, isEmailInFormat)
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object: Observer<Pair<String, Boolean>> {
                            private var disposable: Disposable? = null

                            // The dialog opens only once the request starts, and its button is
                            // hidden so the user cannot close it mid-request.
                            override fun onSubscribe(disposable: Disposable) {
                                this.disposable = disposable
                                gcDisposable.add(disposable)
                                dialog.show()
                                dialog.getButton(DialogInterface.BUTTON_POSITIVE)?.visibility = View.GONE
                            }

                            // The first value is the progress text; a true second value hides the
                            // spinner.
                            override fun onNext(pair: Pair<String, Boolean>) {
                                if(pair.second) loadingView.visibility = View.GONE
                                tvMsg.text = pair.first
                            }

                            override fun onError(e: Throwable) {
                                // Every error path brings the button back, so the user can close
                                // the dialog.
                                dialog.getButton(DialogInterface.BUTTON_POSITIVE)?.visibility = View.VISIBLE
                                when(e) {
                                    is UserNotConfirmedException ->{
                                        tvMsg.text = RFConstant.LANG
                                                .getText("frag_sign_in_requesting_code")
                                        // The dialog stays open with a "requesting code" message
                                        // until toActivateAccount gets the code or fails.
                                        toActivateAccount(dialog)
                                    }

                                    is NotAuthorizedException, is UserNotFoundException ->{
                                        loadingView.visibility = View.GONE
                                        tvTitle.text = RFConstant.LANG
                                                .getText("frag_sign_in_credential_incorrect_title")
                                        tvTitle.visibility = View.VISIBLE
                                        tvMsg.text = RFConstant.LANG
                                                .getText("frag_sign_in_credential_incorrect")
                                        dialog.setCancelable(true)
                                        if(!dialog.isShowing) dialog.show()
                                    }

                                    is PasswordResetRequiredException ->{
                                        loadingView.visibility = View.GONE
                                        tvMsg.text = String.format(RFConstant.LANG.getText("frag_sign_in_pwd_expired"), "\n")
                                        dialog.setCancelable(true)
                                        // Cancelling the expired-password dialog opens
                                        // ResetFragment with the phone the interactor holds.
                                        dialog.setOnCancelListener {
                                            this@SignInPresenter.activity.router.push(
                                                    ResetFragment().setPhone(interactor.getPhone())
                                            )
                                        }
                                        if(!dialog.isShowing) dialog.show()
                                    }

                                    is PermissionDeniedException ->{
                                        // A permission failure skips the dialog and routes to
                                        // RefreshFragment.
                                        dialog.dismiss()
                                        activity?.router?.push(RefreshFragment())
                                    }

                                    else ->{
                                        RFLog.e("SignInPresenter", "onSignIn()", e)

                                        // An error whose message is exactly "User not found" gets
                                        // the same wrong-credentials display as the typed
                                        // exceptions.
                                        if(e.message.equals("User not found")) {
                                            loadingView.visibility = View.GONE
                                            tvTitle.text = RFConstant.LANG
                                                    .getText("frag_sign_in_credential_incorrect_title")
                                            tvTitle.visibility = View.VISIBLE
                                            tvMsg.text = RFConstant.LANG
                                                    .getText("frag_sign_in_credential_incorrect")
                                            dialog.setCancelable(true)
                                            if(!dialog.isShowing) dialog.show()
                                        } else {
                                            // Wi-Fi connected selects the Wi-Fi error text;
                                            // otherwise the general network text is used. Both
                                            // come from the core module's RFConstant.
                                            val networkAvailable = RFNetworkHolder(activity as Context).isWifiConnected()
                                            val msg = com.lantetix.core.utils.RFConstant.LANG.getText(
                                                    if (networkAvailable) "general_error_wifi_desc"
                                                    else "general_error_network_desc"
                                            )

                                            loadingView.visibility = View.GONE
                                            // The custom message view is hidden and the dialog's
                                            // own title and message are used; the dialog is
                                            // already showing from onSubscribe.
                                            tvMsg.visibility = View.GONE
                                            dialog.setTitle(com.lantetix.core.utils.RFConstant.LANG.getText("frag_loading_error_network_title"))
                                            dialog.setMessage(msg)
                                            dialog.setCancelable(true)
                                        }
                                    }
                                }

                                // Disposes after the terminal error, guarding against a null or
                                // already-disposed handle.
                                if(disposable != null && !disposable!!.isDisposed) disposable?.dispose()
                            }

                            // Starts the service before swapping to MainActivity and dismisses the
                            // dialog last.
                            override fun onComplete() {
                                if(disposable != null && !disposable!!.isDisposed) disposable?.dispose()
                                startRFService()
                                activity.router.swap(MainActivity::class.java)
                                dialog.dismiss()
                            }

                        })
            }
        }

    }

    /**
     * Opens sign-up with a left cover animation.
     */
    override fun toSignUp() {
        activity.router.push(
                SignUpFragment(),
                RFRouterHolder.Animation.LEFT_COVER
        )
    }

    /**
     * Passes the given phone, which may be null, with false as setPhone's second argument.
     */
    override fun toResetPassword(phone: String?) {
        val fragment = ResetFragment().setPhone(phone, false)
        activity.router.push(
                fragment,
                RFRouterHolder.Animation.RIGHT_COVER
        )
    }

    /**
     * Closes the given dialog, then opens ActivationFragment with the interactor's image-upload
     * body and null delivery details.
     */
    private fun toSubmitProfilePicture(dialog: RxDialog) {
        dialog.dismiss()
        val model = interactor.requestImageUploadBody()
        activity.router.push(ActivationFragment()
                .setActivationInformation(model, null, null))
    }

    /**
     * On success, the pair's first value and the second's delivery medium and destination go to
     * ActivationFragment. On failure, the error text is shown in the still-open dialog, which
     * becomes cancellable.
     */
    private fun toActivateAccount(dialog: RxDialog) {
        gcDisposable.add(interactor.requestVerifyCode()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ pair ->
                    if(dialog.isShowing) dialog.dismiss()
                    activity.router.push(ActivationFragment()
                            .setActivationInformation(pair.first, pair.second.deliveryMedium, pair.second.destination))
                }, { t ->
                    dialog.setMessage(t.message)
                    dialog.setCancelable(true)
                }))
    }

    /**
     * Shows only a short toast.
     */
    override fun viewTerms() {
        activity?: return
        Toast.makeText(activity, "Terms clicked", Toast.LENGTH_SHORT).show()
    }

    override fun viewConditions() {
        activity?: return
        Toast.makeText(activity, "Conditions clicked", Toast.LENGTH_SHORT).show()
    }

    /**
     * WebActivity receives a nested bundle under the "bundle" key that holds the page title and
     * the invite-only URL.
     */
    override fun viewPilotWebsite() {
        activity.router.push(WebActivity::class.java, bundle = Bundle().apply {
            putBundle("bundle", Bundle().apply {
                putString("title", RFConstant.LANG.getText("frag-signin_pilot_website"))
                putString("url", RFConstant.APP_CONFIG.inviteOnlyUrl)
            })
        })
    }

    /**
     * Starts the app's background service with the activity as its context.
     */
    private fun startRFService() = RFServicePresenter.start(activity as Context)

}
