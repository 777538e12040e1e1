/*
 * Shows the vehicle list page: a top bar with a back button and an add label, above a recycler
 * whose adapter comes from the presenter. The presenter is built in onAttach from the host
 * activity, so it exists before onViewCreated asks for the adapter and wires the clicks to pop and
 * addNewVehicle. The binding is set in onCreateView and read with !! in onViewCreated, which
 * depends on Android calling them in that order. onResume and onPause are forwarded, and
 * onThemeChange recolors the bar and container.
 */
package com.lantetix.rf.pages.profile.vehicle.list

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lantetix.rf.R
import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.apis.abstracts.RFFragment
import com.lantetix.rf.databinding.FragmentVehicleListBinding
import com.lantetix.rf.entities.internal.ResPackage
import com.lantetix.rf.utils.RFConstant
import com.lantetix.rf.utils.widgets.RecyclerEdge

class VehicleListFragment : RFFragment(), VehicleListContract.ViewCtrl {

    private var binding: FragmentVehicleListBinding? = null

    private lateinit var presenter: VehicleListContract.Presenter

    override val reportName: String = "VehicleListFragment"

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws ClassCastException if the host activity is not an RFActivity.
        presenter = VehicleListPresenter(context as RFActivity, this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToParent is false because the fragment manager adds the returned view itself.
        binding = FragmentVehicleListBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Labels come from RFConstant.LANG by key, so the text follows the current language table.
        binding!!.fragVehicleListTopbar.cellTopbarTitle.text = RFConstant.LANG.getText("frag_vehicle_list_title")
        binding!!.fragVehicleListTopbar.cellTopbarBtnLeft.setImageResource(R.drawable.ic_arrow_back_black)
        binding!!.fragVehicleListTopbar.cellTopbarBtnLeft.setOnClickListener {
            presenter.pop()
        }

        binding!!.fragVehicleListTopbar.cellTopbarTextRight.text = RFConstant.LANG.getText("frag_vehicle_list_add")
        // The right text slot is made visible here to show the add action on this page.
        binding!!.fragVehicleListTopbar.cellTopbarTextRight.visibility = View.VISIBLE
        binding!!.fragVehicleListTopbar.cellTopbarTextRight.setOnClickListener {
            presenter.addNewVehicle()
        }

        binding!!.fragVehicleListRecycler.apply {
            adapter = presenter.getAdapter()
        }
        binding!!.fragVehicleListRecycler.addItemDecoration(RecyclerEdge(R.dimen.decorator))

    }

    override fun onResume() {
        super.onResume()
        presenter.onResume()
    }

    override fun onPause() {
        // The presenter pauses before the superclass call, the reverse of onResume's order.
        presenter.onPause()
        super.onPause()
    }

    override fun onThemeChange(resPack: ResPackage, inDayTime: Boolean) {
        // Each ?. chain does nothing while binding is null, for example before onCreateView runs.
        binding?.fragVehicleListTopbar?.root?.setBackgroundColor(resPack.colorBackground.primary)
        binding?.fragVehicleListContainer?.setBackgroundColor(resPack.colorBackground.secondary)
        binding?.fragVehicleListTopbar?.cellTopbarBtnLeft?.setColorFilter(resPack.colorTextOnPrimary.primary)
        binding?.fragVehicleListTopbar?.cellTopbarTitle?.setTextColor(resPack.colorTextOnPrimary.primary)
        binding?.fragVehicleListTopbar?.cellTopbarTextRight?.setTextColor(resPack.colorBrand.primary)
    }
}
