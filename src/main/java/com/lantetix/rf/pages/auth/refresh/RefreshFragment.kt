/*
 * Runs a form where the user enters a name, a new password and its confirmation, may set a profile
 * picture, and must tick a terms checkbox before submitting. Each keystroke and tap is forwarded
 * straight to the presenter. The presenter answers through the ViewCtrl callbacks, which recolor
 * field borders, toggle hints and enable or disable buttons. The presenter is created in onAttach,
 * before any view exists. Every callback reaches views through safe calls, so it does nothing
 * while binding is null.
 */
package com.lantetix.rf.pages.auth.refresh

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lantetix.rf.R
import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.apis.abstracts.RFFragment
import com.lantetix.rf.databinding.FragmentRefreshBinding
import com.lantetix.rf.entities.internal.ResPackage
import com.lantetix.rf.services.providers.RFRegionProvider
import com.lantetix.rf.utils.RFConstant
import com.lantetix.rf.utils.wrap
import com.lantetix.rf.utils.wrapBoxColor

class RefreshFragment : RFFragment(), RefreshContract.ViewCtrl {
    /**
     * Assigned in onAttach from the host context; the cast there throws ClassCastException if the
     * host is not an RFActivity.
     */
    private lateinit var presenter: RefreshContract.Presenter
    /**
     * Non-null only from onCreateView until onDestroyView; the !! uses in onViewCreated depend on
     * running inside that window.
     */
    private var binding: FragmentRefreshBinding? = null

    /**
     * Border colors for the three states used by wrapBoxColor; they stay 0 until onViewCreated
     * fills them from the region resource pack.
     */
    private var boxColorValid = 0
    private var boxColorInvalid = 0
    private var boxColorDefault = 0

