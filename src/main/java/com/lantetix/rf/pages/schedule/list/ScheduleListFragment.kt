/*
 * Shows a user's schedules in a list under a top bar with a back button and an add action. Both
 * actions and the list adapter come from a presenter built in onAttach, and onViewCreated depends
 * on it, which the fragment lifecycle runs first. The user is the one passed to setUser before
 * attachment, or else the provider's current user. Rows are redrawn on resume and when the page is
 * shown again, and onThemeChange recolours the bar and list for day or night.
 */
package com.lantetix.rf.pages.schedule.list

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.lantetix.core.entities.user.RFUser
import com.lantetix.rf.R
import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.apis.abstracts.RFFragment
import com.lantetix.rf.databinding.FragmentScheduleListBinding
import com.lantetix.rf.entities.internal.ResPackage
import com.lantetix.rf.services.providers.RFUserProvider
import com.lantetix.rf.utils.RFConstant
import com.lantetix.rf.utils.widgets.RecyclerEdge

class ScheduleListFragment: RFFragment(), ScheduleListContract.ViewCtrl {
    override val reportName: String = "ScheduleListFragment"

    private var binding: FragmentScheduleListBinding? = null
    private var user: RFUser? = null
    /**
     * Returns this so it can be chained on construction; it only has effect if called before
     * onAttach, since the presenter captures the user there.
     */
    fun setUser(user: RFUser): ScheduleListFragment {
        this.user = user
        return this
    }
    /**
     * Set in onAttach and used by the click listeners and the adapter lookup, so nothing here may
     * touch it before attachment.
     */
    private lateinit var presenter: ScheduleListContract.Presenter

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast assumes the hosting activity is an RFActivity, and the user falls back to the
        // provider's current user when setUser was never called.
        presenter = ScheduleListPresenter(context as RFActivity, this, this.user ?: RFUserProvider.currentUser())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentScheduleListBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The binding is non-null here because onCreateView inflated it just before, which the
        // double-bang accesses rely on.
        binding!!.fragScheduleListTopbar.cellTopbarTitle.text = RFConstant.LANG.getText("frag_schedule_list_title")

        // Set Topbar's left button
        // First we are setting like back button but using the router we are putting as the POP method when we click
        binding!!.fragScheduleListTopbar.cellTopbarBtnLeft.setImageResource(R.drawable.ic_arrow_back_black)
        binding!!.fragScheduleListTopbar.cellTopbarBtnLeft.setOnClickListener {
            // Disabling the button stops a second tap from asking the router to pop again while
            // the first pop is under way.
            it.isEnabled = false
            presenter.onPop()
        }
        // Settings for the Topbar's right button
        binding!!.fragScheduleListTopbar.cellTopbarTextRight.text = RFConstant.LANG.getText("frag_schedule_list_add")
        binding!!.fragScheduleListTopbar.cellTopbarTextRight.visibility = View.VISIBLE
        binding!!.fragScheduleListTopbar.cellTopbarTextRight.setOnClickListener {
            presenter.addNew()
        }
        // The adapter is built lazily by the presenter over the user's schedule list, so the same
        // instance is returned each time.
        binding!!.fragScheduleListRecycler.adapter = presenter.getAdapter()
        binding!!.fragScheduleListRecycler.addItemDecoration(RecyclerEdge(R.dimen.decorator))
    }

    override fun onResume() {
        super.onResume()
        // Redraws every row so edits made on other pages to the shared schedule list appear on
        // return.
        binding?.fragScheduleListRecycler?.adapter?.notifyDataSetChanged()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // The router hides this page under the ones it pushes and shows it again on pop, with no
        // resume, so the rows are redrawn here too.
        if (!hidden) binding?.fragScheduleListRecycler?.adapter?.notifyDataSetChanged()
    }

    override fun onDestroy() {
        // Dropped so the view tree is not held past destruction, and the safe calls elsewhere then
        // do nothing.
        binding = null
        super.onDestroy()
    }

    override fun onThemeChange(
        resPack: ResPackage,
        inDayTime: Boolean
    ) {
        // Day mode takes the normal background and text colours, night mode the dark ones; the
        // back arrow keeps the brand colour from resPack in both.
        if (inDayTime) {
            binding?.fragScheduleListTopbar?.root?.setBackgroundColor(resHolder.colorBackground.primary)
            binding?.fragScheduleListTopbar?.cellTopbarTitle?.setTextColor(resHolder.colorText.primary)
            binding?.fragScheduleListTopbar?.cellTopbarBtnLeft?.setColorFilter(resPack.colorBrand.primary)
            binding?.fragScheduleListTopbar?.cellTopbarTextRight?.setTextColor(resHolder.colorText.secondary)
            binding?.fragScheduleListRecycler?.setBackgroundColor(resHolder.colorBackground.secondary)
        }
        else {
            binding?.fragScheduleListTopbar?.root?.setBackgroundColor(resHolder.colorBackgroundDark.primary)
            binding?.fragScheduleListTopbar?.cellTopbarTitle?.setTextColor(resHolder.colorTextDark.primary)
            binding?.fragScheduleListTopbar?.cellTopbarBtnLeft?.setColorFilter(resPack.colorBrand.primary)
            binding?.fragScheduleListTopbar?.cellTopbarTextRight?.setTextColor(resHolder.colorTextDark.secondary)
            binding?.fragScheduleListRecycler?.setBackgroundColor(resHolder.colorBackgroundDark.secondary)
        }
    }
}
