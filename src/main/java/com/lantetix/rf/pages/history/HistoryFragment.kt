/*
 * Shows the trip history screen by inflating a top bar and a recycler, wiring the back button to
 * the presenter's pop and filling the recycler with the presenter's adapter. The presenter is
 * built in onAttach, so it exists before any view callback or lifecycle forward uses it. Resume
 * and destroy are passed on to it. Theme changes recolour the bar and list from day or dark
 * palettes.
 */
package com.lantetix.rf.pages.history

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.lantetix.core.utils.RFConstant
import com.lantetix.rf.R
import com.lantetix.rf.apis.abstracts.RFFragment
import com.lantetix.rf.databinding.FragmentHistoryBinding
import com.lantetix.rf.entities.internal.ResPackage

class HistoryFragment: RFFragment(), HistoryContract.ViewCtrl {
    /**
     * Set in onCreateView; onViewCreated dereferences it with !!, relying on that order, while
     * onThemeChange uses safe calls and does nothing before inflation.
     */
    private var binding: FragmentHistoryBinding? = null
    private lateinit var presenter: HistoryContract.Presenter

    override fun onAttach(context: Context) {
        super.onAttach(context)
        presenter = HistoryPresenter(this, context)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentHistoryBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding!!.fragHistoryTopbar.cellTopbarTitle.setText(RFConstant.LANG.getText("frag_side_menu_item_statistics"))
        binding!!.fragHistoryTopbar.cellTopbarBtnLeft.setImageResource(R.drawable.ic_arrow_back_black)
        binding!!.fragHistoryTopbar.cellTopbarBtnLeft.setOnClickListener {
            presenter.pop()
        }

        // The fragment holds no trip data; the presenter's adapter supplies the rows.
        binding!!.fragHistoryRecycler.adapter = presenter.getAdapter()
    }

    /**
     * Only the text and background colours switch between day and dark sets; the back icon takes
     * the brand primary colour in both cases.
     */
    override fun onThemeChange(resPack: ResPackage, inDayTime: Boolean) {
        if (inDayTime) {
            binding?.fragHistoryTopbar?.cellTopbarBtnLeft?.setColorFilter(resPack.colorBrand.primary)
            binding?.fragHistoryTopbar?.cellTopbarTitle?.setTextColor(resHolder.colorText.primary)
            binding?.fragHistoryTopbar?.root?.setBackgroundColor(resHolder.colorBackground.primary)
            binding?.fragHistoryRecycler?.setBackgroundColor(resHolder.colorBackground.secondary)
        } else {
            binding?.fragHistoryTopbar?.cellTopbarBtnLeft?.setColorFilter(resPack.colorBrand.primary)
            binding?.fragHistoryTopbar?.cellTopbarTitle?.setTextColor(resHolder.colorTextDark.primary)
            binding?.fragHistoryTopbar?.root?.setBackgroundColor(resHolder.colorBackgroundDark.primary)
            binding?.fragHistoryRecycler?.setBackgroundColor(resHolder.colorBackgroundDark.secondary)
        }
    }

    override fun onResume() {
        super.onResume()
        presenter.onResume()
    }

    override fun onDestroy() {
        presenter.onDestroy()
        super.onDestroy()
    }
}
