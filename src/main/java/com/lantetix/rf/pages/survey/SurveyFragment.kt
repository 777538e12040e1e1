/*
 * Shows the survey list page: a top bar with title and back arrow, an info label, a progress bar
 * and a list fed by the presenter's adapter. The presenter is built in onAttach, so it exists
 * before any view callback uses it. onResume is forwarded to it, and it can call
 * hideProgressDialog back to hide the bar that onViewCreated showed. Theme changes pick day or
 * dark palettes.
 */
package com.lantetix.rf.pages.survey

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.lantetix.rf.R
import com.lantetix.rf.apis.abstracts.RFFragment
import com.lantetix.rf.databinding.FragmentSurveyBinding
import com.lantetix.rf.entities.internal.ResPackage
import com.lantetix.rf.utils.RFConstant

class SurveyFragment : RFFragment(), SurveyContract.ViewCtrl {

    private var binding: FragmentSurveyBinding? = null
    private lateinit var presenter: SurveyContract.Presenter

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Created here rather than in onCreateView, so the lateinit presenter is set before
        // onViewCreated and onResume read it.
        presenter = SurveyPresenter(this, context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        binding = FragmentSurveyBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Log.d(this.javaClass.simpleName, "onViewCreated")

        binding!!.let { frag ->

            // Topbar
            frag.fragHistoryTopbar.cellTopbarTitle.text = RFConstant.LANG.getText("sideMenu_surveys")
            frag.fragHistoryTopbar.cellTopbarBtnLeft.also {
                it.setImageResource(R.drawable.ic_arrow_back_black)
                it.setOnClickListener { presenter.pop() }
            }

            // Widget
            frag.fragSurveyRecycler.adapter = presenter.getAdapter()
            Log.d(this.javaClass.simpleName, "-- ${presenter.getActiveSurvey()}--")
            frag.tvSurveyInfo.setText(RFConstant.LANG.getText("survey_list_top_info_label"))
            // Shown on every view creation; within this class, only hideProgressDialog turns it
            // off again.
            frag.progressBar.visibility = View.VISIBLE
        }
    }

    override fun onThemeChange(resPack: ResPackage, inDayTime: Boolean) {
        // inDayTime picks the light text and background palettes; otherwise the Dark variants are
        // used, while the back arrow keeps the brand colour in both cases.
        if (inDayTime) {
            binding?.fragHistoryTopbar?.cellTopbarBtnLeft?.setColorFilter(resPack.colorBrand.primary)
            binding?.fragHistoryTopbar?.cellTopbarTitle?.setTextColor(resHolder.colorText.primary)
            binding?.fragHistoryTopbar?.root?.setBackgroundColor(resHolder.colorBackground.primary)
            binding?.fragSurveyRecycler?.setBackgroundColor(resHolder.colorBackground.secondary)
        } else {
            binding?.fragHistoryTopbar?.cellTopbarBtnLeft?.setColorFilter(resPack.colorBrand.primary)
            binding?.fragHistoryTopbar?.cellTopbarTitle?.setTextColor(resHolder.colorTextDark.primary)
            binding?.fragHistoryTopbar?.root?.setBackgroundColor(resHolder.colorBackgroundDark.primary)
            binding?.fragSurveyRecycler?.setBackgroundColor(resHolder.colorBackgroundDark.secondary)
        }
    }

    override fun onResume() {
        super.onResume()
        Log.d(this.javaClass.simpleName, "onResume")
        presenter.onResume()
    }

    override fun hideProgressDialog() {
        // INVISIBLE rather than GONE keeps the bar's space in the layout.
        binding!!.progressBar.visibility = View.INVISIBLE
    }

    override fun onDestroy() {
        // The presenter is released before the fragment's own teardown in super.onDestroy.
        presenter.onDestroy()

        super.onDestroy()
    }
}
