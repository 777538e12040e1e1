/*
 * Shows one permission request at a time. Header height and icon position are sized from the
 * screen width, and button clicks are forwarded to the presenter. The fragment renders whatever
 * permission detail and button text the presenter's LiveData emit. The presenter is created in
 * onAttach, so it exists before onViewCreated subscribes to it. Theme colours are applied through
 * the nullable binding, so onThemeChange does nothing while no view is inflated.
 */
package com.lantetix.rf.pages.entry.permission

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import com.lantetix.rf.apis.abstracts.RFFragment
import com.lantetix.rf.databinding.FragmentPermissionBinding
import com.lantetix.rf.entities.internal.ResPackage

class PermissionFragment: RFFragment(), PermissionContract.ViewCtrl {

    /**
     * Set in onAttach; any access before attach throws because it is lateinit.
     */
    private lateinit var presenter: PermissionContract.Presenter
    private var binding: FragmentPermissionBinding? = null

    // Life Cycle
    override fun onAttach(context: Context) {
        super.onAttach(context)
        presenter = PermissionPresenter(context)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        this.binding = FragmentPermissionBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // 手机区分
        val postTop = minOf(250.dp2px(), maxOf(0, requireContext().resources.displayMetrics.widthPixels / 3 - 70.dp2px()))
        this.binding?.fragPermissionTop?.apply {
            // The header ends 70dp below the icon's top margin, so the icon overlaps the header's
            // lower edge.
            layoutParams.height = postTop + 70.dp2px()
            // Assigning the layout params back makes the view lay itself out again; changing
            // height alone does not.
            layoutParams = layoutParams
        }
        this.binding?.fragPermissionIcon?.apply {
            val lp = layoutParams as RelativeLayout.LayoutParams
            lp.topMargin = postTop
            layoutParams = lp
        }
        // The oval background is coloured later in onThemeChange, and the cast there relies on it
        // being a GradientDrawable.
        this.binding?.fragPermissionIcon?.background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
        }

        // 绑定 BTN
        this.binding?.fragPermissionBtn?.setOnClickListener {
            presenter.btnOnClick()
        }

        // 监听数据
        presenter.permissionLive.observe(viewLifecycleOwner) {
            binding?.fragPermissionIcon?.apply {
                // A permission detail without an icon hides the icon view instead of keeping the
                // previous image.
                it.icon?.let { res ->
                    setImageResource(res)
                    visibility = View.VISIBLE
                } ?: run {
                    visibility = View.GONE
                }
            }
            this.binding?.fragPermissionTitle?.text = it.title
            this.binding?.fragPermissionDesc?.text = it.desc
        }
        presenter.btnTextLive.observe(viewLifecycleOwner) {
            this.binding?.fragPermissionBtn?.text = it
        }
    }

    /**
     * Every colour comes from the given resource package, so switching themes only needs this
     * method called again.
     */
    override fun onThemeChange(resPack: ResPackage, inDayTime: Boolean) {
        this.binding?.root?.setBackgroundColor(resPack.colorBackground.primary)

        this.binding?.fragPermissionTop?.setBackgroundColor(resPack.colorMenuBanner.primaryAlpha(1.0))
        this.binding?.fragPermissionDecor?.setBackgroundColor(resPack.colorBackground.secondary)
        this.binding?.fragPermissionBtn?.setBackground(resPack.drawableBtn.primary)

        this.binding?.fragPermissionIcon?.setColorFilter(resPack.colorBtnText.primary)
        (this.binding?.fragPermissionIcon?.background as GradientDrawable?)?.setColor(resPack.colorGreenIcon.primary)

        this.binding?.fragPermissionTitle?.setTextColor(resPack.colorText.primary)
        this.binding?.fragPermissionDesc?.setTextColor(resPack.colorText.secondary)
        this.binding?.fragPermissionBtn?.setTextColor(resPack.colorButtonText.primary)
    }
}
