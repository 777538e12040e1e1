/*
 * The sign-up page, which hands all validation, navigation and picture taking to a presenter
 * created in onAttach. onViewCreated sets texts from RFConstant.LANG and colors from the region's
 * resource pack, then sets up each input cell through initField so that every edit reaches a
 * presenter callback. The presenter answers through the ViewCtrl setters. Those setters recolor
 * field boxes, toggle mismatch lines, switch between the basic-details step and the password step,
 * and show the new picture. The binding exists only between onCreateView and onDestroyView, and
 * every setter reaches it through safe calls, so late presenter calls change nothing.
 */
package com.lantetix.rf.pages.auth.signup

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.textfield.TextInputLayout
import com.lantetix.rf.R
import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.apis.abstracts.RFFragment
import com.lantetix.rf.databinding.CellLabelTextEditableOutlinedBinding
import com.lantetix.rf.databinding.FragmentSignupBinding
import com.lantetix.rf.entities.internal.ResPackage
import com.lantetix.rf.services.providers.RFRegionProvider
import com.lantetix.rf.utils.RFConstant
import com.lantetix.rf.utils.wrapBoxColor

/**
 * The sign-up page, opened from the sign-in page. The first step takes the picture, name, email
 * and phone (each with a confirmation); the presenter shows the password step once the email is
 * known to be free, and the password step starts the sign-up.
 */
class SignUpFragment : RFFragment(), SignUpContract.ViewCtrl {
    /**
     * Set in onAttach. Any use before the fragment is attached throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var presenter: SignUpContract.Presenter
    /**
     * Null outside the view's lifetime. The setters below use safe calls, so presenter results
     * that arrive after the view is destroyed are dropped.
     */
    private var binding: FragmentSignupBinding? = null

    /**
     * These three box colors stay 0 until onViewCreated fills them from the resource pack and
     * Color.LTGRAY, and setFieldValid picks one of them for each state.
     */
    private var boxColorValid = 0
    private var boxColorInvalid = 0
    private var boxColorDefault = 0

