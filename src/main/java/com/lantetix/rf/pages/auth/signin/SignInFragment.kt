/*
 * Runs the sign-in screen: it inflates a view binding, fills labels from RFConstant.LANG, and
 * passes typing, keyboard actions and button taps to a SignInPresenter created in onAttach. Each
 * change in the user ID or password field goes to the presenter, and its returned value picks the
 * outline color applied with wrapBoxColor. The constructor mode chooses between the normal layout
 * with a register button and a reset-password layout with an extra hint. onThemeChange repaints
 * text, backgrounds and the sign-in button's state-list background from a ResPackage. The binding
 * exists only between onCreateView and onDestroyView, so code that can run outside that window
 * uses binding?.
 */
package com.lantetix.rf.pages.auth.signin

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.lantetix.core.utils.RxOnClick
import com.lantetix.rf.R
import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.apis.abstracts.RFFragment
import com.lantetix.rf.databinding.FragmentSigninBinding
import com.lantetix.rf.entities.internal.ResPackage
import com.lantetix.rf.services.providers.RFPreferenceProvider
import com.lantetix.rf.services.providers.RFRegionProvider
import com.lantetix.rf.utils.RFConstant
import com.lantetix.rf.utils.wrapBoxColor

/**
 * A mode of 2 gives the reset-password layout; any other value, including the default 1, gives the
 * register option.
 */
