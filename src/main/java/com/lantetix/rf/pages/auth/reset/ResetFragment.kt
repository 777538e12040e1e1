/*
 * Runs a password-reset screen. The user types a phone number or email and taps send; the fragment
 * turns that input into a uuid, checks that the user exists, checks the account status, and only
 * for "CONFIRMED" asks the presenter to send a code and runs a 60-second countdown on the send
 * button. The code, password and confirmation fields pass each keystroke to the presenter, which
 * replies through passwordInFormat and passwordMatch to recolour the boxes, and submit hands off
 * to presenter.onSubmit. Every Rx subscription goes into gcDisposable, which onDestroyView clears
 * before binding is nulled. setPhone must run before onAttach, and the first onResume may prefill
 * that phone and tap send once.
 */
package com.lantetix.rf.pages.auth.reset

import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.Log
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import com.google.android.material.textfield.TextInputLayout
import com.lantetix.core.dialog.RxDialog
import com.lantetix.core.services.providers.RFLog
import com.lantetix.core.utils.isIOException
import com.lantetix.core.utils.isNullPointerException
import com.lantetix.rf.R
import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.apis.abstracts.RFFragment
import com.lantetix.rf.databinding.FragmentResetPasswordBinding
import com.lantetix.rf.entities.internal.ResPackage
import com.lantetix.rf.services.holders.RFNetworkHolder
import com.lantetix.rf.services.providers.RFRegionProvider
import com.lantetix.rf.utils.RFConstant.LANG
import com.lantetix.rf.utils.wrapBoxColor
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class ResetFragment : RFFragment(), ResetContract.ViewCtrl {

    /**
     * Read only in onResume, where it decides whether a preset phone also triggers an automatic
     * send; it defaults to true.
     */
    private var requestCode: Boolean = true
    /**
     * Preset identifier from setPhone. onAttach passes it to the presenter, and the first onResume
     * consumes it and sets it back to null.
     */
    private var phone: String? = null
    /**
     * Tag used for both the Log and the RFLog calls in this class.
     */
    override val reportName = "ResetFragment"
    /**
     * Both format flags are rewritten on every send tap and read only within that same tap, to
     * choose which argument of getUUID gets a value instead of an empty string.
     */
    private var isPhoneInFormat = false
    private var isEmailInFormat = false
    /**
     * Non-null from onCreateView until onDestroyView. Callbacks that can arrive late use ?. on it,
     * and the !! uses assume a live view.
     */
    var binding: FragmentResetPasswordBinding? = null
    lateinit var presenter: ResetContract.Presenter
    /**
     * Holds every subscription the fragment starts. clear() disposes them but leaves the container
     * usable, so a recreated view can add new ones.
     */
    var gcDisposable = CompositeDisposable()
    /**
     * Set in onViewCreated and replaced by onThemeChange. The text watchers and the password
     * callbacks read whatever value is current, and being lateinit, reading it before
     * onViewCreated throws.
     */
    private lateinit var resPack: ResPackage

    /**
     * Returns this for chaining. It must be called before the fragment is attached, because
     * onAttach hands phone to the presenter. When requestCode is true, the first onResume taps
     * send automatically.
     */
    fun setPhone(phone: String?, requestCode: Boolean = true): ResetFragment {
        this.phone = phone
        this.requestCode = requestCode
        return this
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast requires the host to be an RFActivity and throws ClassCastException for any
        // other host. phone is whatever setPhone stored, or null if it was never called.
        presenter = ResetPresenter(context as RFActivity, this, phone)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The root is not attached to container here; the fragment machinery attaches the returned
        // view.
        binding = FragmentResetPasswordBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Loaded before the listeners are wired, because the send button background and the phone
        // watcher need it straight away.
        resPack = RFRegionProvider.getResPack(requireContext())
        binding!!.fragResetTopbar.cellTopbarBtnLeft.setImageResource(R.drawable.ic_arrow_back_black)
        binding!!.fragResetTopbar.cellTopbarBtnLeft.setOnClickListener {
            // Disabling the arrow before popping keeps a quick second tap from calling pop twice.
            it.isEnabled = false
            presenter.pop()
        }

        binding!!.fragResetPasswordTvTitle.text = LANG.getText("frag_sign_in_reset_btn")
        binding!!.fragResetPasswordTvDescription.text =
            LANG.getText("forgotPassSubtitleLabelFirstScreen")
        binding!!.fragResetSendCode.text = LANG.getText("frag_reset_code_send")
        binding!!.fragResetSendCode.background = resPack.drawableBtn.secondary
        binding!!.fragResetSendCode.setOnClickListener {
            val b = it as AppCompatButton
            // The button stays disabled until the request fails or ends without a code sent, or
            // the countdown's error or completion handler re-enables it with the resend text.
            b.isEnabled = false
            // These locals are captured by the chain below: flatMap writes uuid, onNext writes
            // userExists, and onComplete reads both, so they describe only this one tap.
            var uuid = ""
            var userExists = false
            // A single field accepts either a phone number or an email, so the same text is tested
            // both ways.
            val phoneInput = binding!!.fragResetUserId.cellLabelTextEditableValue.editText!!.text.toString()
            // Strip formatting characters before checking for a 10-digit phone number
            val phoneFiltered = phoneInput
                .replaceFirst("+1", "")
                .replace("[()\\-+.*,# ]".toRegex(), "")
            // toLongOrNull rejects anything with letters left after stripping, and the length
            // check then demands exactly 10 digits. For example "15551234567" keeps its leading 1
            // because it has no "+", so it is 11 long and fails.
            isPhoneInFormat = phoneFiltered.toLongOrNull()?.let {
                phoneFiltered.length == 10
            } ?: false
            // The email test uses the raw text, not the stripped form, so separators such as "+"
            // or "." stay in the address.
            val emailInput = phoneInput
            isEmailInFormat = Patterns.EMAIL_ADDRESS.matcher(emailInput).matches()

            // Worked case: "+1 (555) 123-4567" loses "+1", then the regex removes spaces,
            // parentheses and the dash, leaving "5551234567"; getUUID then receives "+15551234567"
            // and an empty email.
            presenter
                .getUUID(
                    if (isPhoneInFormat) "+1$phoneFiltered" else "",
                    if (isEmailInFormat) emailInput else ""
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap {
                    // If getUUID emits more than once, uuid keeps the last value and each emission
                    // starts its own checkUserExists call.
                    uuid = it

                    presenter
                        .checkUserExists(it)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                }.subscribe(object : Observer<Boolean> {
                    private var disposable: Disposable? = null

                    // Registering with gcDisposable lets onDestroyView cancel the whole lookup
                    // chain, so no handler below runs against a released view.
                    override fun onSubscribe(d: Disposable) {
                        disposable = d
                        gcDisposable.add(d)
                    }

                    // The last emitted value wins. If checkUserExists completes without emitting,
                    // userExists stays false and onComplete shows the user-not-found dialog.
                    override fun onNext(t: Boolean) {
                        userExists = t
                        Log.d(reportName, "userExists: $userExists")
                    }

                    // Every error path re-enables the send button first. Only IO errors, the exact
                    // "User not found" message and unmatched errors show a dialog; a
                    // NullPointerException is only logged.
                    override fun onError(error: Throwable) {
                        b.isEnabled = true
                        if (error.isIOException()) {
                            showNetworkError()
                        } else if (error.isNullPointerException()) {
                            RFLog.d(reportName, "checkUserExists - isNullPointerException")
                        } else if(error.message.equals("User not found")) {
                            RFLog.d(reportName, "checkUserExists - User not found")
                            // Building the dialog needs the fragment to still be attached to an
                            // activity, because activity!! is dereferenced.
                            RxDialog
                                .Builder(activity!!)
                                .setTitle(LANG.getText("forgot_password_user_doesnt_exist"))
                                .setPositiveButton(LANG.getText("forgot_password_user_doesnt_exist_positive")) { dlg, _ ->
                                    dlg.dismiss()
                                }
                                .create()
                                .show()
                        } else {
                            RFLog.d(reportName, "checkUserExists - else")
                            showNetworkError()
                        }
                    }

                    override fun onComplete() {
                        // The default is kept only if the status call completes without emitting.
                        // It is neither of the handled statuses, so that case is logged and the
                        // button is re-enabled.
                        var userStatus = "UNCONFIRMED"
                        if (userExists) {
                            // uuid comes from the getUUID step of this same tap, and "production"
                            // is passed unchanged as the second argument.
                            presenter
                                .checkCognitoUserStatus(uuid, "production")
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(object : Observer<String> {
                                    private var disposable: Disposable? = null

                                    override fun onSubscribe(d: Disposable) {
                                        disposable = d
                                        gcDisposable.add(d)
                                    }

                                    override fun onNext(t: String) {
                                        userStatus = t
                                    }

                                    // All failures of the status call re-enable the button, but
                                    // only an IO error shows the network dialog; every other error
                                    // is only logged.
                                    override fun onError(error: Throwable) {
                                        userStatus = "ERROR"
                                        b.isEnabled = true
                                        when {
                                            error.isIOException() -> {
                                                RFLog.d(
                                                    reportName,
                                                    "checkCognitoUserStatus - isIOException: ${error.message}"
                                                )
                                                showNetworkError()
                                            }
                                            error.isNullPointerException() -> {
                                                RFLog.d(
                                                    reportName,
                                                    "checkCognitoUserStatus - isNullPointerException: ${error.message}"
                                                )
                                            }
                                            else -> {
                                                RFLog.d(
                                                    reportName,
                                                    "checkCognitoUserStatus - error else"
                                                )
                                            }
                                        }
                                    }

                                    override fun onComplete() {
                                        Log.d(reportName, "onComplete - checkCognitoUserStatus: $userStatus")
                                        // The button stays disabled only for "CONFIRMED", because
                                        // the countdown below owns it from then on. Every other
                                        // status, including FORCE_CHANGE_PASSWORD, re-enables it
                                        // immediately.
                                        b.isEnabled = userStatus != "CONFIRMED"
                                        // For this status no code is requested; the user only sees
                                        // an explanatory dialog.
                                        if(userStatus == "FORCE_CHANGE_PASSWORD") {
                                            RxDialog
                                                .Builder(activity!!)
                                                .setTitle(LANG.getText("forgot_password_force_change_password_error"))
                                                .setMessage(LANG.getText("forgot_password_force_change_password_error_desc"))
                                                .setPositiveButton(LANG.getText("frag_main_list_audit_end_modal_positive")) { dlg, _ ->
                                                    dlg.dismiss()
                                                }
                                                .create()
                                                .show()
                                        } else if(userStatus == "CONFIRMED") {
                                            // Counts down 60 seconds once the code has been sent, -1 signals a failed send
                                            val disposable =
                                                presenter
                                                    .onSendMFACode(uuid)
                                                    .subscribeOn(Schedulers.io())
                                                    .observeOn(Schedulers.io())
                                                    .flatMap { o ->
                                                        if (o)
                                                            // This emits ticks 0 through 59, the first at once
                                                            // and then one per second. take(60) completes right
                                                            // after the tick for 59, which sends control to the
                                                            // completion handler.
                                                            Observable
                                                                .interval(0, 1, TimeUnit.SECONDS, Schedulers.io())
                                                                .take(60)
                                                        else
                                                            Observable.just(-1L)
                                                    }
                                                    .observeOn(AndroidSchedulers.mainThread())
                                                    .subscribe(
                                                        { l ->
                                                            val string = when {
                                                                // The -1 sentinel hides the code area and shows the
                                                                // resend text. Observable.just completes right after
                                                                // it, so the completion handler then re-enables the
                                                                // button.
                                                                l != null && l == -1L -> {
                                                                    binding?.fragResetContainerBottom?.visibility =
                                                                        View.GONE
                                                                    LANG.getText("frag_reset_code_resend")
                                                                }
                                                                else -> {
                                                                    // The first real tick reveals the code and password
                                                                    // area and the submit button, and hides the
                                                                    // description. Later ticks repeat the visibility
                                                                    // writes harmlessly.
                                                                    if (binding?.fragResetContainerBottom?.visibility != View.VISIBLE)
                                                                        binding?.fragResetContainerBottom?.visibility =
                                                                            View.VISIBLE
                                                                    binding?.fragResetSubmit?.visibility =
                                                                        View.VISIBLE
                                                                    binding!!.fragResetPasswordTvDescription.visibility =
                                                                        View.INVISIBLE
                                                                    // The label counts down as 60 - l. For example tick
                                                                    // 0 shows "(60)" and tick 59 shows "(1)", just
                                                                    // before completion swaps in the resend text.
                                                                    String.format(
                                                                        "%s (%d)",
                                                                        LANG.getText("frag_reset_code_sent"),
                                                                        60 - l
                                                                    )
                                                                }
                                                            }

                                                            b.text = string
                                                        },
                                                        { e ->
                                                            binding?.fragResetContainerBottom?.visibility = View.GONE
                                                            binding?.fragResetSubmit?.visibility = View.GONE
                                                            b.isEnabled = true
                                                            b.text = LANG.getText("frag_reset_code_resend")
                                                        },
                                                        {
                                                            // binding is nulled in onDestroyView. If the countdown
                                                            // completes after that, the button is left as it is.
                                                            if (binding?.fragResetContainerBottom == null)
                                                                return@subscribe
                                                            b.isEnabled = true
                                                            b.text = LANG.getText("frag_reset_code_resend")
                                                        }
                                                    )
                                            // Adding the countdown to gcDisposable stops it when
                                            // the view is destroyed, so it never writes to a stale
                                            // button.
                                            gcDisposable.add(disposable)
                                        } else {
                                            // Any other status reaches here with the button
                                            // already re-enabled above; it is only logged.
                                            RFLog.d(reportName, "userStatus: $userStatus")
                                        }

                                    }
                                })
                        } else {
                            // The user was not found, or the existence check completed without
                            // emitting true. The button is re-enabled so the user can edit the
                            // input and retry.
                            b.isEnabled = true
                            RxDialog
                                .Builder(activity!!)
                                .setTitle(com.lantetix.core.utils.RFConstant.LANG.getText("forgot_password_user_doesnt_exist"))
                                .setPositiveButton(com.lantetix.core.utils.RFConstant.LANG.getText("frag_main_list_audit_end_modal_positive")) { dlg, _ ->
                                    dlg.dismiss()
                                }
                                .create()
                                .show()
                        }
                    }
                })
        }

        // The separate label is hidden, and the prompt is shown as the hint inside the input box.
        binding!!.fragResetUserId.cellLabelTextEditableLabel.visibility = View.GONE
        binding!!.fragResetUserId.cellLabelTextEditableValue.hint =
            LANG.getText("frag_reset_user_id_label")
        binding!!.fragResetUserId.cellLabelTextEditableValue.editText?.addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                // onPhoneInput returns a three-state result. null gives a neutral box and disables
                // send, true gives a green accent and enables send, and false gives the accent
                // colour and disables send. Because this runs on every keystroke, typing can
                // re-enable send while a request is still running.
                val inFormat = presenter.onPhoneInput(s.toString())

                if (inFormat == null) {
                    binding?.fragResetUserId?.cellLabelTextEditableValue?.wrapBoxColor(
                        resPack.colorDivider.secondary
                    )
                    binding?.fragResetSendCode?.isEnabled = false
                } else if (inFormat) {
                    binding?.fragResetUserId?.cellLabelTextEditableValue?.wrapBoxColor(
                        resPack.colorDivider.secondary,
                        resPack.colorGreenText.primary
                    )
                    binding?.fragResetSendCode?.isEnabled = true
                } else if (inFormat == false) {
                    binding?.fragResetUserId?.cellLabelTextEditableValue?.wrapBoxColor(resPack.colorAccent.primary)
                    binding?.fragResetSendCode?.isEnabled = false
                }
            }
        })

        binding!!.fragResetCode.cellLabelTextEditableLabel.visibility = View.GONE
        binding!!.fragResetCode.cellLabelTextEditableValue.hint =
            LANG.getText("frag_reset_code_label")
        // A numeric keyboard is used for the verification code.
        binding!!.fragResetCode.cellLabelTextEditableValue.editText?.inputType = InputType.TYPE_CLASS_NUMBER
        binding!!.fragResetCode.cellLabelTextEditableValue.editText?.addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The whole current text is forwarded on every change; the fragment keeps no copy
                // of the code itself.
                presenter.onCodeInput(s.toString())
            }
        })

        binding!!.fragResetPassword.cellLabelTextEditableLabel.visibility = View.GONE
        binding!!.fragResetPassword.cellLabelTextEditableValue.hint =
            LANG.getText("frag_reset_password_label")
        binding!!.fragResetPassword.cellLabelTextEditableValue.endIconMode =
            TextInputLayout.END_ICON_PASSWORD_TOGGLE
        // The flags are distinct bits, so adding them gives the same value as combining them with
        // or.
        binding!!.fragResetPassword.cellLabelTextEditableValue.editText?.inputType =
            InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_VARIATION_PASSWORD + InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
        binding!!.fragResetPassword.cellLabelTextEditableValue.editText?.addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The presenter replies through passwordInFormat, which recolours this box and
                // shows the password hint.
                presenter.onPasswordInput(s.toString())
            }
        })
        binding!!.fragResetPasswordHint.text = LANG.getText("frag_reset_password_err")

        binding!!.fragResetPasswordConfirm.cellLabelTextEditableLabel.visibility = View.GONE
        binding!!.fragResetPasswordConfirm.cellLabelTextEditableValue.hint =
            LANG.getText("frag_reset_password_confirm_label")
        binding!!.fragResetPasswordConfirm.cellLabelTextEditableValue.endIconMode =
            TextInputLayout.END_ICON_PASSWORD_TOGGLE
        binding!!.fragResetPasswordConfirm.cellLabelTextEditableValue.editText?.inputType =
            InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_VARIATION_PASSWORD + InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
        binding!!.fragResetPasswordConfirm.cellLabelTextEditableValue.editText?.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun afterTextChanged(s: Editable?) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // The presenter replies through passwordMatch, which recolours the
                    // confirmation box and toggles its hint.
                    presenter.onPasswordConfirm(s.toString())
                }
            })
        binding!!.fragResetPasswordConfirmHint.text =
            LANG.getText("frag_reset_password_confirm_hint")

        binding!!.fragResetSubmit.text = LANG.getText("frag_reset_submit")
        binding!!.fragResetSubmit.background = resPack.drawableBtn.primary
        binding!!.fragResetSubmit.setOnClickListener {
            // No field values are passed here; the presenter relies on what the watchers have
            // already forwarded.
            presenter.onSubmit()
        }
    }


    override fun onResume() {
        super.onResume()
        // The first resume fills in a preset phone and, with requestCode true, taps send. The
        // phone is then dropped, so a later resume keeps the input and sends no new code.
        phone?.let {
            // setText fires the phone watcher, so the box colour and the send button state reflect
            // the preset before any click.
            binding
                ?.fragResetUserId
                ?.cellLabelTextEditableValue
                ?.editText
                ?.setText(it)

            if (requestCode) {
                // performClick runs the send listener above, which reads the text that was just
                // set.
                binding?.fragResetSendCode?.performClick()
            }
        }
        phone = null
    }

    /**
     * Shows the wifi-specific or the generic network error. This falls back to the generic text
     * when the fragment is no longer attached to a context.
     */
    private fun showNetworkError() {
        // If the fragment has no context, the wifi check is skipped and the generic network texts
        // are used.
        val wifiConnected = context?.let { ctx -> RFNetworkHolder(ctx).isWifiConnected } ?: false
        RxDialog
            .Builder(activity!!)
            .setTitle(LANG.getText(if (wifiConnected) "general_error_wifi_title" else "general_error_network_title"))
            .setMessage(LANG.getText(if (wifiConnected) "general_error_wifi_desc" else "general_error_network_desc"))
            .create()
            .show()
    }

    /**
     * gcDisposable is cleared first, so no callback reaches the views once binding is released.
     */
    override fun onDestroyView() {
        gcDisposable.clear()
        super.onDestroyView()
        binding = null
    }

    override fun onDestroy() {
        // This nulls binding again so that no view reference outlives the fragment, even when no
        // view was created.
        binding = null
        super.onDestroy()
    }

    override fun onThemeChange(resPack: ResPackage, inDayTime: Boolean) {
        // Storing the new pack means later watcher and password callbacks colour the boxes with
        // the new palette. Boxes that are already wrapped keep their colours until their next
        // callback.
        this.resPack = resPack
        view?.setBackgroundColor(resPack.colorBackground.primary)

        binding?.fragResetTopbar?.cellTopbarTitle?.setTextColor(resPack.colorText.primary)
        binding?.fragResetTopbar?.cellTopbarBtnLeft?.setColorFilter(resPack.colorBrand.primary)
        binding?.fragResetTopbar?.root?.setBackgroundColor(resPack.colorBackground.primary)
        // The title and description lines use !!, so this method needs a live view. The other
        // lines use ?. and are skipped when there is none.
        binding!!.fragResetPasswordTvTitle.setTextColor(resPack.colorText.primary)
        binding!!.fragResetPasswordTvDescription.setTextColor(resPack.colorText.primary)
        binding
            ?.fragResetUserId
            ?.cellLabelTextEditableValue
            ?.setHintTextColor(ColorStateList.valueOf(resPack.colorText.secondary))
        binding
            ?.fragResetUserId
            ?.cellLabelTextEditableValue
            ?.editText
            ?.setTextColor(resPack.colorText.primary)
        binding?.fragResetSendCode?.setTextColor(resPack.colorBtnText.secondary)
        binding?.fragResetSendCode?.background = resPack.drawableBtn.secondary
        binding
            ?.fragResetCode
            ?.cellLabelTextEditableValue
            ?.setHintTextColor(ColorStateList.valueOf(resPack.colorText.secondary))
        binding
            ?.fragResetCode
            ?.cellLabelTextEditableValue
            ?.editText
            ?.setTextColor(resPack.colorText.primary)
        binding
            ?.fragResetPassword
            ?.cellLabelTextEditableValue
            ?.setHintTextColor(ColorStateList.valueOf(resPack.colorText.secondary))
        binding
            ?.fragResetPassword
            ?.cellLabelTextEditableValue
            ?.editText
            ?.setTextColor(resPack.colorText.primary)
        binding?.fragResetPasswordHint?.setTextColor(resPack.colorText.primary)
        binding
            ?.fragResetPasswordConfirm
            ?.cellLabelTextEditableValue
            ?.setHintTextColor(ColorStateList.valueOf(resPack.colorText.secondary))
        binding
            ?.fragResetPasswordConfirm
            ?.cellLabelTextEditableValue
            ?.editText
            ?.setTextColor(resPack.colorText.primary)
        binding?.fragResetPasswordConfirmHint?.setTextColor(resPack.colorAccent.primary)
        binding?.fragResetSubmit?.setTextColor(resPack.colorBtnText.primary)
    }

    /**
     * Maps the presenter's three-state result to the password box. null gives a neutral border,
     * true gives the secondary and primary background pair, and false gives the accent colour. The
     * hint is shown in all three cases.
     */
    override fun passwordInFormat(isInFormat: Boolean?) {
        if (isInFormat == null) {
            binding
                ?.fragResetPassword
                ?.cellLabelTextEditableValue
                ?.wrapBoxColor(resPack.colorBackground.secondary)
            binding?.fragResetPasswordHint?.visibility = View.VISIBLE
        } else if (isInFormat) {
            binding
                ?.fragResetPassword
                ?.cellLabelTextEditableValue
                ?.wrapBoxColor(
                    resPack.colorBackground.secondary,
                    resPack.colorBackground.primary
                )
            binding?.fragResetPasswordHint?.visibility = View.VISIBLE
        } else if (isInFormat == false) {
            binding
                ?.fragResetPassword
                ?.cellLabelTextEditableValue
                ?.wrapBoxColor(resPack.colorAccent.primary)
            binding?.fragResetPasswordHint?.visibility = View.VISIBLE
        }
    }

    /**
     * Applies the same three-way colouring to the confirmation box. Here the hint is shown only on
     * a mismatch and hidden for null or a match.
     */
    override fun passwordMatch(isMatch: Boolean?) {
        if (isMatch == null) {
            binding
                ?.fragResetPasswordConfirm
                ?.cellLabelTextEditableValue
                ?.wrapBoxColor(resPack.colorBackground.secondary)
            binding?.fragResetPasswordConfirmHint?.visibility = View.GONE
        } else if (isMatch) {
            binding
                ?.fragResetPasswordConfirm
                ?.cellLabelTextEditableValue
                ?.wrapBoxColor(
                    resPack.colorBackground.secondary,
                    resPack.colorBackground.primary
                )
            binding?.fragResetPasswordConfirmHint?.visibility = View.GONE
        } else if (!isMatch) {
            binding
                ?.fragResetPasswordConfirm
                ?.cellLabelTextEditableValue
                ?.wrapBoxColor(resPack.colorAccent.primary)
            binding?.fragResetPasswordConfirmHint?.visibility = View.VISIBLE
        }
    }
}
