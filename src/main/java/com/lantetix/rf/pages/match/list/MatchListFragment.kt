/*
 * Shows a pull-to-refresh list whose adapter comes from a MatchListPresenter created on attach,
 * and forwards back taps, refreshes, resumes and view teardown to it. The presenter reports
 * loading state back through setRefreshing. The view binding exists only between onCreateView and
 * onDestroyView. So setup in onViewCreated asserts it, while callbacks that may arrive later, such
 * as setRefreshing and onThemeChange, check it for null.
 */
package com.lantetix.rf.pages.match.list

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lantetix.rf.R
import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.apis.abstracts.RFFragment
import com.lantetix.rf.databinding.FragmentMatchListBinding
import com.lantetix.rf.entities.internal.ResPackage
import com.lantetix.rf.utils.RFConstant
import com.lantetix.rf.utils.widgets.RecyclerEdge

class MatchListFragment: RFFragment(), MatchListContract.ViewCtrl {


    /** ************************************************************************ */
    /** Private Variable Declaration */

    private lateinit var presenter: MatchListContract.Presenter
    override val reportName: String = "MatchListFragment"


    /** ************************************************************************ */
    /** RFFragment Overrode Function */

    private var binding: FragmentMatchListBinding? = null
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must be an RFActivity; any other host makes this cast throw when the fragment
        // attaches.
        presenter = MatchListPresenter(context as RFActivity, this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentMatchListBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding!!.fragMatchListTopbar.cellTopbarBtnLeft.setImageResource(R.drawable.ic_arrow_back_black)
        binding!!.fragMatchListTopbar.cellTopbarBtnLeft.setOnClickListener { presenter.onPop() }
        binding!!.fragMatchListTopbar.cellTopbarTitle.text = RFConstant.LANG.getText("frag_match_list_title")

        // The brand's primary colour from the inherited resHolder tints the refresh spinner.
        binding!!.fragMatchListContainer.setColorSchemeColors(resHolder.colorBrand.primary)
        binding!!.fragMatchListContainer.setOnRefreshListener { presenter.onRefresh() }

        // The presenter already exists here because onAttach always runs before view creation.
        binding!!.fragMatchListRecycler.adapter = presenter.getAdapter()
        binding!!.fragMatchListRecycler.addItemDecoration(RecyclerEdge(R.dimen.decorator))
    }

    override fun onResume() {
        super.onResume()
        // Every return to the foreground is forwarded, not just the first display.
        presenter.onResume()
    }

    /**
     * Re-colours the top bar and list background from the given palette; does nothing while no
     * view exists.
     */
    override fun onThemeChange(resPack: ResPackage, inDayTime: Boolean) {
        binding?.let { binding ->
            binding.fragMatchListTopbar.root.setBackgroundColor(resPack.colorBackground.primary)
            binding.fragMatchListTopbar.cellTopbarBtnLeft.setColorFilter(resPack.colorBrand.primary)
            binding.fragMatchListTopbar.cellTopbarTitle.setTextColor(resPack.colorText.primary)
            binding.fragMatchListContainer.setBackgroundColor(resPack.colorBackground.secondary)
        }
    }

    override fun onDestroyView() {
        // Presenter cleanup is tied to the view, and it runs before the binding is released.
        presenter.onDestroy()
        super.onDestroyView()
        // Releasing the binding stops the fragment from holding destroyed views; later callbacks
        // fall through the null checks.
        binding = null
    }


    /** ************************************************************************ */
    /** Overrode Functions - ViewCtrl */

    override fun setRefreshing(isRefreshing: Boolean) {
        // Ignored without a view, so a late result from the presenter cannot crash.
        binding?.fragMatchListContainer?.isRefreshing = isRefreshing
    }
}
