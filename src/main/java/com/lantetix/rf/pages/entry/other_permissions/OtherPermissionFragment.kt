/*
 * Shows a permission prompt whose icon, title, description and button label come from LiveData on
 * a presenter, which is created in onAttach from the context. onViewCreated sizes the top banner
 * and icon offset from the screen width, sends button clicks to the presenter and observes both
 * LiveData values for the view's lifetime. onThemeChange recolours the views from a ResPackage.
 * Every view access goes through the nullable binding, so calls made while no view exists do
 * nothing.
 */
package com.lantetix.rf.pages.entry.other_permissions

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.lantetix.rf.apis.abstracts.RFFragment
import com.lantetix.rf.databinding.FragmentPermissionBinding
import com.lantetix.rf.entities.internal.ResPackage
import kotlin.math.max
import kotlin.math.min

class OtherPermissionFragment: RFFragment(), OtherPermissionContract.ViewCtrl {
    /**
     * Set in onCreateView and null before that.
     */
    private var binding: FragmentPermissionBinding? = null
    private lateinit var presenter: OtherPermissionContract.Presenter

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Creating the presenter here means it exists before onViewCreated observes its LiveData.
        presenter = OtherPermissionPresenter(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = FragmentPermissionBinding.inflate(inflater, container, false).also {
        binding = it
    }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Icon offset: a third of the screen width minus 70dp, clamped to [0, 250dp]
        val screenWidth = requireContext().resources.displayMetrics.widthPixels
        // For example, with a 1080px-wide screen, if 70.dp2px() is 210 and 250.dp2px() is 750,
        // then h is 360, 360 - 210 is 150, and the height is 150.
        val height = (screenWidth/3).let { h ->
            min(250.dp2px(), max(0, h-70.dp2px()))
        }

        binding?.fragPermissionTop?.run {
            layoutParams = (layoutParams as ViewGroup.LayoutParams).also {
                // Making the banner 70dp taller than the icon's top margin puts the icon's top
                // 70dp above the banner's bottom edge.
                it.height = height+70.dp2px()
            }
        }
        binding?.fragPermissionIcon?.run {
            layoutParams = (layoutParams as RelativeLayout.LayoutParams).also {
                it.topMargin = height
            }
        }
        // The oval is created here so that onThemeChange can cast it to GradientDrawable and fill
        // it.
        binding?.fragPermissionIcon?.background = GradientDrawable().also {
            it.shape = GradientDrawable.OVAL
        }

        binding?.fragPermissionBtn?.setOnClickListener { presenter.btnOnClick() }

        presenter.permissionLive.observe(viewLifecycleOwner) {
            binding?.fragPermissionIcon?.run {
                // A null icon hides the view; otherwise the resource is set and the view is shown.
                visibility = it.icon?.let { i ->
                    binding?.fragPermissionIcon?.setImageResource(i)
                    View.VISIBLE
                } ?: View.GONE
            }
            binding?.fragPermissionTitle?.text = it.title
            binding?.fragPermissionDesc?.text = it.desc
        }

        presenter.btnTextLive.observe(viewLifecycleOwner) {
            binding?.fragPermissionBtn?.text = it
        }
    }

    /**
     * This returns null until onAttach has set the presenter, and after that a handler that only
     * logs.
     */
    override val backPressOverride: (() -> Unit)? get() = if (this::presenter.isInitialized) { {
        Log.d("OtherPermissionFragment", "backPressOverride")
    }} else null

    override fun onThemeChange(resPack: ResPackage, inDayTime: Boolean) {
        binding?.root?.setBackgroundColor(resPack.colorBackground.primary)
        binding?.fragPermissionTop?.setBackgroundColor(resPack.colorMenuBanner.primaryAlpha(1.0))
        binding?.fragPermissionDecor?.setBackgroundColor(resPack.colorBackground.secondary)

        binding?.fragPermissionBtn?.background = resPack.drawableBtn.primary
        binding?.fragPermissionIcon?.setColorFilter(resPack.colorBtnText.primary)
        (binding?.fragPermissionIcon?.background as GradientDrawable?)?.setColor(resPack.colorGreenIcon.primary)
        binding?.fragPermissionTitle?.setTextColor(resPack.colorText.primary)
        binding?.fragPermissionDesc?.setTextColor(resPack.colorText.secondary)
        binding?.fragPermissionBtn?.setTextColor(resPack.colorButtonText.primary)
    }
}