class SignInFragment(
    private val mode: Int = 1
) : RFFragment(),
    SignInContract.ViewCtrl {

    override val reportName = "SignInFragment"

    /**
     * Set in onCreateView and nulled in onDestroyView, so the binding!! calls are only correct
     * while the view exists.
     */
    private var binding: FragmentSigninBinding? = null

    /**
     * Assigned in onAttach; any use before the fragment is attached throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var presenter: SignInContract.Presenter

    /**
     * Written in onViewCreated and read by onUserIdInput and onPasswordInput to color the field
     * outlines.
     */
    private var boxColorDefault = 0
    private var boxColorValid = 0
    private var boxColorInvalid = 0

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host context must be an RFActivity, otherwise this cast throws ClassCastException.
        presenter = SignInPresenter(context as RFActivity, this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentSigninBinding.inflate(inflater, container, false)
        // The binding was assigned on the line above, so the !! cannot fail here.
        return binding!!.root
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        val resPack = RFRegionProvider.getResPack(requireContext())

        // The first-open flag is saved only when the fragment has an activity.
        getActivity()?.let {
            RFPreferenceProvider.saveFirstOpen(it)
        }

        // All three box colors get the same value, so the outline looks the same whether input is
        // empty, accepted or rejected.
        boxColorDefault = -3355444
        boxColorValid = -3355444
        boxColorInvalid = -3355444

        binding!!.fragSigninLogo.setImageURI(presenter.getSplashUri())
        binding!!.fragSigninTitle.text = RFConstant.LANG.getText("frag_sign_in_title")

        // User ID
        binding!!.fragSigninUserid.hint = RFConstant.LANG.getText("frag_sign_in_user_id_hint")
        binding!!.fragSigninUserid.wrapBoxColor(boxColorDefault)
        val edtUserId = binding!!.fragSigninUserid.editText!!
        // Only onTextChanged does work; it hands each change to onUserIdInput.
        edtUserId.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence?,
                i: Int,
                i1: Int,
                i2: Int
            ) {}

            override fun onTextChanged(
                charSequence: CharSequence?,
                i: Int,
                i1: Int,
                i2: Int
            ) {
                onUserIdInput(
                    charSequence,
                    i,
                    i1,
                    i2
                ) // Interface with presenter
            }

            override fun afterTextChanged(editable: Editable?) {}
        })
        // Next, Enter or Tab moves focus to the password field, and returning true consumes the
        // event so the keyboard does no default action.
        edtUserId.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
            if (((actionId == EditorInfo.IME_ACTION_NEXT) || (event?.keyCode == KeyEvent.KEYCODE_ENTER) || (event?.keyCode == KeyEvent.KEYCODE_TAB))) {
                binding?.fragSigninPassword?.editText?.requestFocus()
                true
            } else false
        })

        binding!!.fragSigninUseridDesc.text = RFConstant.LANG.getText("frag_sign_in_user_id_desc")

        // Password
        binding!!.fragSigninPassword.hint = RFConstant.LANG.getText("frag_sign_up_field_password_label")
        binding!!.fragSigninPassword.wrapBoxColor(boxColorDefault)
        val edtPassword = binding!!.fragSigninPassword.editText!!
        edtPassword.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence?,
                i: Int,
                i1: Int,
                i2: Int
            ) {}

            override fun onTextChanged(
                charSequence: CharSequence?,
                i: Int,
                i1: Int,
                i2: Int
            ) {
                onPasswordInput(
                    charSequence,
                    i,
                    i1,
                    i2
                ) // Interface with presenter
            }

            override fun afterTextChanged(editable: Editable?) {}
        })
        // Done or Enter calls performClick on the sign-in button, which runs the same listener as
        // a tap, so keyboard and tap submission share one path.
        edtPassword.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
            if ((actionId == EditorInfo.IME_ACTION_DONE) || event?.keyCode == KeyEvent.KEYCODE_ENTER) {
                binding?.fragSigninSignInBtn?.performClick()
                true
            } else {
                false
            }
        })

        // In reset mode the register button is hidden and the new-password hint shown; otherwise
        // the register button follows presenter.isRegistrationAllowed and the hint is hidden.
        if (mode == 2) { // Reset password
            binding!!.fragSigninPasswordDesc.text = RFConstant.LANG.getText("login_with_new_password_desc")
            binding?.fragSigninPasswordDesc?.setTextColor(resPack.colorText.primary)
            binding!!.fragSigninPasswordDesc.visibility = View.VISIBLE
            binding!!.fragSigninRegisterBtn.visibility = View.GONE
        } else {
            // Register
            binding!!.fragSigninRegisterBtn.visibility =
                if (presenter.isRegistrationAllowed()) View.VISIBLE else View.GONE
            binding!!.fragSigninRegisterBtn.text = RFConstant.LANG.getText("frag_sign_in_register_btn")
            // textColor belongs to this listener: performOnClick saves the current color before
            // switching to the brand color, and performOnComplete puts it back.
            binding!!.fragSigninRegisterBtn.setOnClickListener(object : RxOnClick() {
                var textColor = 0

                override fun performOnClick(v: View) {
                    v as AppCompatTextView
                    textColor = v.currentTextColor
                    v.setTextColor(resHolder.colorBrand.primary)
                    presenter.toSignUp()
                }

                override fun performOnComplete(v: View) {
                    v as AppCompatTextView
                    v.setTextColor(textColor)
                }
            })
            binding!!.fragSigninPasswordDesc.visibility = View.GONE
        }

        // Reset button
        binding!!.fragSigninResetBtn.text = RFConstant.LANG.getText("frag_sign_in_reset_btn")
        binding!!.fragSigninResetBtn.setOnClickListener(object : RxOnClick() {
            var textColor = 0

            override fun performOnClick(v: View) {
                v as AppCompatTextView
                textColor = v.currentTextColor
                v.setTextColor(resHolder.colorBrand.primary)
                // Interface with presenter
                val userId: String? = binding?.fragSigninUserid?.editText?.text?.toString()
                presenter.toResetPassword(userId)

            }

            override fun performOnComplete(v: View) {
                v as AppCompatTextView
                v.setTextColor(textColor)
            }
        })

        binding!!.tvNote.text = RFConstant.LANG.getText("no_registration_allowed_title")
        var desc = SpannableStringBuilder(RFConstant.LANG.getText("no_registration_allowed_desc_1"))
        var find = "invite-only pilot"
        // If the phrase is not in the localized text, getSubstringIndexes returns (0, 0) and the
        // bold span covers nothing.
        var (start, end) = getSubstringIndexes(desc.toString(), find)
        desc.setSpan(StyleSpan(android.graphics.Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        binding!!.tvDesc1.setText(desc);

        desc = SpannableStringBuilder(RFConstant.LANG.getText("no_registration_allowed_desc_2"))
        find = "here"
        var (start1, end1) = getSubstringIndexes(desc.toString(), find)
        desc.setSpan(StyleSpan(android.graphics.Typeface.BOLD), start1, end1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // The word "here" gets both a bold and a green span over the same range.
        desc.setSpan(ForegroundColorSpan(resources.getColor(R.color.green)), start1, end1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        binding!!.tvDesc2.setText(desc);
        // The listener is on the whole tvDesc2 view, so a tap anywhere on the text opens the pilot
        // website, not just on the highlighted word.
        binding!!.tvDesc2.setOnClickListener(object: RxOnClick() {
            override fun performOnClick(v: View) {
                presenter.viewPilotWebsite()
            }
        })


        // Sign in button
        binding!!.fragSigninSignInBtn.text = RFConstant.LANG.getText("frag_sign_in_sign_in_btn")
        // This starting background is replaced in onThemeChange by the state-list drawable from
        // initSignInBackground.
        binding!!.fragSigninSignInBtn.background = resHolder.drawableBtn.primary
        binding!!.fragSigninSignInBtn.setOnClickListener(object : RxOnClick() {
            override fun performOnClick(v: View) {
                presenter.onSignInClick(true) // Interface with presenter
            }
        })

        // The note panel follows APP_CONFIG.allowRegistration, while the register button above
        // follows presenter.isRegistrationAllowed.
        if (com.lantetix.core.utils.RFConstant.APP_CONFIG.allowRegistration) {
            binding!!.rlNote.visibility = View.GONE
        } else {
            binding!!.rlNote.visibility = View.VISIBLE
        }
    }

    override fun onDestroyView() {
        // The presenter is told before super and before the binding is cleared, so it still sees
        // the views while it shuts down.
        presenter.onDestroy()
        super.onDestroyView()
        binding = null
    }

    override fun onDestroy() {
        // binding is cleared in onDestroyView and again here, so the binding?. calls elsewhere
        // can run after the view is gone.
        binding = null
        super.onDestroy()
    }

    override fun onThemeChange(
        resPack: ResPackage,
        inDayTime: Boolean
    ) {
        // Every call here uses safe calls, so a theme change with no view does nothing.
        getView()?.setBackgroundColor(resPack.colorBackground.primary)
        binding?.fragSigninLogo?.setImageURI(presenter.getSplashUri())
        binding?.fragSigninTitle?.setTextColor(resPack.colorText.primary)
        binding?.fragSigninUserid?.editText?.setTextColor(resPack.colorText.primary)

        binding?.fragSigninUserid?.setPrefixTextColor(ColorStateList.valueOf(resPack.colorText.primary)
        )
        binding?.fragSigninPassword?.editText?.setTextColor(resPack.colorText.primary)
        binding?.fragSigninRegisterBtn?.setTextColor(resPack.colorGreenText.primary)
        binding?.fragSigninResetBtn?.setTextColor(resPack.colorGreenText.primary)
        binding?.fragSigninSignInBtn?.setTextColor(resPack.colorButtonText.primary)
        binding?.fragSigninSignInBtn?.let {
            // A new drawable is built on each theme change, picking up the current brand colors.
            it.background = initSignInBackground(requireContext())
        }

        binding?.fragSigninPasswordDesc?.setTextColor(resPack.colorText.primary)

        binding?.rlNote?.setBackgroundColor(resPack.colorBackground.secondary)
        binding?.tvNote?.setTextColor(resPack.colorText.secondary)
        binding?.tvDesc1?.setTextColor(resPack.colorText.secondary)
        binding?.tvDesc2?.setTextColor(resPack.colorText.secondary)

        binding?.fragSigninUserid?.setDefaultHintTextColor(ColorStateList.valueOf(resPack.colorTextInsideTextBox.secondary))
        binding?.fragSigninPassword?.setDefaultHintTextColor(ColorStateList.valueOf(resPack.colorTextInsideTextBox.secondary))
    }

    @Synchronized
    private fun initSignInBackground(context: Context): Drawable {
        // Falls back to 20f when there is no activity to read the dimension from.
        val radius = getActivity()?.resources?.getDimension(R.dimen.main_action_corner) ?: 20f

        val resPack = RFRegionProvider.getResPack(requireContext())

        // Normal
        val normal = (
                ContextCompat.getDrawable(
                    context,
                    R.drawable.btn_border
                )?.mutate() as? GradientDrawable
                ).apply {
                // mutate() gives each copy of btn_border its own state, so changing stroke,
                // corners and color here does not affect other drawables from that resource; if
                // the resource is not a GradientDrawable the cast gives null and these calls do
                // nothing.
                this?.setStroke(0, 0)
                // Eight values are an x and y radius for each of the four corners, so every corner
                // gets the same rounding.
                this?.cornerRadii = floatArrayOf(
                    radius,
                    radius,
                    radius,
                    radius,
                    radius,
                    radius,
                    radius,
                    radius
                )
                this?.setColor(resPack.colorBrand.primary)
            }

        // Press
        val dark = (
                ContextCompat.getDrawable(
                    context,
                    R.drawable.btn_border
                )?.mutate() as? GradientDrawable
                ).apply {
                this?.setStroke(0, 0)
                this?.cornerRadii = floatArrayOf(
                    radius,
                    radius,
                    radius,
                    radius,
                    radius,
                    radius,
                    radius,
                    radius
                )
                // The pressed copy uses the secondary brand color so a press is visible against
                // the normal state.
                this?.setColor(resPack.colorBrand.secondary)
            }

        val disable = (
                ContextCompat.getDrawable(
                    context,
                    R.drawable.btn_border
                )?.mutate() as? GradientDrawable
                ).apply {
                this?.setStroke(0, 0)
                this?.cornerRadii = floatArrayOf(
                    radius,
                    radius,
                    radius,
                    radius,
                    radius,
                    radius,
                    radius,
                    radius
                )
                // The disabled copy ignores the theme and is always gray.
                this?.setColor(Color.GRAY)
            }



        // StateListDrawable uses the first entry whose states match, so enabled-and-pressed must
        // come before enabled alone or presses would show the normal drawable.
        return StateListDrawable().apply {
            addState(
                intArrayOf(
                    android.R.attr.state_enabled,
                    android.R.attr.state_pressed
                ), dark
            )
            addState(intArrayOf(android.R.attr.state_enabled), normal)
            // A negative attribute means the state is absent, so this entry matches a disabled
            // button.
            addState(intArrayOf(-android.R.attr.state_enabled), disable)
        }
    }

    /**
     * A non-blank value goes to presenter.onPhoneInput and a non-empty result marks the field
     * invalid; an empty result gives the default and valid colors. Blank or null input resets to
     * the default color and is still sent to the presenter.
     */
    private fun onUserIdInput(
        charSequence: CharSequence?,
        i: Int,
        i1: Int,
        i2: Int
    ) {
        if (!charSequence.isNullOrBlank()) {
            // The presenter is called once here to choose the color, and then again in each
            // branch.
            if (presenter.onPhoneInput(charSequence.toString()).isNotEmpty()) {
                binding?.fragSigninUserid?.let {
                    it.wrapBoxColor(boxColorInvalid)
                }
                presenter.onPhoneInput(charSequence.toString())
            } else {
                binding?.fragSigninUserid?.let {
                    it.wrapBoxColor(boxColorDefault, boxColorValid)
                }
                presenter.onPhoneInput(charSequence.toString())
            }
        } else {
            binding?.fragSigninUserid?.let {
                it.wrapBoxColor(boxColorDefault)
            }
            presenter.onPhoneInput(charSequence.toString())
        }
    }

    /**
     * Same color rules as onUserIdInput, using presenter.onPasswordInput: a non-empty result marks
     * the password invalid.
     */
    private fun onPasswordInput(
        s: CharSequence?,
        i: Int,
        i1: Int,
        i2: Int
    ) {
        if (!s.isNullOrBlank()) {
            if (presenter.onPasswordInput(s.toString()).isNotEmpty()) {
                binding?.fragSigninPassword?.let {
                    it.wrapBoxColor(boxColorInvalid)
                }
            } else {
                binding?.fragSigninPassword?.let {
                    it.wrapBoxColor(boxColorDefault, boxColorValid)
                }
                presenter.onPasswordInput(s.toString())
            }
        } else {
            binding?.fragSigninPassword?.let {
                it.wrapBoxColor(boxColorDefault)
            }
            presenter.onPasswordInput(s.toString())
        }
    }

    /**
     * Returns the start and end of the first exact, case-sensitive match; for "Learn more here"
     * and "here", indexOf gives 11, so the result is (11, 15) with the end exclusive, the form
     * setSpan expects.
     */
    private fun getSubstringIndexes(str: String, sub: String): Pair<Int, Int> {
        val index = str.indexOf(sub)
        if (index != -1) {
            return Pair(index, index + sub.length)
        }
        return Pair(0, 0)  // return an empty range if the substring was not found
    }


}
