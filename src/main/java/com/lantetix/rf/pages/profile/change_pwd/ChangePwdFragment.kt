/*
 * Builds the change-password screen: three password fields, two hint texts and a submit button,
 * all driven by a presenter created when the fragment attaches. Each edit in a field goes to the
 * matching presenter check, and the Boolean it returns picks that field's box colour. For the new
 * and confirm fields it also decides whether the field's hint is shown. Blank text skips the
 * presenter, resets the box colour and hides the hint. Back and submit clicks are only forwarded
 * to the presenter. The view binding lives from onCreateView until onDestroyView nulls it, and
 * onThemeChange recolours the texts from a ResPackage.
 */
package com.lantetix.rf.pages.profile.change_pwd

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatEditText

import com.lantetix.rf.R
import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.apis.abstracts.RFFragment
import com.lantetix.rf.databinding.FragmentChangePasswordBinding
import com.lantetix.rf.entities.internal.ResPackage
import com.lantetix.rf.services.providers.RFRegionProvider
import com.lantetix.rf.utils.RFConstant
import com.lantetix.rf.utils.wrapBoxColor

class ChangePwdFragment : RFFragment(), ChangePwdContract.ViewCtrl {
    
    
    //region > properties --------------------------------------------------------------------------
    lateinit var presenter:ChangePwdContract.Presenter
    
    /**
     * These stay 0 until onViewCreated assigns them, which happens before the text listeners that
     * read them are registered.
     */
    internal var boxColorValid = 0
    internal var boxColorInvalid = 0
    internal var boxColorDefault = 0
    
    private val textWatchers = ArrayList<Pair<AppCompatEditText, TextWatcher>>()
    
