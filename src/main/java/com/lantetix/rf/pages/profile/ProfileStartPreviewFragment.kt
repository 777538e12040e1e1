/*
 * Shows the current user's profile read-only as a first-launch preview, with a message and one
 * button added below the inherited profile layout. The user and the read-only state are set when
 * the fragment is built. onViewCreated trims the inherited toolbar to a centred title, then adds a
 * vertical column holding the message and the button. onThemeChange recolours the toolbar, message
 * and button from the given resource package. A click runs whatever step was set through
 * setNextStep, which callers chain because it returns the fragment itself.
 */
package com.lantetix.rf.pages.profile

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import com.lantetix.rf.R
import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.entities.internal.ResPackage
import com.lantetix.rf.services.providers.RFUserProvider
import com.lantetix.rf.utils.RFConstant

class ProfileStartPreviewFragment : ProfileFragment() {

    /**
     * Stays null until setNextStep is called, and a click then does nothing; after any setNextStep
     * call it is never null.
     */
    private var nextStep:((activity: RFActivity) -> Unit)? = null
    private lateinit var msgView:AppCompatTextView
    private lateinit var nextBtn:AppCompatButton

    /**
     * Runs at construction, before any view exists, so the fragment is read-only and bound to the
     * current user from the start.
     */
    init {
        setEditable(false)
        setUser(RFUserProvider.currentUser())
    }
    fun setNextStep(nextStep:((activity: RFActivity) -> Unit)?) : ProfileStartPreviewFragment
    {
        // Without an explicit next step, leave this screen
        this.nextStep = nextStep ?: { (requireActivity() as RFActivity).router.pop() }
        return this
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        // When binding is null the toolbar is left as it is, but the message and button below are
        // still created.
        binding?.apply {
            fragProfileToolbar.cellTopbarBtnLeft.visibility = View.GONE
            fragProfileToolbar.cellTopbarBtnRight.visibility = View.GONE
            fragProfileToolbar.cellTopbarTextRight.visibility = View.GONE

            // The cast assumes the title sits in a LinearLayoutCompat and throws otherwise;
            // assigning the params back applies the zero start margin, which centres the title
            // across the full bar.
            fragProfileToolbar.cellTopbarTitle.layoutParams =
                (fragProfileToolbar.cellTopbarTitle.layoutParams as LinearLayoutCompat.LayoutParams).apply {
                    marginStart = 0
                }

            fragProfileToolbar.cellTopbarTitle.textAlignment = View.TEXT_ALIGNMENT_CENTER
        }

        msgView = AppCompatTextView(requireContext()).apply {
            text = RFConstant.LANG.getText("frag_profile_first_launch_desc")
            textAlignment = View.TEXT_ALIGNMENT_CENTER
        }
        val msgParam = LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.WRAP_CONTENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT).apply {
            gravity = Gravity.CENTER_HORIZONTAL
            marginStart = requireContext().resources.getDimensionPixelSize(R.dimen.edge_m)
            marginEnd = requireContext().resources.getDimensionPixelSize(R.dimen.edge_m)
            bottomMargin = requireContext().resources.getDimensionPixelSize(R.dimen.edge_m)
        }

        nextBtn = AppCompatButton(requireContext()).apply {
            text = RFConstant.LANG.getText("frag_profile_first_launch_btn")
            setTypeface(msgView.typeface, Typeface.BOLD)
            // getDimension already returns pixels, so the size is given in PX units to avoid being
            // scaled a second time.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, requireContext().resources.getDimension(R.dimen.text_title_l))
            // The activity is read at click time and cast to RFActivity, which the next step and
            // the default router pop both need.
            setOnClickListener {

                nextStep?.invoke(requireActivity() as RFActivity)
            }
        }
        // The button is as tall as the rect_btn_m_h dimension, and the same value is used for its
        // side margins, so the button's width is the parent's width minus twice that height.
        val btnParam = LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, requireContext().resources.getDimensionPixelSize(R.dimen.rect_btn_m_h)).apply {
            gravity = Gravity.CENTER_HORIZONTAL
            marginStart = requireContext().resources.getDimensionPixelSize(R.dimen.rect_btn_m_h)
            marginEnd = requireContext().resources.getDimensionPixelSize(R.dimen.rect_btn_m_h)
            bottomMargin = requireContext().resources.getDimensionPixelSize(R.dimen.edge_m)
        }

        // Needs binding's root to be a ViewGroup; the column is added last, so it comes after the
        // existing children.
        binding?.root?.addView(
            LinearLayoutCompat(requireContext()).apply {
                orientation = LinearLayoutCompat.VERTICAL
                addView(msgView, msgParam)
                addView(nextBtn, btnParam)
            }
        )
    }

    /**
     * Reads the lateinit msgView and nextBtn, so it must not run before onViewCreated has set
     * them, or it throws UninitializedPropertyAccessException.
     */
    override fun onThemeChange(resPack: ResPackage, inDayTime: Boolean) {

        super.onThemeChange(resPack, inDayTime)
        binding?.apply {
            fragProfileToolbar.root.setBackgroundColor(resPack.colorBrand.secondary)
            fragProfileToolbar.cellTopbarTitle.setTextColor(Color.WHITE)
        }

        msgView.setTextColor(resPack.colorText.primary)

        nextBtn.background = resPack.drawableBtn.primary
        nextBtn.setTextColor(resPack.colorBtnText.primary)
    }
}
