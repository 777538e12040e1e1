package com.lantetix.rf.pages.main.notation

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.apis.abstracts.RFFragment
import com.lantetix.rf.databinding.FragmentNotationBinding
import com.lantetix.rf.entities.internal.ResPackage

/**
 * (!) Notation Fragment
 *
 * Fragment responsible for displaying a notation tool for the user.
 */
class NotationFragment : RFFragment(), NotationContract.ViewCtrl {
    private lateinit var binding: FragmentNotationBinding
    private lateinit var presenter: NotationContract.Presenter

    /**
     * Initialization task of mvp component includes
     *
     * @param context the activity context
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The presenter is built here so it exists before onViewCreated and onResume use it. The
        // cast throws if the host is not an RFActivity.
        presenter = NotationPresenter(context as RFActivity, this)
    }

    /**
     * Event for the initial view generation
     *
     * @param inflater the inflator
     * @param container the UI container view
     * @param savedInstanceState the saved state bundle
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentNotationBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Event when the view finish loading
     *
     * @param view the UI view
     * @param savedInstanceState the stored state bundle
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The root of the inflated layout must itself be a RecyclerView, or this cast throws.
        val recyclerView = view as RecyclerView
        // Each new view gets the presenter's single adapter, so notices added earlier still show
        // after the view is recreated.
        recyclerView.adapter = presenter.getRecyclerAdapter()
        recyclerView.addItemDecoration(presenter.getDecorator())
    }

    /**
     * Event on the resuming process
     */
    override fun onResume() {
        super.onResume()
        presenter.onResume()
    }

    /**
     * Event on the destroy process
     */
    override fun onDestroy() {
        // Disposes the presenter's subscriptions before the fragment finishes destroying, so no
        // later event reaches the adapter.
        presenter.onDestroy()
        super.onDestroy()
    }

    /**
     * Event on theme change
     *
     * @param resPack the selected theme resource pack
     * @param inDayTime the day time mode
     */
    override fun onThemeChange(resPack: ResPackage, inDayTime: Boolean) {}
}
