/*
 * Shows the congratulations screen, with texts from the language table, colours from theme
 * callbacks and a done button that asks the presenter to pop the page. The presenter is built in
 * onAttach, before any view exists. The view binding lives only between onCreateView and
 * onDestroyView, so code that runs outside that window must treat it as possibly null.
 */
package com.lantetix.rf.pages.congrats

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.lantetix.core.services.providers.RFLog
import com.lantetix.core.utils.RFConstant
import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.apis.abstracts.RFFragment
import com.lantetix.rf.databinding.FragmentCongratsBinding
import com.lantetix.rf.entities.internal.ResPackage

class CongratsFragment : RFFragment(), CongratsContract.ViewCtrl {
    private var binding:FragmentCongratsBinding? = null
    private lateinit var presenter: CongratsContract.Presenter
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must be an RFActivity, or this cast throws.
        presenter = CongratsPresenter((context as RFActivity), this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentCongratsBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        RFLog.d("CongratsFragment", "onViewCreated")
        binding!!.apply {
            // RFConstant.LANG must be loaded before the view is created, since a null table throws
            // here.
            tvTitle.text = RFConstant.LANG!!.getText("frag_congrats_title")
            tvSubtitle.text = RFConstant.LANG!!.getText("frag_congrats_subtitle")
            tvDescription.text = RFConstant.LANG!!.getText("frag_congrats_description")
            btnDone.text = RFConstant.LANG!!.getText("frag_congrats_done_button")
            btnDone.setOnClickListener {
                presenter.onPop()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding stops the fragment from holding a destroyed view. After this, the
        // safe calls in onThemeChange do nothing.
        binding = null
    }

    override fun onThemeChange(resPack: ResPackage, inDayTime: Boolean) {
        // Only the background and the three text views take theme colours. The done button keeps
        // its own styling.
        binding?.rlLayout?.setBackgroundColor(resPack.colorBackground.primary)
        binding?.tvTitle?.setTextColor(resPack.colorText.primary)
        binding?.tvSubtitle?.setTextColor(resPack.colorText.primary)
        binding?.tvDescription?.setTextColor(resPack.colorText.primary)
    }

    companion object {
        fun newInstance() = CongratsFragment()
    }
}
