/*
 * Shows a scrollable list of all trips; the adapter and paging come from a presenter built on
 * attach. When the list can no longer scroll down, it compares the loaded trip count with the
 * total and asks the presenter for more. It also exposes hideProgressDialog so the presenter can
 * end the loading state. The binding exists only between onCreateView and onDestroyView. The
 * presenter lives until onDestroy.
 */
package com.lantetix.rf.pages.trips.all

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.lantetix.core.services.providers.RFLog
import com.lantetix.rf.apis.abstracts.RFFragment
import com.lantetix.rf.databinding.FragmentAllBinding
import com.lantetix.rf.entities.internal.ResPackage
import com.lantetix.rf.utils.RFConstant

class AllFragment : RFFragment(), AllContract.ViewCtrl {
  private lateinit var presenter: AllContract.Presenter
  private var binding: FragmentAllBinding? = null
  var currentPage: Int = 1

  override fun onAttach(context: Context) {
    super.onAttach(context)

    // Built on attach, so it exists before any view callback and outlives view recreation until
    // onDestroy.
    presenter = AllPresenter(this, context)
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    // Kept nullable and set back to null in onDestroyView, so onThemeChange and hideProgressDialog
    // skip work when no view exists. Other methods use !! and assume the view is alive.
    val binding = FragmentAllBinding.inflate(inflater, container, false)
    this.binding = binding
    return binding.root
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    RFLog.d("AllFragment", "onViewCreated()")

    // Stays visible until hideProgressDialog is called.
    binding!!.progressBar.visibility = View.VISIBLE

    // The adapter belongs to the presenter and is attached again to each new view; onDestroyView
    // detaches it.
    binding!!.fragHistoryRecycler.adapter = presenter.getAdapter()

    binding!!.tvContact.text = RFConstant.LANG.getText("trip-history-contact-us-title")

    binding!!.fragHistoryRecycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
      override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        Log.d("AllFragment", "onScrolled()")

        // canScrollVertically(1) is false once the bottom is reached, or when the content fits on
        // screen. Every scroll event at the bottom passes this check.
        if (!binding!!.fragHistoryRecycler.canScrollVertically(1)) {
          val totalAvailableTrips = presenter.getTotalTrips()
          val currentTrips = presenter.getTripSize()

          Log.d("AllFragment", "tripSize: $currentTrips, totalAvailableTrips: $totalAvailableTrips")

          // Don't retrieve more if there are no more trips
          if (currentTrips > totalAvailableTrips)
            return

          presenter.retrieveMoreTrips()
        }
      }
    })
  }

  override fun onThemeChange(resPack: ResPackage, inDayTime: Boolean) {
    // The presenter is told first; then this view sets its own background.
    presenter.onThemeChanged(resPack, inDayTime)

    if (inDayTime) {
      binding?.rlMain?.setBackgroundColor(resPack.colorBackgroundPalette.primary)
    } else {
      binding?.rlMain?.setBackgroundColor(resPack.colorBackgroundPalette.primary)
    }
  }

  override fun hideProgressDialog() {
    // INVISIBLE rather than GONE keeps the bar's space in the layout.
    binding?.progressBar?.visibility = View.INVISIBLE
  }

  override fun onResume() {
    super.onResume()
    presenter.onResume()
  }

  override fun onDestroyView() {
    // The listener captures this fragment and the adapter belongs to the presenter, so both are
    // detached before the binding is dropped.
    binding?.fragHistoryRecycler?.clearOnScrollListeners()
    binding?.fragHistoryRecycler?.adapter = null
    binding = null
    super.onDestroyView()
  }

  override fun onDestroy() {
    RFLog.d("AllFragment", "onDestroy()")

    presenter.onDestroy()
    super.onDestroy()
  }
}
