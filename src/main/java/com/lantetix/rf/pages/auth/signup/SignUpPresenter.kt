/*
 * Runs the sign-up screen. Each field callback passes the raw input to the interactor, which
 * stores and checks it, and forwards the returned validity flag to the view controller. Sign-up
 * takes two steps. onSignUpClick validates the basic details, then looks up a UUID, and shows the
 * password fields only when that lookup fails with "User not found". onPasswordsNextClick then
 * creates the account and opens activation. Interactor streams subscribe on the io scheduler and
 * deliver on the main thread. Every subscription goes into one CompositeDisposable that onDestroy
 * clears.
 */
package com.lantetix.rf.pages.auth.signup

import android.content.DialogInterface
import android.view.View
import com.amazonaws.services.cognitoidentityprovider.model.UsernameExistsException
import com.lantetix.core.dialog.RxDialog
import com.lantetix.core.entities.exceptions.DataDoNotExistException
import com.lantetix.core.entities.user.BioIdentity
import com.lantetix.core.services.providers.RFLog
import com.lantetix.rf.R
import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.pages.auth.activate.ActivationFragment
import com.lantetix.rf.pages.auth.reset.ResetFragment
import com.lantetix.rf.pages.auth.signin.SignInFragment
import com.lantetix.rf.pages.profile.camera.ProfileCameraFragment
import com.lantetix.rf.pages.web.WebFragment
import com.lantetix.rf.services.holders.RFRouterHolder
import com.lantetix.rf.utils.RFConstant.APP_CONFIG
import com.lantetix.rf.utils.RFConstant.LANG
import com.lantetix.rf.utils.hideSoftInput
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference

/**
 * The activity is only wrapped in a WeakReference, while the view controller is held strongly for
 * the presenter's whole life.
 */