    override val reportName:String = "ChangePwdFragment"
    //endregion
    
    
    //region > view
    private var binding: FragmentChangePasswordBinding? = null
    //endregion
    
    
    //region > life cycle
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // This runs before onCreateView and onViewCreated, so the lateinit presenter is set before
        // any listener can call it. The host must be an RFActivity, or the cast throws
        // ClassCastException.
        presenter = ChangePwdPresenter(context as RFActivity, this)
    }
    
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        binding = FragmentChangePasswordBinding.inflate(inflater, container, false)
        return binding!!.root
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = requireContext()
        // Valid and invalid box colours come from this region pack. The hint and button styling
        // further down reads resHolder instead.
        val resPack = RFRegionProvider.getResPack(context)
        
        // The literal does not fit in an Int, so Kotlin types it as a Long. toInt keeps the low 32
        // bits, and because the top byte is FF the colour int ends up negative.
        boxColorDefault = 0xFFCCCCCC.toInt()
        boxColorValid = resPack.colorBrand.primary
        boxColorInvalid = resPack.colorAccent.primary
        
        
        //region > topbar
        binding!!.fragChangePwdTopbar.cellTopbarBtnLeft.setImageResource(R.drawable.ic_arrow_back_black)
        binding!!.fragChangePwdTopbar.cellTopbarBtnLeft.setOnClickListener { presenter.onPop() }
        binding!!.fragChangePwdTopbar.cellTopbarTitle.setText(RFConstant.LANG.getText("frag_change_pwd_title"))
        //endregion
        
        
        //region > current pwd
        binding!!.fragChangePwdCurrent.let {
            it.cellLabelTextEditableLabel.setText(RFConstant.LANG.getText("frag_change_pwd_current_pwd"))
            // Starts in the neutral colour so the box shows neither state before anything is
            // typed.
            it.cellLabelTextEditableValue.wrapBoxColor(boxColorDefault)
            it.cellLabelTextEditableValue.editText?.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s:Editable) {
                }
                
                override fun beforeTextChanged(s:CharSequence?, start:Int, count:Int, after:Int) {
                }
                
                override fun onTextChanged(text:CharSequence?, start:Int, before:Int, count:Int) {
                    // Whitespace-only input counts as empty: for example "   " never reaches the
                    // presenter and gets the default colour.
                    if (text != null && text.isNotBlank()) {
                        // The fragment does no validation itself; it only maps the presenter's
                        // answer to colour, true to brand and false to accent.
                        if (presenter.onOldPwdInput(text.toString()))
                            it.cellLabelTextEditableValue.wrapBoxColor(boxColorValid)
                        else
                            it.cellLabelTextEditableValue.wrapBoxColor(boxColorInvalid)
                    } else {
                        it.cellLabelTextEditableValue.wrapBoxColor(boxColorDefault)
                    }
                }
            })
            // Combines the text class, no-suggestions and password-variation bits, so the typed
            // characters are masked and the keyboard offers no suggestions.
            it.cellLabelTextEditableValue.editText?.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS or InputType.TYPE_TEXT_VARIATION_PASSWORD
            
        }
        //endregion
        
        
        //region > new pwd
        binding!!.fragChangePwdNewpwd.let {
            it.cellLabelTextEditableLabel.setText(RFConstant.LANG.getText("frag_change_pwd_new_pwd"))
            it.cellLabelTextEditableValue.wrapBoxColor(boxColorDefault)
            it.cellLabelTextEditableValue.editText?.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s:Editable) {
                }
                
                override fun beforeTextChanged(s:CharSequence?, start:Int, count:Int, after:Int) {
                }
                
                override fun onTextChanged(text:CharSequence?, start:Int, before:Int, count:Int) {
                    if (text != null && text.isNotBlank()) {
                        if (presenter.onNewPwdInput(text.toString())) {
                            // The hint is reached with ?. so a callback that fires after
                            // onDestroyView has nulled binding leaves the hint alone.
                            binding?.fragChangePwdNewHint?.visibility = View.GONE
                            it.cellLabelTextEditableValue.wrapBoxColor(boxColorValid)
                        } else {
                            // The conditions hint appears only while non-blank input is rejected.
                            // Clearing the field hides it again.
                            binding?.fragChangePwdNewHint?.visibility = View.VISIBLE
                            it.cellLabelTextEditableValue.wrapBoxColor(boxColorInvalid)
                        }
                    } else {
                        binding?.fragChangePwdNewHint?.visibility = View.GONE
                        it.cellLabelTextEditableValue.wrapBoxColor(boxColorDefault)
                    }
                }
            })
            it.cellLabelTextEditableValue.editText?.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS or InputType.TYPE_TEXT_VARIATION_PASSWORD
        }
        binding!!.fragChangePwdNewHint.let {
            it.text = RFConstant.LANG.getText("info_password_conditions")
            // resHolder is asserted non-null here, so this line throws if it is unset by the time
            // the view is created.
            it.setTextColor(resHolder!!.colorAccent.primary)
        }
        //endregion
        
        
        //region > confirm pwd
        binding!!.fragChangePwdConfirm.let {
            it.cellLabelTextEditableLabel.setText(RFConstant.LANG.getText("frag_change_pwd_confirm_pwd"))
            it.cellLabelTextEditableValue.wrapBoxColor(boxColorDefault)
            it.cellLabelTextEditableValue.editText?.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s:Editable) {
                }
                
                override fun beforeTextChanged(s:CharSequence?, start:Int, count:Int, after:Int) {
                }
                
                override fun onTextChanged(text:CharSequence?, start:Int, before:Int, count:Int) {
                    if (text != null && text.isNotBlank()) {
                        // Same flow as the new-password field, but the result comes from
                        // onPwdConfirm and toggles the confirm hint.
                        if (presenter.onPwdConfirm(text.toString())) {
                            binding?.fragChangePwdConfirmHint?.visibility = View.GONE
                            it.cellLabelTextEditableValue.wrapBoxColor(boxColorValid)
                        } else {
                            binding?.fragChangePwdConfirmHint?.visibility = View.VISIBLE
                            it.cellLabelTextEditableValue.wrapBoxColor(boxColorInvalid)
                        }
                    } else {
                        binding?.fragChangePwdConfirmHint?.visibility = View.GONE
                        it.cellLabelTextEditableValue.wrapBoxColor(boxColorDefault)
                    }
                }
            })
            it.cellLabelTextEditableValue.editText?.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS or InputType.TYPE_TEXT_VARIATION_PASSWORD
        }
        binding!!.fragChangePwdConfirmHint.let {
            it.text = RFConstant.LANG.getText("frag_change_pwd_confirm_hint")
            it.setTextColor(resHolder!!.colorAccent.primary)
        }
        //endregion
        
        
        //region > submit btn
        binding!!.fragChangePwdSubmit.let {
            it.text = RFConstant.LANG.getText("frag_change_pwd_submit")
            it.background = resHolder!!.drawableBtn.primary
            // The click only delegates; the fragment reads no field text here, so the presenter
            // must use what it received through the input callbacks.
            it.setOnClickListener {
                presenter.onSubmit()
            }
        }
        //endregion
    }
    
    /**
     * Every access goes through binding?., so a theme change before onCreateView or after
     * onDestroyView changes nothing. Field labels take the secondary text colour and typed values
     * take the primary one.
     */
    override fun onThemeChange(resPack: ResPackage, inDayTime:Boolean) {
        //region > topbar
        this@ChangePwdFragment.binding?.fragChangePwdTopbar?.cellTopbarBtnLeft?.setColorFilter(resPack.colorBrand.primary)
        this@ChangePwdFragment.binding?.fragChangePwdTopbar?.cellTopbarTitle?.setTextColor(resPack.colorText.primary)
        //endregion
        
        //region > current pwd
        this@ChangePwdFragment.binding?.fragChangePwdCurrent?.let {
            it.cellLabelTextEditableLabel.setTextColor(resPack.colorText.secondary)
            it.cellLabelTextEditableValue.editText?.setTextColor(resPack.colorText.primary)
        }
        //endregion
        
        //region > new pwd
        this@ChangePwdFragment.binding?.fragChangePwdNewpwd?.let {
            it.cellLabelTextEditableLabel.setTextColor(resPack.colorText.secondary)
            it.cellLabelTextEditableValue.editText?.setTextColor(resPack.colorText.primary)
        }
        //endregion
        
        //region > confirm pwd
        this@ChangePwdFragment.binding?.fragChangePwdConfirm?.let {
            it.cellLabelTextEditableLabel.setTextColor(resPack.colorText.secondary)
            it.cellLabelTextEditableValue.editText?.setTextColor(resPack.colorText.primary)
        }
        //endregion
        
        this@ChangePwdFragment.binding?.fragChangePwdSubmit?.setTextColor(resPack.colorBtnText.primary)
        this@ChangePwdFragment.binding?.fragChangePwdNewHint?.setTextColor(resPack.colorAccent.primary)
    }
    
    override fun onDestroyView() {
        // Detaches each stored watcher from its field, then empties the list so a recreated view
        // does not start with stale pairs.
        textWatchers.forEach { it.first.removeTextChangedListener(it.second) }
        textWatchers.clear()
        
        super.onDestroyView()
        // binding is cleared after super.onDestroyView, so the fragment no longer holds the old
        // views while it outlives its view.
        binding = null
    }
    //endregion
    
    
    //region > update view
    override fun setSubmitBtn(clickable:Boolean) {
    
    }
    //endregion
    
    
}
