/*
 * Validates the old, new and confirmation password inputs of a change-password screen and submits
 * the change. Each input callback stores its value and returns whether that field is acceptable;
 * the old and new passwords are stored only if they fully match the configured regex, otherwise as
 * "". onSubmit checks the stored new password against the confirmation, shows a processing dialog
 * that cannot be cancelled, and sends the old and new passwords through the interactor. On success
 * it shows a toast and pops the route; on failure it shows the error and lets the user close the
 * dialog. Each request is kept in a composite disposable that onDestroy clears.
 */
package com.lantetix.rf.pages.profile.change_pwd

import android.view.View
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.widget.ContentLoadingProgressBar
import com.lantetix.core.dialog.RxDialog
import com.lantetix.rf.R
import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.utils.RFConstant
import com.lantetix.rf.utils.widgets.LoadingViewCompat
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class ChangePwdPresenter(
        private val activity: RFActivity,
        internal val viewCtrl: ChangePwdContract.ViewCtrl
) : ChangePwdContract.Presenter {

    /**
     * Created lazily, so no interactor exists until the first request that passes the check in
     * onSubmit.
     */
    private val interactor: ChangePwdContract.Interactor by lazy {
        ChangePwdInteractor(activity)
    }

    /**
     * Read after a failed request to decide whether the submit button should be enabled again.
     */
    internal var isAllowed = false
    internal var isMatch = false

    /**
     * A rejected input leaves "", so isNotBlank() works as a validity check on these values.
     */
    private var oldPwd = ""
    private var newPwd = ""
    private var rePwd = ""

    private val gcDisposable: CompositeDisposable by lazy {
        CompositeDisposable()
    }

    override fun onDestroy() {
        gcDisposable.clear()
    }

    override fun onOldPwdInput(password: String): Boolean {
        // matches() needs the whole string to fit the pattern, not just a substring.
        val pattern = Regex(RFConstant.APP_CONFIG.passwordPatterns)
        this.oldPwd = if (pattern.matches(password)) { password } else {""}
        return this.oldPwd.isNotBlank()
    }

    override fun onNewPwdInput(password: String): Boolean {
        val pattern = Regex(RFConstant.APP_CONFIG.passwordPatterns)
        val matches = pattern.matches(password)
        this.newPwd = if (matches) { password } else { "" }
        // This returns the regex result itself, so a whitespace-only password that fits the
        // pattern gives true here but still fails the isNotBlank() check in onSubmit.
        return matches
    }

    override fun onPwdConfirm(password: String): Boolean {
        this.rePwd = password
        // If the new password was rejected it is "", so this returns false whatever the
        // confirmation is.
        return this.newPwd.isNotBlank() && (this.newPwd == this.rePwd)
    }

    override fun onSubmit() {
        // The old password is not checked here; if this condition fails, nothing happens.
        if (this.newPwd.isNotBlank() && (this.newPwd == this.rePwd)) {
            //
            // Show Processing Dialog
            //
            val view = View.inflate(activity, R.layout.dialog_processing, null)
            view.findViewById<AppCompatTextView>(R.id.dialog_processing_msg)?.setTextColor(
                    ContextCompat.getColor(
                            activity,
                            if (activity.isDayTime()) R.color.text_primary
                            else R.color.textPrimaryDark
                    )
            )
            val tv1 = view.findViewById<AppCompatTextView>(R.id.dialog_processing_msg)
            tv1.text = RFConstant.LANG.getText("frag_change_pwd_processing")
            tv1.setTextColor(
                    ContextCompat.getColor(
                            activity,
                            if (activity.isDayTime()) R.color.text_primary
                            else R.color.textPrimaryDark
                    )
            )
            val pg = view.findViewById<LoadingViewCompat>(R.id.dialog_processing_progress)
                    .setColor(activity.resHolder.colorBrand.primary)
            // Built without cancel so the user cannot close it while the request is running.
            val dialog = RxDialog.Builder(
                    activity,
                    if (activity.isDayTime()) R.style.DialogDayTheme
                    else R.style.DialogNightTheme
            ).setView(view).setCancelable(false).create()
            //
            // Show Dialog
            //
            dialog.show()
            //
            // On Trigger Update Password Request
            //
            val disposable = interactor.updatePwd(this.oldPwd, this.newPwd)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        // On success, the toast, dismiss and pop run on the main thread because of
                        // observeOn(AndroidSchedulers.mainThread()).
                        Toast.makeText(
                                activity,
                                RFConstant.LANG.getText("frag_change_pwd_succeed"),
                                Toast.LENGTH_SHORT
                        ).show()
                        dialog.dismiss()
                        onPop()
                    }, { err ->
                        pg.visibility = View.GONE
                        tv1.text = StringBuilder()
                                .append(RFConstant.LANG.getText("frag_change_pwd_failed"))
                                .append("\n")
                                .append(err.message)
                                .toString()
                        // The dialog can be cancelled now that the request has finished.
                        dialog.setCancelable(true)
                        viewCtrl.setSubmitBtn(this.isAllowed && this.isMatch)
                    })
            // Adding it here lets onDestroy dispose a request that is still running.
            gcDisposable.add(disposable)
        }
    }

    override fun onPop() {
        activity.router.pop()
    }
}
