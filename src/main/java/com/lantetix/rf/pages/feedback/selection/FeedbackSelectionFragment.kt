/*
 * Shows a screen listing feedback and help choices. An optional screenshot Uri can be handed in
 * through setScreenshot before the fragment is shown, and it is kept across recreation through the
 * saved-state bundle. onCreateView must run first: it gets the presenter from ViewModelProvider
 * and restores the screenshot. onViewCreated then passes the screenshot to presenter.attach and
 * puts the presenter's adapter on the recycler. Theme changes recolour the background and the back
 * button.
 */
package com.lantetix.rf.pages.feedback.selection

import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.lantetix.rf.R
import com.lantetix.rf.apis.abstracts.RFFragment
import com.lantetix.rf.databinding.FragmentFeedbackSelectionBinding
import com.lantetix.rf.entities.internal.ResPackage
import com.lantetix.rf.pages.feedback.FeedbackContract

class FeedbackSelectionFragment : RFFragment(), FeedbackContract.Selection.ViewCtrl {

    companion object{
        fun newInstance() = FeedbackSelectionFragment()
    }

    private var screenshot: Uri? = null
    private var binding: FragmentFeedbackSelectionBinding? = null
    private lateinit var presenter: FeedbackSelectionPresenter


    /**
     * Returns the fragment so the call can be chained after newInstance(). The value takes effect
     * only if it is set before onViewCreated, because presenter.attach reads it there.
     */
    fun setScreenshot(screenshot: Uri?): FeedbackSelectionFragment {
        this.screenshot = screenshot
        return this
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        presenter = ViewModelProvider(this)[FeedbackSelectionPresenter::class.java]
        // After recreation, a saved Uri replaces whatever was set. A missing or null entry leaves
        // the current value as it is.
        savedInstanceState?.getParcelable<Uri>("screenshot")?.let { screenshot = it }
        binding = FragmentFeedbackSelectionBinding.inflate(inflater, container, false)
        // The binding was assigned on the line before, so the !! cannot fail here.
        return binding?.root!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        presenter.attach(requireContext(),this,screenshot)

        // Clearing the top bar colour lets the root background set in onThemeChange show through.
        binding!!.fragFeedbackSelectionTopbar.root.setBackgroundColor(Color.TRANSPARENT)

        with(binding!!.fragFeedbackSelectionTopbar.cellTopbarBtnLeft) {
            setImageResource(R.drawable.ic_arrow_back_black)
            setOnClickListener { activity?.onBackPressed() }
        }

        // The adapter belongs to the presenter, which outlives this view because it comes from
        // ViewModelProvider.
        binding!!.fragFeedbackSelectionRecycler.adapter = presenter.getAdapter()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("screenshot", screenshot)
    }

    override fun onDestroyView() {
        // Detaching the adapter first stops the longer-lived adapter from keeping a reference to
        // the destroyed recycler.
        binding?.fragFeedbackSelectionRecycler?.adapter = null
        binding = null
        super.onDestroyView()
    }

    override fun onThemeChange(resPack: ResPackage, inDayTime: Boolean) {
        // The null-checked calls make this do nothing when no view exists.
        binding?.root?.setBackgroundColor(resPack.colorMenuBackground.primary)
        binding?.fragFeedbackSelectionTopbar?.cellTopbarBtnLeft?.setColorFilter(resPack.colorGreenIcon.primary)
    }
    
}
