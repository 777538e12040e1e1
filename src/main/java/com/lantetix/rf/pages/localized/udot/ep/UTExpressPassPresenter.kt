/*
 * Runs the Express Pass screen. It validates email and transponder text as it is typed and passes
 * valid values to the interactor. Submit and remove run behind a progress dialog that cannot be
 * canceled, working on the io scheduler and delivering results on the main thread. Every
 * subscription goes into a CompositeDisposable that onDestroy clears. After a successful submit or
 * a confirmed skip, the screen either pops back inside MainActivity or starts the background
 * service and swaps to MainActivity.
 */
package com.lantetix.rf.pages.localized.udot.ep

import android.widget.Toast

import androidx.core.util.PatternsCompat

import com.lantetix.core.dialog.RxDialog
import com.lantetix.rf.R
import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.pages.MainActivity
import com.lantetix.rf.services.RFServicePresenter
import com.lantetix.rf.utils.RFConstant
import com.lantetix.rf.utils.hideSoftInput

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class UTExpressPassPresenter(val activity: RFActivity,
                             private val viewCtrl: UTExpressPassContract.ViewCtrl) : UTExpressPassContract.Presenter {

    /**
     * One interactor exists per presenter, so values from earlier input calls stay in it until
     * they are replaced or cleared.
     */
    private val interactor: UTExpressPassContract.Interactor by lazy { UTExpressPassInteractor() }
    private val gcDisposable: CompositeDisposable by lazy { CompositeDisposable() }

    /**
     * This only gates trySubmitEP. The interactor keeps its own lowercased copy.
     */
    private var email = ""

    override fun onDestroy() {
        interactor.onDestroy()
        // clear disposes requests still in flight, so their callbacks do not touch a finished
        // activity. The composite stays usable afterwards.
        gcDisposable.clear()
    }

    override fun onSkip() {
        val dialog = RxDialog.Builder(activity, if (activity.isDayTime) R.style.DialogDayTheme else R.style.DialogNightTheme)
                .setTitle(RFConstant.LANG.getText("frag_ut_ep_skip_title"))
                .setMessage(RFConstant.LANG.getText("frag_ut_ep_skip_desc"))
                .setNeutralButton(RFConstant.LANG.getText("frag_ut_ep_skip_neutral")) { d, _ -> d.dismiss() }
                .setPositiveButton(RFConstant.LANG.getText("frag_ut_ep_skip_positive")) { d, _ ->
                    d.dismiss()
                    // Skipping still starts the service and replaces this screen with
                    // MainActivity, with no transponder bound.
                    startRFService()
                    activity.router.swap(MainActivity::class.java)
                }
                .create()

        dialog.show()
    }

    override fun pop() {
        // The soft keyboard is hidden before the route is popped.
        activity.hideSoftInput()
        activity.router.pop()
    }

    override fun trySubmitEP() {
        // An invalid email field clears email, so the last valid address is not submitted.
        if (email.isEmpty()) {
            Toast.makeText(activity, RFConstant.LANG.getText("frag_ut_ep_email_req"), Toast.LENGTH_SHORT).show()
            return
        }
        val dialog = RxDialog.Builder(activity, if (activity.isDayTime) R.style.DialogDayTheme else R.style.DialogNightTheme)
                .setMessage(RFConstant.LANG.getText("frag_ut_ep_submitting"))
                .setCancelable(false)
                .create()
        dialog.show()

        val submitEP = interactor.verifyAndSubmitEP()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    dialog.dismiss()
                    // When MainActivity hosts the screen, it only toasts and pops. Any other host
                    // starts the service and swaps to MainActivity, the same exit as onSkip.
                    if (activity is MainActivity) {
                        Toast.makeText(activity, RFConstant.LANG.getText("frag_ut_ep_submitted"), Toast.LENGTH_SHORT).show()
                        pop()
                    } else {
                        startRFService()
                        activity.router.swap(MainActivity::class.java)
                    }
                }, {
                    dialog.dismiss()
                    // The message is either the interactor's localized error or whatever the
                    // network layer raised.
                    Toast.makeText(activity, it.message, Toast.LENGTH_SHORT).show()
                })
        gcDisposable.add(submitEP)
    }

    /**
     * No email check happens here. A missing email comes back from removeEP as an error and is
     * shown as a toast.
     */
    override fun tryRemoveEP() {
        val dialog = RxDialog.Builder(activity, if (activity.isDayTime) R.style.DialogDayTheme else R.style.DialogNightTheme)
                .setMessage(RFConstant.LANG.getText("frag_ut_ep_removing"))
                .setCancelable(false)
                .create()
        dialog.show()

        val submitEP = interactor.removeEP()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    dialog.dismiss()
                    pop()
                }, {
                    dialog.dismiss()
                    Toast.makeText(activity, it.message, Toast.LENGTH_SHORT).show()
                })
        gcDisposable.add(submitEP)
    }

    override fun onEmailInput(email: String): Boolean {
        return if (PatternsCompat.EMAIL_ADDRESS.matcher(email).matches()) {
            interactor.setInviteEmail(email.toLowerCase(RFConstant.LOCALE))
            this.email = email
            true
        } else {
            this.email = ""
            false
        }
    }

    override fun onEPInput(expressPass: String): Boolean {
        // matches requires the whole string to fit the configured pattern. Failing input clears
        // the stored transponder, so a later submit reports that one is required.
        return if (RFConstant.APP_CONFIG.transponderPatterns.toRegex().matches(expressPass)) {
            interactor.setExpressPass(expressPass)
            true
        } else {
            interactor.clearExpressPass()
            false
        }
    }

    private fun startRFService() {
        RFServicePresenter.start(activity)
    }

}