    override val reportName: String = "SignUpFragment"

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must be an RFActivity; any other host makes this cast throw.
        presenter = SignUpPresenter(context as RFActivity, this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        binding = FragmentSignupBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The colors must be read before the initField calls below, because initField paints each
        // box with boxColorDefault.
        val resPack = RFRegionProvider.getResPack(requireContext())
        boxColorValid = resPack.colorBrand.primary
        boxColorInvalid = resPack.colorAccent.primary
        boxColorDefault = Color.LTGRAY

        binding!!.fragSignupTopbar.cellTopbarTitle.text = RFConstant.LANG.getText("frag_sign_up_title")
        binding!!.fragSignupTopbar.cellTopbarBtnLeft.setImageResource(R.drawable.ic_arrow_back_black)
        binding!!.fragSignupTopbar.cellTopbarBtnLeft.setOnClickListener {
            // The back button disables itself so that repeated taps cannot call pop more than
            // once.
            it.isEnabled = false
            presenter.pop()
        }

        binding!!.fragSignupTitle.text = RFConstant.LANG.getText("frag_sign_up_title")
        binding!!.fragSignupDescription.text = RFConstant.LANG.getText("frag_sign_up_update_fields_hint")

        // region Init Profile Picture
        binding!!.fragSignupImgHint.text = RFConstant.LANG.getText("frag_sign_up_camera_click")
        // The picture and its camera badge share one handler, so tapping either starts the same
        // capture.
        binding!!.fragSignupImg.setOnClickListener(::onProfileClick)
        binding!!.fragSignupImgCamera.borderWidth = 1.dp2px()
        binding!!.fragSignupImgCamera.setCircleBackgroundColorResource(R.color.grey_light)
        binding!!.fragSignupImgCamera.setColorFilter(resPack.colorAccent.primary)
        binding!!.fragSignupImgCamera.setOnClickListener(::onProfileClick)
        // endregion

        // region Init Basic Details
        initField(binding!!.fragSignupUsername, "frag_sign_up_field_name_label", InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PERSON_NAME) {
            presenter.onUsernameInput(it)
        }
        initField(binding!!.fragSignupEmail, "frag_sign_up_field_email_label", InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS) {
            presenter.onEmailInput(it)
        }
        initField(binding!!.fragSignupEmailConfirm, "frag_sign_up_field_email_confirm_label", InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS) {
            presenter.onEmailConfirm(it)
        }
        binding!!.fragSignupEmailConfirm.cellLabelTextEditableDesc.text = RFConstant.LANG.getText("frag_sign_up_field_email_confirm_err")
        binding!!.fragSignupEmailHint.text = RFConstant.LANG.getText("frag_sign_up_field_email_confirm_hint")

        initField(binding!!.fragSignupPhone, "frag_sign_up_field_phone_label", InputType.TYPE_CLASS_PHONE) {
            presenter.onPhoneInput(it)
        }
        initField(binding!!.fragSignupPhoneConfirm, "frag_sign_up_field_phone_confirm_label", InputType.TYPE_CLASS_PHONE) {
            presenter.onPhoneConfirm(it)
        }
        binding!!.fragSignupPhoneConfirm.cellLabelTextEditableDesc.text = RFConstant.LANG.getText("frag_sign_up_field_phone_confirm_err")
        binding!!.fragSignupPhoneHint.text = RFConstant.LANG.getText("frag_sign_up_field_phone_confirm_hint")
        // endregion

        // region Init T&C
        binding!!.fragSignupTntCheckHint.text = RFConstant.LANG.getText("frag_sign_up_tnt_agree_prefix")
        binding!!.fragSignupTntCheckUrl.text = RFConstant.LANG.getText("frag_sign_up_tnt_agree_tnt")
        binding!!.fragSignupTntCheckUrl.setTextColor(resPack.colorBrand.primary)
        binding!!.fragSignupTntCheckUrl.setOnClickListener { presenter.onTermsConditions() }
        // The next button follows the checkbox: no sign-up without agreeing to the terms.
        binding!!.fragSignupTntCheck.setOnCheckedChangeListener { _, isChecked ->
            binding?.fragSignupBtn?.isEnabled = isChecked
        }
        // endregion

        binding!!.fragSignupBtn.isEnabled = binding!!.fragSignupTntCheck.isChecked
        binding!!.fragSignupBtn.text = RFConstant.LANG.getText("frag_sign_up_next")
        binding!!.fragSignupBtn.background = resPack.drawableBtn.primary
        binding!!.fragSignupBtn.setOnClickListener { presenter.onSignUpClick() }

        // region Init Passwords
        initField(binding!!.fragSignupPassword, "frag_sign_up_field_password_label", InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD) {
            presenter.onPasswordInput(it)
        }
        // The eye toggle lets the user reveal the text in the password field.
        binding!!.fragSignupPassword.cellLabelTextEditableValue.endIconMode = TextInputLayout.END_ICON_PASSWORD_TOGGLE
        binding!!.fragSignupPassword.cellLabelTextEditableDesc.text = RFConstant.LANG.getText("info_password_conditions")
        // initField has just hidden this line. Making it visible again here keeps the password
        // conditions always on screen, and setPasswordValid passes false for showDescOnInvalid, so
        // it never hides them again.
        binding!!.fragSignupPassword.cellLabelTextEditableDesc.visibility = View.VISIBLE
        initField(binding!!.fragSignupPasswordConfirm, "frag_sign_up_field_password_confirm_label", InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD) {
            presenter.onPasswordConfirm(it)
        }
        binding!!.fragSignupPasswordConfirm.cellLabelTextEditableValue.endIconMode = TextInputLayout.END_ICON_PASSWORD_TOGGLE
        // setFieldValid shows this mismatch text only while setPasswordConfirmed reports false.
        binding!!.fragSignupPasswordConfirm.cellLabelTextEditableDesc.text = RFConstant.LANG.getText("frag_sign_up_field_password_confirm_err")

        binding!!.fragPasswordsNextBtn.text = RFConstant.LANG.getText("frag_sign_up_proceed")
        binding!!.fragPasswordsNextBtn.background = resPack.drawableBtn.primary
        binding!!.fragPasswordsNextBtn.setOnClickListener { presenter.onPasswordsNextClick() }
        // endregion

        // The password step shows only after the presenter has checked the basic details.
        setPasswordFieldsVisible(false)
    }

