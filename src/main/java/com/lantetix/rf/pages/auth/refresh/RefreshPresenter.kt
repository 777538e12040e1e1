/*
 * Drives a screen where the user picks a profile picture, enters a name and a new password, then
 * submits, passing input to an interactor and results to a view controller. The activity is held
 * only weakly, so each navigation step first checks that the activity and its router still exist.
 * Both password fields are cached here, and a change to either one re-runs both interactor checks,
 * so the view always shows both results together. Submitting shows a blocking progress dialog,
 * runs the interactor's request on the io scheduler and, on success, starts the service presenter
 * and opens an editable profile page. onDestroy disposes the pending submit subscription and tears
 * down the interactor.
 */
package com.lantetix.rf.pages.auth.refresh

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.AppCompatTextView

import com.lantetix.core.dialog.RxDialog
import com.lantetix.core.entities.user.BioIdentity
import com.lantetix.rf.R
import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.pages.profile.ProfileFragment
import com.lantetix.rf.pages.profile.camera.ProfileCameraFragment
import com.lantetix.rf.pages.web.WebFragment
import com.lantetix.rf.services.RFServicePresenter
import com.lantetix.rf.services.holders.RFRouterHolder
import com.lantetix.rf.services.providers.RFUserProvider
import com.lantetix.rf.utils.RFConstant
import com.lantetix.rf.utils.widgets.LoadingViewCompat

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.lang.ref.WeakReference

