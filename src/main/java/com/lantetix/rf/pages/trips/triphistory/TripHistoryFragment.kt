/*
 * Hosts the trip history screen. It builds a presenter when attached, inflates a view-binding
 * layout, fills a tabbed pager whose tab titles come from tripsArray, and wires the top bar's back
 * and help buttons to the presenter. Theme changes recolour the bar and the tabs and are then
 * passed to the presenter, and resume and destroy are forwarded as well. The binding exists only
 * between onCreateView and onDestroyView, while the presenter lives from onAttach onward.
 */
package com.lantetix.rf.pages.trips.triphistory

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.lantetix.core.services.providers.RFLog
import com.lantetix.rf.R
import com.lantetix.rf.apis.abstracts.RFFragment
import com.lantetix.rf.databinding.FragmentTripHistoryBinding
import com.lantetix.rf.entities.internal.ResPackage
import com.lantetix.rf.pages.trips.tripsArray
import com.lantetix.rf.utils.RFConstant

/**
 * Argument keys read in onCreate; newInstance sets no arguments, so both params stay null for
 * fragments made that way.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * Use the [TripHistoryFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class TripHistoryFragment : RFFragment(), TripHistoryContract.ViewCtrl {
    private var param1: String? = null
    private var param2: String? = null
    /**
     * Assigned in onAttach; reading it before then throws UninitializedPropertyAccessException.
     */
    private lateinit var presenter: TripHistoryContract.Presenter
    /**
     * Holds the last theme flag passed to onThemeChange; false until the first call.
     */
    var isDayTime = false
    var TAG = "TripHistoryFragment"

    companion object {
        @JvmStatic
        fun newInstance() = TripHistoryFragment()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Every attach builds a new presenter, replacing any earlier one.
        this.presenter = TripHistoryPresenter(this, context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
        Log.d(TAG, "onCreate")
    }

    /**
     * Non-null only from onCreateView until onDestroyView; each !! use below depends on being
     * called inside that window.
     */
    private var binding: FragmentTripHistoryBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentTripHistoryBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        RFLog.d(TAG, "onViewCreated")

        activity?.window?.statusBarColor = ContextCompat.getColor(requireContext(), R.color.branding_primary)

        binding!!.fragWebTopbar.cellTopbarTitle.text = RFConstant.LANG.getText("trip-history-title")
        val viewPager = binding!!.viewPager
        val tabLayout = binding!!.tabLayout
        // The pages are managed by the child fragment manager and tied to the view's lifecycle
        // rather than the fragment's.
        val adapter = ViewPagerAdapter(childFragmentManager, viewLifecycleOwner.lifecycle)
        viewPager.adapter = adapter

        // The tab at position n takes entry n of tripsArray, so that collection must have an entry
        // for every page the adapter reports.
        val strategy = TabLayoutMediator.TabConfigurationStrategy { tab: TabLayout.Tab, position: Int ->
            tab.text = tripsArray[position]
        }

        TabLayoutMediator(
            tabLayout, viewPager, strategy
        ).attach()
        binding!!.fragWebTopbar.cellTopbarBtnLeft.setImageResource(R.drawable.ic_arrow_back_black)
        binding!!.fragWebTopbar.cellTopbarBtnLeft.setOnClickListener {
            presenter.pop()
        }
        binding!!.fragWebTopbar.cellTopbarBtnRight.setOnClickListener{
            presenter.onHelpClicked()
        }

    }

    /**
     * Needs the view to exist: the ?. lines skip quietly when binding is null, but the !! lines
     * throw.
     */
    override fun onThemeChange(resPack: ResPackage, inDayTime: Boolean) {
        this.binding?.fragWebTopbar?.root?.setBackgroundColor(resPack.colorBrand.primary)
        this.binding?.fragWebTopbar?.cellTopbarBtnLeft?.setColorFilter(resPack.colorTextOnPrimary.primary)
        this.binding?.fragWebTopbar?.cellTopbarTitle?.setTextColor(resPack.colorTextOnPrimary.primary)

        binding!!.fragWebTopbar.cellTopbarBtnRight.setImageResource(R.drawable.ic_help_circle)
        this.binding?.fragWebTopbar?.cellTopbarBtnRight?.setColorFilter(resPack.colorTextOnPrimary.primary)
        binding!!.fragWebTopbar.cellTopbarBtnRight.setVisibility(View.VISIBLE)

        this.binding?.tabLayout?.setBackgroundColor(resPack.colorRegularText.secondary)
        // First colour is for unselected tabs, second for the selected tab.
        this.binding?.tabLayout?.setTabTextColors(resPack.colorMenuSecondaryTitleText.primary, resPack.colorRegularText.primary)

        this.isDayTime = inDayTime
        // The presenter is told only after the view has been recoloured.
        this.presenter.onThemeChanged(inDayTime)
    }

    override fun onResume() {
        super.onResume()
        presenter.onResume()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding lets the view hierarchy be released while the fragment instance
        // itself can live on.
        binding = null
    }

    override fun onDestroy() {
        RFLog.d("TripHistoryFragment", "onDestroy()")
        // Presenter cleanup runs before the fragment's own destruction.
        presenter.onDestroy()
        super.onDestroy()
    }

}
