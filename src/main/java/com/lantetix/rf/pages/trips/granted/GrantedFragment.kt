/*
 * Shows the trip list in a RecyclerView whose adapter comes from a presenter built in onAttach, so
 * the presenter exists before any view callback uses it. Scrolling to the bottom asks the
 * presenter for more trips while its loaded count is below its total. Resume, theme and destroy
 * events are passed on to the presenter.
 */
package com.lantetix.rf.pages.trips.granted

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.lantetix.rf.apis.abstracts.RFFragment
import com.lantetix.rf.databinding.FragmentGrantedBinding
import com.lantetix.rf.entities.internal.ResPackage
import com.lantetix.rf.utils.RFConstant

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class GrantedFragment : RFFragment(),
    GrantedContract.ViewCtrl {
    private var binding: FragmentGrantedBinding? = null

    /**
     * Set only in onAttach, and read by onViewCreated, onResume and the scroll listener, so all of
     * these rely on onAttach having run first.
     */
    private lateinit var presenter: GrantedContract.Presenter
    var currentPage = 1//first page is 1
    override fun onAttach(context: Context) {
        super.onAttach(context)
        presenter = GrantedPresenter(
            this,
            context
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentGrantedBinding.inflate(inflater, container, false)
        // Assigned here and set back to null in onDestroyView, so later binding!! calls hold
        // only while the view exists. hideProgressDialog does nothing when there is no view.
        return binding!!.root
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        binding!!.progressBar.visibility = View.VISIBLE
        // The adapter belongs to the presenter, so it outlives this view, and onDestroyView
        // detaches it from the RecyclerView.
        binding!!.fragHistoryRecycler.adapter = presenter.getAdapter()
        binding!!.tvContact.text = RFConstant.LANG.getText("trip-history-contact-us-title")
        //load more  trips
        binding!!.fragHistoryRecycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(
                recyclerView: RecyclerView,
                dx: Int,
                dy: Int
            ) {
                super.onScrolled(recyclerView, dx, dy)
                //check whether the list reached the bottom
                if (!binding!!.fragHistoryRecycler.canScrollVertically(1)) {
                    val total = presenter.getTotalTrips()
                    if (presenter.getTripSize() < total) {
                        presenter.retrieveMoreTrips()
                    }
                }
            }
        })
    }

    override fun onThemeChange(
        resPack: ResPackage,
        inDayTime: Boolean
    ) {
        presenter.onThemeChanged(resPack, inDayTime)
        if (inDayTime) {
            binding?.rlMain?.setBackgroundColor(resPack.colorBackgroundPalette.primary)
        } else {
            binding?.rlMain?.setBackgroundColor(resPack.colorBackgroundPalette.primary)
        }
    }

    override fun hideProgressDialog() {
        // INVISIBLE rather than GONE, so the bar keeps its layout space.
        binding?.progressBar?.visibility = View.INVISIBLE
    }

    override fun onResume() {
        super.onResume()
        presenter.onResume()
    }

    override fun onDestroyView() {
        // The listener and the adapter are removed before the binding is dropped, so the
        // RecyclerView no longer holds the listener, which captures this fragment, or the
        // presenter's adapter.
        binding?.fragHistoryRecycler?.clearOnScrollListeners()
        binding?.fragHistoryRecycler?.adapter = null
        binding = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        // The presenter is torn down here rather than in onDestroyView, because it is created in
        // onAttach and lasts across view recreation.
        presenter.onDestroy()
        super.onDestroy()
    }
}