class SignUpPresenter(
    rfActivity: RFActivity,
    private val viewCtrl: SignUpContract.ViewCtrl
) : SignUpContract.Presenter {

    /**
     * Owns the form model, so all entered values live exactly as long as this presenter.
     */
    private val interactor: SignUpContract.Interactor = SignUpInteractor()
    /**
     * Yields null once the activity has been collected, which is why actions check it or use safe
     * calls before touching the router.
     */
    private val activity
        get() = activityWeak.get()
    private val activityWeak: WeakReference<RFActivity> = WeakReference(rfActivity)
    /**
     * Created on first use, so onDestroy on a presenter that never subscribed just creates and
     * clears an empty container.
     */
    private val gcDisposable by lazy { CompositeDisposable() }
    var TAG: String = "SignUpPresenter"

    /**
     *  destroy subscriptions for memory management
     */
    override fun onDestroy() {
        // clear() rather than dispose() keeps the container usable if the presenter subscribes
        // again after this call.
        gcDisposable.clear()
    }

    /**
     *  navigate up in stack
     */
    override fun pop() {
        activity?.router?.pop()
    }

    /**
     *  user clicks new profile picture
     */
    override fun onNewProfilePictureClick() {
        // This non-null local shadows the weak property, and the error callback below uses it
        // directly.
        val activity = this.activity ?: return

        // Opens the camera page and waits for the `BioIdentity` it returns. Errors from that
        // stream are logged and shown, except leaving the camera without a picture.
        activity.router.pushFor(
            ProfileCameraFragment(),
            BioIdentity::class.java
        )
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe (
                { birt ->
                    if (APP_CONFIG.profilePictureRequired.not()) {
                        // When a picture is optional, the user is asked whether to use it. Both
                        // buttons store the picture and signature in the interactor. Only the
                        // positive one shows the picture in the view. The night style is used only
                        // when isDayTime is false.
                        RxDialog.Builder(this.activity!!, if (this.activity?.isDayTime == false) R.style.DialogNightTheme else R.style.DialogDayTheme)
                            .setTitle(LANG.getText("frag_sign_up_upload_profile_picture"))
                            .setMessage(LANG.getText("frag_sign_up_upload_profile_picture_hint"))
                            .setPositiveButton(LANG.getText("frag_sign_up_upload_profile_picture_proceed")) { dialog, _ ->
                                interactor.setProfilePicture(birt.profilePicture, birt.signature!!)
                                viewCtrl.setProfilePicture(birt.profilePicture)
                                dialog.dismiss()
                            }
                            .setNegativeButton(LANG.getText("frag_sign_up_upload_profile_picture_cancel")) { dialog, _ ->
                                interactor.setProfilePicture(birt.profilePicture, birt.signature!!)
                                viewCtrl.setProfilePicture(null)
                                dialog.dismiss()
                            }
                            .create()
                            .show()
                    } else {
                        // A required picture is stored and shown at once, with no question asked.
                        interactor.setProfilePicture(birt.profilePicture, birt.signature!!)
                        viewCtrl.setProfilePicture(birt.profilePicture)
                    }
                },
                {
                    // Every error is logged, including the expected DataDoNotExistException that
                    // is not shown.
                    RFLog.e(TAG, it)
                    // Leaving the camera without a picture ends the wait with DataDoNotExistException.
                    if (it !is DataDoNotExistException) RxDialog.Builder(activity, if (activity.isDayTime) R.style.DialogDayTheme else R.style.DialogNightTheme)
                        .setMessage(it.message)
                        .create()
                        .show()
                }
            )
            .let {
                gcDisposable.add(it)
            }
    }

    /**
     *  on phone input
     */
    override fun onPhoneInput(phone: String?) {
        // The boolean from the interactor setter is the validity flag, passed straight to the
        // view.
        viewCtrl.setPhoneNumberValid(interactor.setPhone(phone))
    }

    /**
     *  on phone confirm input
     */
    override fun onPhoneConfirm(phone: String?) {
        viewCtrl.setPhoneNumberConfirmed(interactor.setPhoneConfirm(phone))
    }

    /**
     *  on email confirm input
     */
    override fun onEmailConfirm(email: String?) {
        viewCtrl.setEmailConfirmed(interactor.setEmailConfirm(email?.lowercase()))
    }

    /**
     *  on password input
     */
    override fun onPasswordInput(password: String?) {
        viewCtrl.setPasswordValid(interactor.setPassword(password))
        // Re-checks the last confirmation text against the new password. Example: the confirmation
        // holds "abc1" and the password changes from "abc1" to "abc12", so pswdMatch turns false
        // and the view updates.
        onPasswordConfirm(pswdConfirm)
    }

    /**
     * pswdMatch caches the last comparison for onPasswordsNextClick. pswdConfirm keeps the last
     * confirmation input so onPasswordInput can repeat the check.
     */
    private var pswdMatch = false
    private var pswdConfirm: String? = null

    /**
     *  on password confirm input
     */
    override fun onPasswordConfirm(pswdConfirm: String?) {
        this.pswdConfirm = pswdConfirm
        // An empty or null confirmation clears the indicator by sending null, and counts as no
        // match.
        if (pswdConfirm.isNullOrEmpty()) {
            pswdMatch = false
            viewCtrl.setPasswordConfirmed(null)
            return
        }
        // Compares against the password held in the interactor model, so a null stored password
        // never matches.
        pswdMatch = interactor.model.password != null &&
                interactor.model.password == pswdConfirm
        viewCtrl.setPasswordConfirmed(pswdMatch)
    }

    /**
     *  on email input
     */
    override fun onEmailInput(email: String?) {
        viewCtrl.setEmailValid(interactor.setEmail(email?.lowercase()))
    }

    /**
     *  on username input
     */
    override fun onUsernameInput(username: String?) {
        viewCtrl.setUsernameValid(interactor.setUsername(username))
    }

    /**
     *  navigate to web page for terms and conditions
     */
    override fun onTermsConditions() {
        // Opens the configured terms URL in a web page pushed on the router.
        activity?.router?.push(
            WebFragment()
                .setUrl(APP_CONFIG.tAndCUrl)
                .setTitle(LANG.getText("frag_sign_up_tnt_agree_tnt"))
        )
    }

    /**
     *  on sign up
     */
    override fun onSignUpClick() {
        // A blank message means every basic field passed. Anything else is shown as-is and no
        // request is made.
        val errMsg = interactor.getErrorMsg()
        val activity = this.activity ?: return
        // One builder serves both branches: the error message, or the loading dialog.
        val dialog = RxDialog.Builder(activity, if (this.activity?.isDayTime == false) R.style.DialogNightTheme else R.style.DialogDayTheme)!!
        // Built up front but only created and shown when the UUID lookup succeeds, meaning an
        // account already exists for the email. It is not cancelable, so only its button closes
        // it.
        val dialogReset = RxDialog.Builder(this.activity!!, if (this.activity?.isDayTime == false) R.style.DialogNightTheme else R.style.DialogDayTheme)
            .setTitle(LANG.getText("frag_sign_up_field_email_exists_title"))!!
            .setMessage(LANG.getText("frag_sign_up_field_email_exists_body"))!!
            .setPositiveButton(LANG.getText("frag_sign_up_field_email_exists_positive")) { di, _ -> di.dismiss() }!!
            .setCancelable(false)

        when {
            errMsg.isNotBlank() -> {
                dialog
                    .setCancelable(true)
                    .setMessage(errMsg)
                    .setPositiveButton(LANG.getText("confirm_understanding_action")) { di, _ -> di.dismiss() }
                    .create()
                    .show()
            }
            else -> {
                // The keyboard is hidden before the blocking loading dialog appears.
                this.activity?.hideSoftInput()
                // The loading dialog is not cancelable while the request runs. Error branches
                // later turn it into a cancelable message dialog.
                val existEmail = dialog
                    .setCancelable(false)
                    .setMessage(LANG.getText("frag_sign_up_loading"))
                    .setPositiveButton(LANG.getText("confirm_understanding_action")) { di, _ -> di.dismiss() }
                    .create()
                existEmail.show()

                // Called after show(), since the dialog's buttons are looked up only once it is
                // shown.
                existEmail.getButton(DialogInterface.BUTTON_NEGATIVE)?.visibility = View.GONE

                // The UUID lookup runs only after onBasicDetails completes successfully, as a
                // nested subscription.
                interactor
                    .onBasicDetails()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe (
                        {
                            interactor
                                .getUUID()
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe (
                                    { info ->
                                        RFLog.d(TAG, "uuid from email -: $info")

                                        // Success means the email is taken, so the loading dialog
                                        // is replaced by the email-exists dialog.
                                        existEmail.dismiss()
                                        dialogReset.create().show()
                                    },
                                    { throwable ->
                                        when {
                                            (throwable.message == "User not found") -> {
                                                // Only this exact message text means the email is
                                                // free. The loading dialog closes and the password
                                                // step is revealed, to be finished by
                                                // onPasswordsNextClick.
                                                existEmail.dismiss()
                                                viewCtrl.setPasswordFieldsVisible(true)
                                            }
                                            else -> {
                                                // Any other lookup failure leaves the dialog open
                                                // with a network error text and makes it
                                                // dismissible.
                                                existEmail.setMessage(LANG.getText("general_error_network_desc"))
                                                existEmail.setCancelable(true)
                                                existEmail.getButton(DialogInterface.BUTTON_NEUTRAL)?.visibility = View.VISIBLE
                                            }
                                        }
                                    }
                                )
                                .let { gcDisposable.add(it) }
                        },
                        { throwable ->
                            when (throwable) {
                                is DataDoNotExistException -> {
                                    // The exception's own message is shown and the dialog becomes
                                    // cancelable.
                                    existEmail.setMessage(throwable.message)
                                    existEmail.setCancelable(true)
                                    existEmail.getButton(DialogInterface.BUTTON_NEUTRAL)?.visibility = View.VISIBLE
                                }
                                is UsernameExistsException -> {
                                    // The text has a format slot that receives a line break.
                                    val msg = String.format(LANG.getText("frag_sign_up_user_exist"), "\n")
                                    existEmail.setMessage(msg)
                                    existEmail.setCancelable(true)
                                    // Cancelling the dialog (for example with back) swaps this
                                    // page for the reset page, prefilled with the model's userId.
                                    existEmail.setOnCancelListener {
                                        this.activity?.router?.swap(
                                            ResetFragment()
                                                .setPhone(interactor.model.userId)
                                        )
                                    }
                                    existEmail.getButton(DialogInterface.BUTTON_NEUTRAL)?.visibility = View.VISIBLE
                                }
                                else -> {
                                    // Unhandled errors are logged, the dialog is closed and
                                    // sign-in is pushed with argument 1. The password step uses 2.
                                    RFLog.e(this.javaClass.simpleName, "onSignUpClick()", throwable)
                                    existEmail.dismiss()
                                    this.activity!!.router.push(
                                        SignInFragment(1),
                                        RFRouterHolder.Animation.LEFT_COVER
                                    )
                                }
                            }
                        }
                    )
                    .let { gcDisposable.add(it) }
            }
        }
    }

    /**
     *  next button used from password view to start sign up
     */
    override fun onPasswordsNextClick() {
        // The password error message takes precedence over the match check, so mismatch is
        // reported only when it is blank.
        val errMsg = interactor.getPasswordsErrorMsg()
        val activity = this.activity ?: return
        val dialog = RxDialog.Builder(activity, if (this.activity?.isDayTime == false) R.style.DialogNightTheme else R.style.DialogDayTheme)

        when {
            errMsg.isNotBlank() -> {
                dialog
                    .setCancelable(true)
                    .setMessage(errMsg)
                    .setPositiveButton(LANG.getText("confirm_understanding_action")) { di, _ -> di.dismiss() }
                    .create()
                    .show()
            }
            // Uses the cached result of the last onPasswordConfirm call rather than comparing
            // again here.
            pswdMatch.not() -> {
                dialog
                    .setCancelable(true)
                    .setMessage(LANG.getText("frag_sign_up_pwd_dismatch"))
                    .setPositiveButton(LANG.getText("confirm_understanding_action")) { di, _ -> di.dismiss() }
                    .create()
                    .show()
            }
            else -> {
                this.activity?.hideSoftInput()
                val existEmail = dialog
                    .setCancelable(false)
                    .setMessage(LANG.getText("frag_sign_up_loading"))
                    .setPositiveButton(LANG.getText("confirm_understanding_action")) { di, _ -> di.dismiss() }
                    .create()
                existEmail.show()

                existEmail.getButton(DialogInterface.BUTTON_NEGATIVE)?.visibility = View.GONE

                // Creates the account. The returned delivery medium and destination go with the
                // model to the activation page.
                interactor
                    .onSignUp()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe (
                        { value ->
                            val deliveryMedium      = value.deliveryMedium
                            val destination         = value.destination
                            existEmail.dismiss()
                            this.activity?.router?.push(
                                ActivationFragment().setActivationInformation(interactor.model, deliveryMedium, destination)
                            )
                        },
                        { throwable ->
                            when (throwable) {
                                is DataDoNotExistException -> {
                                    // Error handling mirrors onSignUpClick: the same message,
                                    // cancel and reset routing.
                                    existEmail.setMessage(throwable.message)
                                    existEmail.setCancelable(true)
                                    existEmail.getButton(DialogInterface.BUTTON_NEUTRAL)?.visibility = View.VISIBLE
                                }
                                is UsernameExistsException -> {
                                    val msg = String.format(LANG.getText("frag_sign_up_user_exist"), "\n")
                                    existEmail.setMessage(msg)
                                    existEmail.setCancelable(true)
                                    existEmail.setOnCancelListener {
                                        this.activity?.router?.swap(ResetFragment().setPhone(interactor.model.userId))
                                    }
                                    existEmail.getButton(DialogInterface.BUTTON_NEUTRAL)?.visibility = View.VISIBLE
                                }
                                else -> {
                                    RFLog.e(this.javaClass.simpleName, "onSignUpClick()", throwable)
                                    existEmail.dismiss()
                                    // Same fallback as the basic-details step, but sign-in
                                    // receives 2.
                                    this.activity!!.router.push(
                                        SignInFragment(2),
                                        RFRouterHolder.Animation.LEFT_COVER
                                    )
                                }
                            }
                        }
                    )
                    .let { gcDisposable.add(it) }
            }
        }
    }

}
