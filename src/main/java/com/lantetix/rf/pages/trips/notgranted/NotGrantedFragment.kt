/*
 * Shows a trip list in a RecyclerView whose adapter comes from the presenter. It forwards resume,
 * destroy and theme events to that presenter. When the user scrolls to the bottom of the list, it
 * asks the presenter for another page. The presenter calls hideProgressDialog back once loading
 * ends.
 */
package com.lantetix.rf.pages.trips.notgranted

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import com.lantetix.rf.apis.abstracts.RFFragment
import com.lantetix.rf.databinding.FragmentNotGrantedBinding
import com.lantetix.rf.entities.internal.ResPackage
import com.lantetix.rf.utils.RFConstant

class NotGrantedFragment : RFFragment(), NotGrantedContract.ViewCtrl {
	private var binding: FragmentNotGrantedBinding? = null
	private lateinit var presenter: NotGrantedContract.Presenter
	var currentPage = 1

	override fun onAttach(context: Context) {
		super.onAttach(context)
		// The presenter is created here, before onCreateView, so the lateinit field is set before
		// onViewCreated, onResume and onDestroy use it.
		presenter = NotGrantedPresenter(this, context)
	}

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
		// The binding exists only from here until onDestroyView, and the non-null assertions below
		// rely on that window.
		binding = FragmentNotGrantedBinding.inflate( inflater, container, false)
		return binding!!.root
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		binding!!.progressBar!!.visibility = View.VISIBLE
		val fragHistoryRecycler: RecyclerView = binding!!.fragHistoryRecycler
		fragHistoryRecycler.setAdapter(presenter.getAdapter())
		binding!!.tvContact!!.setText(RFConstant.LANG!!.getText("trip-history-contact-us-title"))

		binding!!.fragHistoryRecycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
			override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
				super.onScrolled(recyclerView, dx, dy)

				// canScrollVertically(1) returns false once the list cannot move further down,
				// meaning the last item is showing.
				if (!binding!!.fragHistoryRecycler.canScrollVertically(1)) {
					//Update the next page and hit the API
					if (presenter.getTotalTrips() >= presenter.getTripSize()) {
						// A new page is requested only while the total is at least the loaded
						// size. For example, a total of 40 with a size of 20 fetches more, and a
						// total of 15 with a size of 20 does not.
						presenter.retrieveMoreTrips()
					}
				}
			}
		})
	}

	override fun onThemeChange(resPack: ResPackage, inDayTime: Boolean) {
		presenter.onThemeChanged(resPack, inDayTime)
		if (inDayTime) {
			if (binding != null) {
				val rlMain: RelativeLayout? = binding!!.rlMain
				rlMain?.setBackgroundColor(resPack.colorBackgroundPalette.primary)
			}
		} else {
			if (binding != null) {
				val rlMain: RelativeLayout? = binding!!.rlMain
				rlMain?.setBackgroundColor(resPack.colorBackgroundPalette.primary)
			}
		}
	}

	/**
	 * The ?. chain makes this do nothing once onDestroyView has set the binding to null.
	 */
	override fun hideProgressDialog() {
		binding?.progressBar?.visibility = View.INVISIBLE
	}

	override fun onResume() {
		super.onResume()
		presenter.onResume()
	}

	override fun onDestroyView() {
		// Setting the adapter to null first removes the RecyclerView's registration on the
		// presenter's adapter, which lives longer than this view.
		binding?.fragHistoryRecycler?.setAdapter(null)
		binding = null
		super.onDestroyView()
	}

	override fun onDestroy() {
		presenter.onDestroy()
		super.onDestroy()
	}
}