internal class RefreshPresenter(rfActivity: RFActivity, val viewCtrl: RefreshContract.ViewCtrl)
    : RefreshContract.Presenter {
    private var interactor: RefreshContract.Interactor = RefreshInteractor(rfActivity)
    /**
     * A WeakReference does not keep the activity alive, so the activity getter returns null once
     * the activity has been collected.
     */
    private var activityWeak: WeakReference<RFActivity?> = WeakReference(rfActivity)
    /**
     * Only the submit subscription is added here; the picture subscription in onProfilePicture
     * disposes itself when it completes.
     */
    private val gcDisposable by lazy { CompositeDisposable() }
    val activity: RFActivity?
        get() = activityWeak.get()

    override fun onDestroy() {
        // clear() disposes the held subscriptions but leaves the container usable, unlike
        // dispose().
        gcDisposable.clear()
        interactor.onDestroy()
    }

    override fun pop() {
        if (activity != null &&
            activity?.router != null) {
            activity?.router?.pop()

        }
    }

    override fun onProfilePicture() {
        if (activity != null &&
            activity?.router != null) {
            // pushFor opens the camera page and emits each BioIdentity it returns; every emitted
            // value updates both the view's picture and the interactor.
            activity?.router?.pushFor(ProfileCameraFragment(),
                    BioIdentity::class.java)?.subscribeOn(AndroidSchedulers.mainThread())
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribe(object : Observer<BioIdentity> {
                        private var d: Disposable? = null
                        override fun onSubscribe(d: Disposable) {
                            this.d = d
                        }

                        override fun onComplete() {
                            // The observer keeps its own Disposable so that it can release the
                            // subscription itself when the stream completes.
                            if (this.d != null && !this.d!!.isDisposed) {
                                this.d?.dispose()
                            }
                        }

                        override fun onError(e: Throwable) {

                            // A failed capture clears the picture in the view, but the interactor
                            // keeps any BioIdentity it was given earlier.
                            viewCtrl.setProfilePicture(null)
                        }

                        override fun onNext(bioId: BioIdentity) {
                            viewCtrl.setProfilePicture(bioId.profilePicture)

                            interactor.setBioId(bioId)
                        }
                    })
        }
    }

    override fun setName(name: String?) {
        interactor.setName(name)
    }

    /**
     * Until setNewPassword runs, password is still null, and that null is what the confirmation
     * checks receive.
     */
    private var password: String? = null
    private var confirmPwd: String? = null
    /**
     * Both checks run again here, so a password typed after the confirmation also updates the
     * confirmed state.
     */
    override fun setNewPassword(password: String?) {
        this.password = password
        val setPwd = interactor.setNewPassword(this.password)
        val confirmedPwd = interactor.confirmNewPassword(confirmPwd)

        viewCtrl.setPasswordValid(setPwd)
        viewCtrl.setPasswordConfirmed(confirmedPwd)
    }

    /**
     * Mirrors setNewPassword: this stores the confirmation and then re-checks both values against
     * the cached password.
     */
    override fun confirmNewPassword(password: String?) {
        this.confirmPwd = password
        val setPwd = interactor.setNewPassword(this.password)
        val confirmedPwd = interactor.confirmNewPassword(confirmPwd)

        viewCtrl.setPasswordValid(setPwd)
        viewCtrl.setPasswordConfirmed(confirmedPwd)
    }

    override fun submit() {
        val progressView = View.inflate(activity as Context,
                R.layout.dialog_processing, null)
        val msgView = progressView.findViewById<AppCompatTextView>(R.id.dialog_processing_msg).apply {
            if (activity != null) {
                // The message colour follows the same day or night choice as the dialog theme
                // below.
                setTextColor(if(activity!!.isDayTime) activity!!.resHolder.colorText.primary else activity!!.resHolder.colorTextDark.primary)
            }
        }
        val loadingProgress = progressView.findViewById<LoadingViewCompat>(R.id.dialog_processing_progress)

        if (activity == null) return
        // The dialog cannot be cancelled while the request runs; its neutral button only dismisses
        // it and is hidden until an error occurs.
        val builder = RxDialog.Builder(activity as Context,
                if (activity != null &&
                        activity!!.isDayTime)
                    R.style.DialogDayTheme
                else
                    R.style.DialogNightTheme)
                .setView(progressView)

                .setCancelable(false)
                .setNeutralButton(RFConstant.LANG.getText("frag_refresh_dialog_dismiss")) { it, _ ->
                    it.dismiss()
                }.create()

        // The request runs on the io scheduler and its results are delivered on the main thread,
        // where the dialog and view are updated.
        val properties = interactor.submit()?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())

        gcDisposable.add(properties!!.subscribe({ it ->
            if (!it) {
                builder.dismiss()
                viewCtrl.apply {
                    setSubmitBtn(true)
                    showAddonField(true)
                }
            } else {
                builder.dismiss()

                viewCtrl.setSubmitBtn(false)
                val bundle = if (activity == null
                        || activity!!.intent == null
                        || activity!!.intent!!.extras == null)
                    Bundle()
                else
                    activity!!.intent!!.extras!!

                RFServicePresenter.start(activity)
                // The flag is set before the profile page is pushed.
                RFConstant.showProfileOnFirstLaunch = true
                activity?.let {
                    it.router?.push(ProfileFragment().setUser(RFUserProvider.currentUser()).setEditable(true),
                            RFRouterHolder.Animation.RIGHT_SLIDE)
                }
            }
        }, {
            // On error the dialog stays open: it becomes cancelable, its dismiss button appears,
            // the spinner hides and the error message replaces the text.
            viewCtrl.setSubmitBtn(true)
            builder.setCancelable(true)
            builder.getButton(DialogInterface.BUTTON_NEUTRAL)?.let {
                it.visibility = View.VISIBLE
            }
            loadingProgress.visibility = View.GONE
            msgView.apply {
                text = it.message
            }
        }, {  }, {
            // This onSubscribe block runs before any result arrives, so the dialog is shown with
            // the processing text and with its button hidden.
            msgView.text =
                    RFConstant.LANG.getText("frag_refresh_dialog_processing")

            builder.show()
            builder.getButton(DialogInterface.BUTTON_NEUTRAL)?.let {
                it.visibility = View.GONE
            }
        }))
    }

    override fun viewTerms() {
        if (activity != null &&
            activity?.router != null) {
            // Opens the configured terms URL in a web page pushed onto the router.
            activity?.router?.push(
                    WebFragment().setUrl(RFConstant.APP_CONFIG.tAndCUrl))
        }
    }

    override fun viewConditions() {
        if (activity != null &&
            activity?.router != null) {
            activity?.router?.push(
                    WebFragment().setUrl(RFConstant.APP_CONFIG.tAndCUrl))
        }
    }
}