    override fun onAttach(context: Context) {
        super.onAttach(context)
        presenter = RefreshPresenter(context as RFActivity, this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentRefreshBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = requireContext()
        // The region-specific pack supplies the brand and accent colors reused below for borders,
        // link text, the camera badge and the submit button.
        val resPack = RFRegionProvider.getResPack(context)
        boxColorValid = resPack.colorBrand.primary
        boxColorInvalid = resPack.colorAccent.primary
        boxColorDefault = Color.LTGRAY

        binding!!.fragRefreshTopbar.cellTopbarTitle.text = RFConstant.LANG.getText("frag_refresh_title")
        binding!!.fragRefreshTopbar.cellTopbarBtnLeft.setImageResource(R.drawable.ic_arrow_back_black)
        binding!!.fragRefreshTopbar.cellTopbarBtnLeft.setOnClickListener {
            // Disabling the back button on the first tap stops quick repeated taps from calling
            // pop more than once.
            it.isEnabled = false
            presenter.pop()
        }

        binding!!.fragRefreshWelcome.text = RFConstant.LANG.getText("frag_refresh_welcome")
        binding!!.fragRefreshWelcomeDesc.text = RFConstant.LANG.getText("frag_refresh_welcome_desc")
        binding!!.fragRefreshImgHint.text = RFConstant.LANG.getText("frag_refresh_camera_click")
        // The picture and its camera badge share one handler, so a tap on either starts the same
        // flow.
        binding!!.fragRefreshImg.setOnClickListener(::onProfileClick)
        binding!!.fragRefreshImgCamera.borderWidth = 1.dp2px()
        binding!!.fragRefreshImgCamera.setCircleBackgroundColorResource(R.color.grey_light)
        binding!!.fragRefreshImgCamera.setColorFilter(resPack.colorAccent.primary)
        binding!!.fragRefreshImgCamera.setOnClickListener(::onProfileClick)

        // region Init Name
        binding!!.fragRefreshName.setHint(RFConstant.LANG.getText("frag_refresh_name"))
        binding!!.fragRefreshName.wrapBoxColor(boxColorDefault)
        binding!!.fragRefreshName.setPlaceholderText(RFConstant.LANG.getText("input_placeholder_required"))
        binding!!.fragRefreshName.editText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            // The text goes out on every change, before the edit settles; a null CharSequence
            // reaches the presenter as null rather than an empty string.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                presenter.setName(s?.toString())
            }
        })
        // endregion

        // region Init Password
        binding!!.fragRefreshPassword.setHint(RFConstant.LANG.getText("frag_refresh_new_pwd"))
        binding!!.fragRefreshPassword.wrapBoxColor(boxColorDefault)
        binding!!.fragRefreshPassword.setPlaceholderText(RFConstant.LANG.getText("input_placeholder_required"))
        binding!!.fragRefreshPassword.editText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Nothing here touches the border; it changes only when the presenter calls
                // setPasswordValid.
                presenter.setNewPassword(s?.toString())
            }
        })

        binding!!.fragRefreshPasswordHint.text = RFConstant.LANG.getText("info_password_conditions")
        // endregion

        // region Init Password Confirm
        binding!!.fragRefreshPasswordConfirm.setHint(RFConstant.LANG.getText("frag_refresh_new_pwd_confirm"))
        binding!!.fragRefreshPasswordConfirm.wrapBoxColor(boxColorDefault)
        binding!!.fragRefreshPasswordConfirm.setPlaceholderText(RFConstant.LANG.getText("input_placeholder_required"))
        binding!!.fragRefreshPasswordConfirm.editText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The confirmation border and error hint change only when the presenter answers
                // through setPasswordConfirmed.
                presenter.confirmNewPassword(s?.toString())
            }
        })

        binding!!.fragRefreshPasswordConfirmHint.text = RFConstant.LANG.getText("frag_refresh_new_pwd_confirm_err")
        // endregion

        // region Init T&C
        binding!!.fragRefreshTncCheck.text = RFConstant.LANG.getText("frag_refresh_tnc_desc").let {
            val spannable = SpannableString(it)
            val terms = RFConstant.LANG.getText("frag_refresh_tnc_terms")
            val termsStart = it.indexOf(terms)
            spannable.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    presenter.viewTerms()
                }

                // Overriding the draw state replaces the default link look, so both links use the
                // brand color with an underline.
                override fun updateDrawState(ds: TextPaint) {
                    ds.color = resPack.colorBrand.primary
                    ds.isUnderlineText = true
                }
            }, termsStart, termsStart + terms.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            val conditions = RFConstant.LANG.getText("frag_refresh_tnc_conditions")
            val conditionsStart = it.indexOf(conditions)
            spannable.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    presenter.viewConditions()
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.color = resPack.colorBrand.primary
                    ds.isUnderlineText = true
                }
            }, conditionsStart, conditionsStart + conditions.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            return@let spannable
        }

        // Without LinkMovementMethod the spans would still be drawn, but taps would never reach
        // their onClick.
        binding!!.fragRefreshTncCheck.movementMethod = LinkMovementMethod.getInstance()
        binding!!.fragRefreshTncCheck.wrap(resPack)

        binding!!.fragRefreshTncCheck.setOnCheckedChangeListener { _, isChecked ->
            binding?.fragRefreshSubmit?.isEnabled = isChecked
        }
        // endregion

        binding!!.fragRefreshSubmit.isEnabled = binding!!.fragRefreshTncCheck.isChecked
        binding!!.fragRefreshSubmit.text = RFConstant.LANG.getText("frag_refresh_submit")
        binding!!.fragRefreshSubmit.background = resPack.drawableBtn.primary
        binding!!.fragRefreshSubmit.setOnClickListener {
            // The button disables itself on tap to block double submits; only setSubmitBtn or
            // toggling the checkbox turns it back on.
            it.isEnabled = false
            presenter.submit()
        }
    }

    override fun onThemeChange(resPack: ResPackage, inDayTime: Boolean) {
        // Only the hint text colors of the three inputs follow the theme; the border colors set in
        // onViewCreated are left as they are.
        binding?.fragRefreshName?.setDefaultHintTextColor(ColorStateList.valueOf(resPack.colorText.secondary))
        binding?.fragRefreshPassword?.setDefaultHintTextColor(ColorStateList.valueOf(resPack.colorText.secondary))
        binding?.fragRefreshPasswordConfirm?.setDefaultHintTextColor(ColorStateList.valueOf(resPack.colorText.secondary))
    }

    override fun onDestroyView() {
        // The presenter is told to finish before the binding is cleared, so any view calls it
        // makes while finishing still reach live views.
        presenter.onDestroy()
        super.onDestroyView()
        binding = null
    }

    override fun setSubmitBtn(isEnable: Boolean) {
        binding?.fragRefreshSubmit?.isEnabled = isEnable
    }

    /**
     * The password check is tri-state: true paints the brand border, false the accent border and
     * null the light gray default. The conditions hint is shown in all three cases.
     */
    override fun setPasswordValid(isValid: Boolean?) {
        if (isValid == true) {
            binding?.fragRefreshPasswordHint?.visibility = View.VISIBLE
            binding?.fragRefreshPassword?.wrapBoxColor(boxColorValid)
        } else if (isValid == false) {
            binding?.fragRefreshPasswordHint?.visibility = View.VISIBLE
            binding?.fragRefreshPassword?.wrapBoxColor(boxColorInvalid)
        } else if (isValid == null) {
            binding?.fragRefreshPasswordHint?.visibility = View.VISIBLE
            binding?.fragRefreshPassword?.wrapBoxColor(boxColorDefault)
        }
    }

    /**
     * The mismatch hint appears only for false; both true and null hide it, and null returns the
     * border to the default gray.
     */
    override fun setPasswordConfirmed(isValid: Boolean?) {
        if (isValid == true) {
            binding?.fragRefreshPasswordConfirmHint?.visibility = View.GONE
            binding?.fragRefreshPasswordConfirm?.wrapBoxColor(boxColorValid)
        } else if (isValid == false) {
            binding?.fragRefreshPasswordConfirmHint?.visibility = View.VISIBLE
            binding?.fragRefreshPasswordConfirm?.wrapBoxColor(boxColorInvalid)
        } else if (isValid == null) {
            binding?.fragRefreshPasswordConfirmHint?.visibility = View.GONE
            binding?.fragRefreshPasswordConfirm?.wrapBoxColor(boxColorDefault)
        }
    }

    override fun showAddonField(isShow: Boolean) {
        // Showing the add-on container disables both password fields, and hiding it enables them
        // again, so the two states never overlap.
        binding?.fragRefreshAddonContainer?.visibility = if (isShow) View.VISIBLE else View.GONE

        binding?.fragRefreshPassword?.isEnabled = !isShow
        binding?.fragRefreshPasswordConfirm?.isEnabled = !isShow
    }

    override fun setProfilePicture(bitmap: Bitmap?) {
        // The hint is hidden and the badge recolored even when bitmap is null; the image itself is
        // replaced only for a non-null bitmap.
        binding?.fragRefreshImg?.clearColorFilter()
        binding?.fragRefreshImgHint?.visibility = View.GONE
        binding?.fragRefreshImgCamera?.setColorFilter(resHolder.colorBrand.primary)
        bitmap?.let {
            binding?.fragRefreshImg?.setImageBitmap(bitmap)
        }
    }

    private fun onProfileClick(view: View) {
        // Shows the starting hint and disables the picture before the presenter begins;
        // setProfilePicture later hides this hint again.
        binding?.fragRefreshImg?.isEnabled = false
        binding?.fragRefreshImgHint?.visibility = View.VISIBLE
        binding?.fragRefreshImgHint?.text = RFConstant.LANG.getText("frag_refresh_camera_init")
        presenter.onProfilePicture()
    }
}