    /**
     * One editable cell: label, required placeholder, input type and a watcher passing every
     * change on. The error line under the field stays hidden until the presenter reports false.
     */
    private fun initField(
        cell: CellLabelTextEditableOutlinedBinding,
        labelKey: String,
        inputType: Int,
        onInput: (String?) -> Unit
    ) {
        // Every field shares the same required placeholder. Only the label key and the input type
        // differ between cells.
        cell.cellLabelTextEditableLabel.text = RFConstant.LANG.getText(labelKey)
        // The description line starts hidden. Confirmation cells show it again only when the
        // presenter reports a mismatch.
        cell.cellLabelTextEditableDesc.visibility = View.GONE
        cell.cellLabelTextEditableValue.wrapBoxColor(boxColorDefault)
        cell.cellLabelTextEditableValue.setPlaceholderText(RFConstant.LANG.getText("input_placeholder_required"))
        // If the layout has no EditText, both the input type and the watcher are skipped, and that
        // field never reaches the presenter.
        cell.cellLabelTextEditableValue.editText?.inputType = inputType
        cell.cellLabelTextEditableValue.editText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            // This fires on every change, including text set from code. The whole current text is
            // passed on each time, not just the changed part.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                onInput(s?.toString())
            }
        })
    }

    /**
     * Refreshes the hint color of all seven cells and the text color of both step buttons. Without
     * a view it does nothing.
     */
    override fun onThemeChange(resPack: ResPackage, inDayTime: Boolean) {
        binding?.let {
            listOf(it.fragSignupUsername, it.fragSignupEmail, it.fragSignupEmailConfirm, it.fragSignupPhone,
                it.fragSignupPhoneConfirm, it.fragSignupPassword, it.fragSignupPasswordConfirm).forEach { cell ->
                cell.cellLabelTextEditableValue.setDefaultHintTextColor(ColorStateList.valueOf(resPack.colorText.secondary))
            }
            it.fragSignupBtn.setTextColor(resPack.colorBtnText.primary)
            it.fragPasswordsNextBtn.setTextColor(resPack.colorBtnText.primary)
        }
    }

    override fun onDestroyView() {
        // The presenter is stopped before the binding is cleared. Anything it still sends
        // afterwards lands on a null binding and is ignored.
        presenter.onDestroy()
        super.onDestroyView()
        binding = null
    }

    override fun onDestroy() {
        // In the usual order the binding is already null from onDestroyView. This covers the
        // fragment being destroyed without that step.
        binding = null
        super.onDestroy()
    }

    /* >>>>>>>>>>>>>>>>>> View Controller Delegate <<<<<<<<<<<<<<<<<<<<<<<<*/

    override fun setPasswordFieldsVisible(visibility: Boolean) {
        // The two steps are exclusive. With true, the password layouts, both password cells and
        // the proceed button show, while the first step's proceed layout and sign-up button hide.
        // With false, the reverse happens.
        binding?.fragPasswordsNextLlc?.visibility = if (visibility) View.VISIBLE else View.GONE
        binding?.fragPasswordProceedLayout?.visibility = if (visibility) View.VISIBLE else View.GONE
        binding?.fragSignupPassword?.root?.visibility = if (visibility) View.VISIBLE else View.GONE
        binding?.fragSignupPasswordConfirm?.root?.visibility = if (visibility) View.VISIBLE else View.GONE
        binding?.fragPasswordsNextBtn?.visibility = if (visibility) View.VISIBLE else View.GONE
        binding?.fragSignupProceedLayout?.visibility = if (visibility) View.GONE else View.VISIBLE
        binding?.fragSignupBtn?.visibility = if (visibility) View.GONE else View.VISIBLE
    }

    /**
     * Base fields pass false, so only their box color changes. The three confirmation setters pass
     * true so that their mismatch lines also follow the result.
     */
    override fun setUsernameValid(isValid: Boolean?) = setFieldValid(binding?.fragSignupUsername, isValid, false)

    override fun setEmailValid(isValid: Boolean?) = setFieldValid(binding?.fragSignupEmail, isValid, false)

    override fun setEmailConfirmed(isValid: Boolean?) = setFieldValid(binding?.fragSignupEmailConfirm, isValid, true)

    override fun setPhoneNumberValid(isValid: Boolean?) = setFieldValid(binding?.fragSignupPhone, isValid, false)

    override fun setPhoneNumberConfirmed(isValid: Boolean?) = setFieldValid(binding?.fragSignupPhoneConfirm, isValid, true)

    override fun setPasswordValid(isValid: Boolean?) = setFieldValid(binding?.fragSignupPassword, isValid, false)

    override fun setPasswordConfirmed(isValid: Boolean?) = setFieldValid(binding?.fragSignupPasswordConfirm, isValid, true)

    /**
     * true means valid, false means invalid, and null means not yet judged (neutral gray box). For
     * a confirmation field the mismatch line shows only in the false case.
     */
    private fun setFieldValid(cell: CellLabelTextEditableOutlinedBinding?, isValid: Boolean?, showDescOnInvalid: Boolean) {
        // For example, setEmailConfirmed(false) paints the accent color and shows the mismatch
        // line. A later null turns the box LTGRAY and hides the line again.
        cell?.cellLabelTextEditableValue?.wrapBoxColor(
            when (isValid) {
                true -> boxColorValid
                false -> boxColorInvalid
                null -> boxColorDefault
            }
        )
        if (showDescOnInvalid) {
            cell?.cellLabelTextEditableDesc?.visibility = if (isValid == false) View.VISIBLE else View.GONE
        }
    }

    override fun setProfilePicture(profilePicture: Bitmap?) {
        // This re-enables the picture that onProfileClick disabled, removes its tint and hides the
        // capture hint. It happens even when the bitmap is null.
        binding?.fragSignupImg?.isEnabled = true
        binding?.fragSignupImg?.clearColorFilter()
        binding?.fragSignupImgHint?.visibility = View.GONE
        // The camera badge switches from the accent tint set in onViewCreated to resHolder's brand
        // color.
        binding?.fragSignupImgCamera?.setColorFilter(resHolder.colorBrand.primary)
        // A null bitmap leaves the previous image in place.
        profilePicture?.let {
            binding?.fragSignupImg?.setImageBitmap(it)
        }
    }

    override fun setRequirementMet(isMet: Boolean) {
        // The update-fields hint stays on screen while the presenter reports the requirements as
        // unmet.
        binding?.fragSignupDescription?.visibility = if (isMet) View.GONE else View.VISIBLE
    }

    private fun onProfileClick(view: View) {
        // The image stays disabled until a picture comes back, so a double tap opens one camera.
        binding?.fragSignupImg?.isEnabled = false
        // The hint shows the camera-starting text until setProfilePicture hides it again.
        binding?.fragSignupImgHint?.visibility = View.VISIBLE
        binding?.fragSignupImgHint?.text = RFConstant.LANG.getText("frag_sign_up_camera_init")
        presenter.onNewProfilePictureClick()
    }
}
