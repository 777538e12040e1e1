/*
 * Shows one page of settings: a top bar with a back arrow and title, and a list whose adapter
 * comes from SettingPresenter. The item passed to setConfigs must be set before the fragment
 * attaches, because onAttach hands it to the presenter. The same item also supplies the title.
 * Theme changes recolour only the views that currently exist.
 */
package com.lantetix.rf.pages.setting

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.lantetix.rf.R
import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.apis.abstracts.RFFragment
import com.lantetix.rf.databinding.FragmentSettingBinding
import com.lantetix.rf.entities.internal.RFSettingItem
import com.lantetix.rf.entities.internal.ResPackage
import com.lantetix.rf.utils.RFConstant
import com.lantetix.rf.utils.widgets.RecyclerEdge

class SettingFragment : RFFragment(), SettingContract.ViewCtrl {

    override val reportName = "SettingFragment"

    private var binding: FragmentSettingBinding? = null
    private var configs: RFSettingItem<*>? = null
    private lateinit var presenter: SettingContract.Presenter

    /**
     * Returns this so it can be chained at creation; a call after onAttach changes only the title,
     * not what was already passed to the presenter.
     */
    fun setConfigs(settings: RFSettingItem<*>): SettingFragment {
        this.configs = settings
        return this
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The host context is cast to RFActivity, so attaching to any other activity throws
        // ClassCastException.
        presenter = SettingPresenter(context as RFActivity, this, configs)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        binding = FragmentSettingBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Topbar
        binding!!.fragSettingTopbar.cellTopbarTitle.text = configs?.let {
            // With no configs the title falls back to the localized default text.
            it.label
        } ?: RFConstant.LANG.getText("frag_setting_title_default")

        // Recycler
        binding!!.fragSettingRecycler.also {
            it.adapter = presenter.getRecyclerAdapter()
            it.addItemDecoration(RecyclerEdge(R.dimen.decorator))
        }

        // Widgets
        binding!!.fragSettingTopbar.cellTopbarBtnLeft.also {
            it.setImageResource(R.drawable.ic_arrow_back_black)
            it.setOnClickListener { presenter.pop() }
        }
    }


    override fun onDestroyView() {
        // The presenter is torn down first, while binding is still set; binding is then cleared so
        // the destroyed view is not held.
        presenter.onDestroy()
        binding = null
        super.onDestroyView()
    }

    override fun onThemeChange(resPack: ResPackage, inDayTime: Boolean) {

        // Safe calls make this a no-op before onCreateView or after onDestroyView, when binding is
        // null.
        binding?.fragSettingTopbar?.cellTopbarBtnLeft?.setColorFilter(resPack.colorBrand.primary)
        binding?.fragSettingTopbar?.cellTopbarTitle?.setTextColor(resPack.colorText.primary)
        binding?.fragSettingTopbar?.root?.setBackgroundColor(resPack.colorBackground.primary)
        binding?.fragSettingRecycler?.setBackgroundColor(resPack.colorBackground.primary)

        // The outer root takes the secondary background, while the top bar and list use primary.
        binding?.root?.setBackgroundColor(resPack.colorBackground.secondary)
    }
}
