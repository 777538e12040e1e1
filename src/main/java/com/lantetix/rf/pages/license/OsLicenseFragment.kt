/*
 * Shows the open-source license list. onAttach builds the presenter from the host activity.
 * onCreateView inflates the layout through view binding and keeps the binding. onViewCreated sets
 * up the top bar's back button and title and attaches the presenter's adapter to the recycler.
 * onThemeChange recolours the top bar and the list whenever the binding exists.
 */
package com.lantetix.rf.pages.license

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lantetix.rf.R
import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.apis.abstracts.RFFragment
import com.lantetix.rf.databinding.FragmentOslicenseBinding
import com.lantetix.rf.entities.internal.ResPackage
import com.lantetix.rf.utils.RFConstant

class OsLicenseFragment: RFFragment(), OsLicenseContract.ViewCtrl {
    override val reportName = "OsLicenseFragment"
    private var binding: FragmentOslicenseBinding? = null

    private lateinit var presenter: OsLicenseContract.Presenter

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws if the host is not an RFActivity. The presenter must exist here because
        // onViewCreated uses it right after.
        presenter = OsLicensePresenter(context as RFActivity)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentOslicenseBinding.inflate(inflater, container, false)
        // Kept so onViewCreated and onThemeChange can reach the views; it stays null until this
        // runs.
        this.binding = binding
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding!!.fragOslicenseTopbar.cellTopbarBtnLeft.setImageResource(R.drawable.ic_arrow_back_black)
        binding!!.fragOslicenseTopbar.cellTopbarBtnLeft.setOnClickListener {
            presenter.onPop()
        }
        // The title comes from the app's language table by key.
        binding!!.fragOslicenseTopbar.cellTopbarTitle.text = RFConstant.LANG.getText("frag_oslicense_title")

        binding!!.fragOslicenseRecycler.adapter = presenter.getAdapter()
        // Lays the rows out vertically, in normal rather than reversed order.
        binding!!.fragOslicenseRecycler.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
    }

    override fun onThemeChange(resPack: ResPackage, inDayTime: Boolean){
        // Theme changes can arrive while the binding is still null, before the view is inflated,
        // so each part is recoloured only when present.
        if(binding?.fragOslicenseTopbar != null) {
            binding!!.fragOslicenseTopbar.root.setBackgroundColor(resPack.colorBackground.primary)
            binding!!.fragOslicenseTopbar.cellTopbarBtnLeft.setColorFilter(resPack.colorBrand.primary)
            binding!!.fragOslicenseTopbar.cellTopbarTitle.setTextColor(resPack.colorText.primary)
        }
        if(binding?.fragOslicenseRecycler != null) {
            binding!!.fragOslicenseRecycler.setBackgroundColor(resPack.colorBackground.secondary)
        }
    }

}
