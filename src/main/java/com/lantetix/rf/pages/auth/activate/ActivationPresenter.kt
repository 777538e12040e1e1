/*
 * Drives account activation by turning view events (profile picture tap, code entry, resend,
 * activate) into calls on one shared interactor and sending results back to the view controller or
 * to dialogs. Network work is subscribed on the io scheduler and observed on the main thread.
 * Every subscription is added to one composite that onDestroy clears. The code and picture are
 * handed to the interactor before onActivateClick asks it to activate. A successful activation
 * pushes a page chosen by region.
 */
package com.lantetix.rf.pages.auth.activate

import android.view.View

import androidx.appcompat.widget.AppCompatTextView

import com.amazonaws.AmazonServiceException
import com.amazonaws.services.cognitoidentityprovider.model.CodeMismatchException
import com.lantetix.core.dialog.RxDialog
import com.lantetix.core.entities.exceptions.DataDoNotExistException
import com.lantetix.core.entities.user.BioIdentity
import com.lantetix.core.entities.user.RFUser
import com.lantetix.core.services.providers.RFLog
import com.lantetix.rf.R
import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.apis.abstracts.RFFragment
import com.lantetix.rf.pages.MainActivity
import com.lantetix.rf.pages.localized.udot.ep.UTExpressPassFragment
import com.lantetix.rf.pages.profile.ProfileStartPreviewFragment
import com.lantetix.rf.pages.profile.camera.ProfileCameraFragment
import com.lantetix.rf.services.RFServicePresenter
import com.lantetix.rf.utils.RFConstant
import com.lantetix.rf.utils.widgets.LoadingViewCompat

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class ActivationPresenter(
        private val activity: RFActivity,
        private val viewCtrl: ActivationContract.ViewCtrl,
        data: RFUser.SignUpModel,
        accountActivated: Boolean) : ActivationContract.Presenter {

    /**
     * Lazily created holder for every subscription; clear() disposes them but leaves the composite
     * usable, so callbacks stop reaching the view after onDestroy.
     */
    private val gcDisposable by lazy { CompositeDisposable() }

    private val interactor: ActivationContract.Interactor by lazy {
        // Created on first use and then reused by every handler, so the code passed in
        // onVerifyCodeInput sits on the same instance that activateAccount later runs on.
        ActivationInteractor(activity, data, accountActivated)
    }

    override fun onDestroy() {
        gcDisposable.clear()
    }

    override fun onProfilePictureClick() {
        // Opens the camera page and waits for the BioIdentity it returns.
        val disposable = activity.router.pushFor(ProfileCameraFragment(), BioIdentity::class.java)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // When the config requires a picture it is stored without asking; otherwise
                    // the user chooses whether to upload it.
                    if (RFConstant.APP_CONFIG.profilePictureRequired) {
                        // A result without a picture leaves the lambda here, so neither the view
                        // nor the interactor is updated.
                        viewCtrl.setProfilePicture(it.profilePicture ?: return@subscribe)
                        interactor.setProfilePicture(it.profilePicture!!, it.signature!!)
                    } else {
                        RxDialog.Builder(activity, if (activity.isDayTime) R.style.DialogDayTheme else R.style.DialogNightTheme)
                                .setTitle("Profile Picture Submission")
                                .setMessage("Do you want to upload your profile picture to cloud?")
                                .setNegativeButton("Don't") { _, _ ->
                                    interactor.setProfilePicture(null, it.signature!!)
                                    // Declining still passes the signature, but with a null
                                    // picture, and clears the picture shown in the view.
                                    viewCtrl.setProfilePicture(null)
                                }
                                .setPositiveButton("Upload") { _, _ ->
                                    interactor.setProfilePicture(it.profilePicture, it.signature!!)
                                    viewCtrl.setProfilePicture(it.profilePicture)
                                }
                                .create()
                                .show()
                    }
                }, {
                    // Every camera error is logged, even the one the dialog below skips.
                    RFLog.e(javaClass.simpleName, it)
                    // Leaving the camera without a picture ends the wait with DataDoNotExistException.
                    if (it !is DataDoNotExistException) RxDialog.Builder(activity, if (activity.isDayTime) R.style.DialogDayTheme else R.style.DialogNightTheme)
                            .setMessage(it.message)
                            .create()
                            .show()
                })
        gcDisposable.add(disposable)
    }

    override fun onVerifyCodeInput(code: String) {
        interactor.setCode(code)
    }

    override fun onVerifyResendClick(phone: String) {
        val disposable = interactor.requestVerifyCode()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The response says where the new code was sent and by which medium, and both
                    // are shown to the user.
                    viewCtrl.setDeliveryDestination(it.destination)
                    viewCtrl.setDeliveryMedium(it.deliveryMedium)
                }, {
                    RxDialog.Builder(activity, if (activity.isDayTime) R.style.DialogDayTheme else R.style.DialogNightTheme)
                            .also { rb ->
                                if (it is AmazonServiceException) {
                                    // errorMessage is the service's own text, without the service,
                                    // status and request ID suffix that AWS SDK's getMessage adds.
                                    rb.setMessage(it.errorMessage)
                                } else {
                                    rb.setMessage(it.message)
                                }
                            }.create()
                            .show()
                })
        gcDisposable.add(disposable)
    }

    override fun onActivateClick() {
        // The processing dialog is built before subscribing and is not cancelable, so the user
        // cannot dismiss it while activation runs.
        val dialogView = View.inflate(activity, R.layout.dialog_processing, null)
        val dialogMessage = dialogView.findViewById<AppCompatTextView>(R.id.dialog_processing_msg).also {
            it.text = RFConstant.LANG.getText("frag_activation_activating")
        }
        val dialogLoader = dialogView.findViewById<LoadingViewCompat>(R.id.dialog_processing_progress)
                .setColor(activity.resHolder.colorBrand.primary)
        val dialog = RxDialog.Builder(activity, if (activity.isDayTime) R.style.DialogDayTheme else R.style.DialogNightTheme)
                .setView(dialogView)
                .setCancelable(false)
                .create()

        // Four callbacks are passed: next, error, an empty complete and onSubscribe. With
        // subscribeOn, onSubscribe runs at once on the calling thread, so the dialog shows as soon
        // as the request starts.
        val disposable = interactor.activateAccount()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The dialog is dismissed and the next page pushed only when the result is
                    // true.
                    if (it) {
                        activity.router.push(nextPageSelector())
                        dialog.dismiss()
                    }
                }, {
                    // In the AWS SDK, CodeMismatchException extends AmazonServiceException, so it
                    // must be matched first or it would show the raw service message instead of
                    // the localized text.
                    when (it) {
                        is CodeMismatchException ->
                            dialogMessage.text = RFConstant.LANG.getText("frag_activation_not_valid")
                        is AmazonServiceException ->
                            dialogMessage.text = it.errorMessage
                        else -> {
                            RFLog.e(javaClass.simpleName, it)
                            dialogMessage.text = it.message
                        }
                    }
                    // On any error the spinner hides and the dialog becomes cancelable, so the
                    // user can read the message, close it and try again.
                    dialogLoader.visibility = View.GONE
                    dialog.setCancelable(true)
                }, {

                }, {
                    dialog.show()
                })
        gcDisposable.add(disposable)
    }

    // Utah region continues to the Express Pass page, other regions to the profile preview
    private fun nextPageSelector(): RFFragment =
            when (RFConstant.REGION) {
                "ut" -> {
                    UTExpressPassFragment()
                            .setFirstLaunch(true)
                }
                else -> {
                    ProfileStartPreviewFragment()
                            .setNextStep {
                                // Runs when the preview page finishes: it starts the service with
                                // the activity that page passes in, then replaces the current
                                // screen with MainActivity.
                                RFServicePresenter.start(it)
                                it.router.swap(MainActivity::class.java)
                            }
                }
            }

    private fun startRFService() {
        RFServicePresenter.start(activity)
    }
}
