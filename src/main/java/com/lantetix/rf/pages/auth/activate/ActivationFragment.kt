/*
 * Shows the account activation screen and passes its clicks and code input to an
 * ActivationPresenter that is built on attach. setActivationInformation must supply the sign-up
 * model and the optional delivery medium and destination before the fragment is attached. When
 * both medium and destination are null, the code section is hidden and the presenter is told so.
 * The presenter calls back through the ViewCtrl methods to set the profile picture and update the
 * delivery details. The text watcher and the resend countdown are torn down in onDestroyView,
 * while the binding is kept until onDestroy.
 */
package com.lantetix.rf.pages.auth.activate

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.lantetix.core.entities.user.RFUser
import com.lantetix.core.utils.RxOnClick
import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.apis.abstracts.RFFragment
import com.lantetix.rf.databinding.FragmentSignupVerifyBinding
import com.lantetix.rf.entities.internal.ResPackage
import com.lantetix.rf.services.providers.RFRegionProvider
import com.lantetix.rf.utils.RFConstant

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

class ActivationFragment: RFFragment(),
        ActivationContract.ViewCtrl {

    /**
     * Set to null only in onDestroy. The ViewCtrl callbacks and the countdown use safe calls on
     * it, while onViewCreated force-unwraps it.
     */
    var binding: FragmentSignupVerifyBinding? = null
    /**
     * Kept so that onDestroyView can detach this same watcher instance from the code input.
     */
    private var codeTextOnChange: TextWatcher? = null

    /**
     * Holds the resend countdown subscriptions. It is cleared in onDestroyView so that no later
     * tick writes to the torn-down view.
     */
    private val gcDisposable: CompositeDisposable by lazy { CompositeDisposable() }

    private lateinit var presenter: ActivationContract.Presenter
    private var model: RFUser.SignUpModel? = null
    private var medium: String? = null
    private var destination: String? = null

    override val reportName: String = "ActivationFragment"

    /**
     * Returns this so the call can be chained after construction. It has to run before onAttach,
     * which force-unwraps model.
     */
    fun setActivationInformation(signUpInfo: RFUser.SignUpModel, medium: String?, destination: String?): ActivationFragment{
        this.model = signUpInfo
        this.medium = medium
        this.destination = destination

        return this
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must be an RFActivity or the cast throws. The last argument is true only when
        // neither a medium nor a destination was given, which is the same test that hides the code
        // section in onViewCreated.
        presenter = ActivationPresenter(context as RFActivity, this, model!!, medium == null && destination == null)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentSignupVerifyBinding.inflate(inflater, container, false)

        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val resPack = RFRegionProvider.getResPack(requireContext())
        val profilePictureOnClick = object: RxOnClick() {
            override fun performOnClick(v: View) {
                presenter.onProfilePictureClick()
            }
        }

        // The picture section appears only when the model has no signature and the app config
        // requires a picture. A null model also counts as having no signature.
        if (model?.signature == null && RFConstant.APP_CONFIG.profilePictureRequired){
            binding!!.fragActivationImgSection.visibility = View.VISIBLE

            binding!!.fragActivationImg.setOnClickListener(profilePictureOnClick)
            binding!!.fragActivationImgHint.text = "Click to take profile picture"
            binding!!.fragActivationImgHint.setOnClickListener(profilePictureOnClick)

            binding!!.fragActivationImgHint.background = resPack.drawableBtn.secondary
        }else{
            binding!!.fragActivationImgSection.visibility = View.GONE
        }

        if (medium == null && destination == null){
            binding!!.fragActivationCodeSection.visibility = View.GONE
        }else{

            binding!!.fragActivationCodeSection.visibility = View.VISIBLE

            this.codeTextOnChange = object : TextWatcher{
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Blank text, such as after the field is cleared, is dropped, so the presenter
                    // only ever receives non-blank codes.
                    if (s.isNullOrBlank()) return

                    presenter.onVerifyCodeInput(s.toString())
                }
                override fun afterTextChanged(s: Editable?) {}
            }

            binding!!.fragActivationCodeInput.setHint(RFConstant.LANG.getText("frag_activation_mfa_hint"))
            binding!!.fragActivationCodeInput.addTextChangedListener(codeTextOnChange)

            if (medium != null){
                binding!!.fragActivationCodeMedium.text = String.format(RFConstant.LANG.getText("frag_activation_code_medium"), medium)
            }else{
                binding!!.fragActivationCodeMedium.visibility = View.GONE
            }

            // Shows the user id first, then the given destination, and falls back to an empty
            // string.
            binding!!.fragActivationCodeDestination.text = model?.userId ?: destination ?: ""
            binding!!.fragActivationCodeResend.text = RFConstant.LANG.getText("frag_activation_resend")
            // RxOnClick is given the same 60-second span that the countdown below displays.
            binding!!.fragActivationCodeResend.setOnClickListener(object : RxOnClick(60, TimeUnit.SECONDS){
                @SuppressLint("SetTextI18n")
                override fun performOnClick(v: View) {
                    // Needs a non-null model user id, or the force-unwrap throws.
                    presenter.onVerifyResendClick(model?.userId!!)

                    // Count down the seconds until the code can be resent again
                    gcDisposable += Observable.interval(1, TimeUnit.SECONDS)
                        .subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext { binding?.fragActivationCodeResend?.text = "${60 - it}" }
                        .takeUntil { it == 60L }
                        .doOnComplete {
                            // interval emits 0, 1, 2 and so on once per second, so the label reads
                            // 60, 59 and so on. takeUntil still passes the value 60, which shows
                            // 0, and then completes, which puts the resend text back here. The
                            // first number appears one second after the click.
                            binding?.fragActivationCodeResend?.text = RFConstant.LANG.getText("frag_activation_resend")
                        }
                        .subscribe()
                }
            })
        }

        binding!!.fragActivationActivateBtn.background = resPack.drawableBtn.primary
        binding!!.fragActivationActivateBtn.text = RFConstant.LANG.getText("frag_activation_activate")
        binding!!.fragActivationActivateBtn.setOnClickListener(object : RxOnClick(){
            override fun performOnClick(v: View) {
                presenter.onActivateClick()
            }
        })
    }

    /**
     * Only recolours button text. The backgrounds are set once in onViewCreated from the region
     * resource pack.
     */
    override fun onThemeChange(resPack: ResPackage, inDayTime: Boolean) {
        binding?.fragActivationActivateBtn?.setTextColor(resPack.colorBtnText.primary)
        binding?.fragActivationImgHint?.setTextColor(resPack.colorBtnText.secondary)
    }

    override fun onDestroyView() {
        // Runs while the binding still exists, since the binding is only set to null later in
        // onDestroy.
        codeTextOnChange?.let {
            binding?.fragActivationCodeInput?.removeTextChangedListener(it)
        }

        gcDisposable.clear()
        super.onDestroyView()
    }

    override fun onDestroy() {
        binding = null

        super.onDestroy()
    }

    /* >>>>>>>>>>>>>>>>>> View Controller Delegate <<<<<<<<<<<<<<<<<<<<<<<<*/

    override fun setProfilePicture(profilePicture: Bitmap?) {
        // A null bitmap leaves the current image in place, but the hint is hidden in either case.
        if (profilePicture != null){
            binding?.fragActivationImg?.setImageBitmap(profilePicture)
        }

        binding?.fragActivationImgHint?.visibility = View.GONE
    }

    @SuppressLint("SetTextI18n")
    override fun setDeliveryMedium(medium: String?) {
        // The field is stored even when the view is gone, so it always holds the latest value from
        // the presenter.
        this.medium = medium

        if (medium != null) {
            binding?.fragActivationCodeMedium?.text = String.format(RFConstant.LANG.getText("frag_activation_code_medium"), medium)
        }else{
            binding?.fragActivationCodeMedium?.visibility = View.GONE
        }
    }

    override fun setDeliveryDestination(destination: String?) {
        this.destination = destination

        // A destination containing an asterisk is treated as masked, and the user id is shown
        // instead. Any other destination is shown as it is, and a null destination falls back to
        // the user id.
        binding?.fragActivationCodeDestination?.text = if (this.destination?.contains("*") == true){
            model?.userId
        }else{
            this.destination ?: model?.userId
        }
    }
}
