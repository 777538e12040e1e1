/*
 * Feeds a ViewPager with one page per vehicle, plus a trailing page that holds an add-vehicle
 * button. Pages are either built in code or inflated from CellProfileVehiclePagerBinding, and they
 * are colored from the region resource pack. instantiateItem attaches each page and returns the
 * view itself as its key, and destroyItem detaches it. Taps push VehicleFragment or CarFragment
 * through the presenter's activity router with a right-slide animation. When the activity or
 * router is null, a tap does nothing.
 */
package com.lantetix.rf.pages.profile

import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.view.isVisible
import androidx.viewpager.widget.PagerAdapter

import com.lantetix.core.entities.user.VehicleInfo
import com.lantetix.rf.R
import com.lantetix.rf.databinding.CellProfileVehiclePagerBinding
import com.lantetix.rf.pages.profile.vehicle.car.CarFragment
import com.lantetix.rf.pages.profile.vehicle.one.VehicleFragment
import com.lantetix.rf.services.holders.RFRouterHolder
import com.lantetix.rf.services.providers.RFRegionProvider
import com.lantetix.rf.utils.RFConstant

internal class VehiclePagerAdapter(
    private val vehicles: List<VehicleInfo>,
    private val presenter: ProfilePresenter
) : PagerAdapter() {

    override fun getCount(): Int {
        // The extra slot is the add page, so an empty list still gives one page. For example, two
        // vehicles give positions 0, 1 and 2, and 2 is the add page.
        return vehicles.size + 1
    }

    override fun isViewFromObject(view: View, item: Any): Boolean {
        // instantiateItem returns the page view as its key, so comparing the view with the key is
        // enough.
        return view == item
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Resolved on every call from the container's context, so colors and drawables follow the
        // current region pack.
        val resPack = RFRegionProvider.getResPack(container.context)
        val ret =
            if (position == vehicles.size) {
                val ret = FrameLayout(container.context)

                val btnContainer = LinearLayoutCompat(container.context)
                val btn = AppCompatImageButton(container.context)
                val tv = AppCompatTextView(container.context)
                // One params object is passed to both the button and the label, so both share the
                // same gravity and the edge_s start and end margins.
                val params = LinearLayoutCompat.LayoutParams(
                    LinearLayoutCompat.LayoutParams.WRAP_CONTENT,
                    LinearLayoutCompat.LayoutParams.WRAP_CONTENT
                )
                btn.setBackgroundColor(Color.TRANSPARENT)
                btn.setImageResource(R.drawable.ic_add)
                btn.setColorFilter(resPack.colorIcon.primary)
                tv.text = RFConstant.LANG.getText("frag_profile_add_new_vehicle")
                tv.setTextColor(resPack.colorText.primary)
                params.gravity = Gravity.CENTER
                params.gravity = Gravity.CENTER_VERTICAL
                params.marginStart = container.context.resources.getDimensionPixelSize(R.dimen.edge_s)
                params.marginEnd = container.context.resources.getDimensionPixelSize(R.dimen.edge_s)
                btnContainer.orientation = LinearLayoutCompat.HORIZONTAL
                btnContainer.background = resPack.drawableBtn.secondary
                btnContainer.addView(btn, params)
                btnContainer.addView(tv, params)
                // Opens a VehicleFragment without calling setVehicleInfo, unlike the edit button
                // below, which passes the vehicle.
                btnContainer.setOnClickListener {
                    presenter.activity?.router?.push(
                        VehicleFragment(),
                        RFRouterHolder.Animation.RIGHT_SLIDE
                    )
                }
                // The row is wrap-width and rectangle_btn_m_h high, and it is centered in a
                // FrameLayout that fills the page.
                val btnContainerParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    container.context.resources.getDimensionPixelSize(R.dimen.rectangle_btn_m_h)
                )
                btnContainerParams.gravity = Gravity.CENTER
                ret.addView(btnContainer, btnContainerParams)
                ret.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                ret
            } else {
                // If any entry is null, every position below vehicles.size shows this placeholder
                // instead of its own vehicle. The whole list is scanned on each call.
                if (vehicles.any { it == null }) {
                    val binding = CellProfileVehiclePagerBinding.inflate(
                        LayoutInflater.from(container.context),
                        container,
                        false
                    )

                    binding.cellProfileVehiclePagerContainer.setBackgroundColor(resPack.colorContainerBackground.primary)

                    binding.cellProfileVehiclePagerIcon.setImageResource(R.drawable.ic_car)
                    // The placeholder always uses the green tint, which a real vehicle gets only
                    // when it is primary.
                    binding.cellProfileVehiclePagerIcon.setColorFilter(resPack.colorGreenIcon.primary)

                    binding.cellProfileVehiclePagerContainer.setOnClickListener {
                        presenter.activity?.router?.push(
                            CarFragment(),
                            RFRouterHolder.Animation.RIGHT_SLIDE
                        )
                    }

                    // Shows the localized no-vehicle text as the name. The plate and transponder
                    // views are made visible, but their text is left as inflated.
                    binding.cellProfileVehiclePagerName.text =
                        RFConstant.LANG.getText("main_fragment_no_vehicle_positive")
                    binding.cellProfileVehiclePagerName.setTextColor(resPack.colorText.primary)

                    binding.cellProfileVehiclePagerPlate.isVisible = true
                    binding.cellProfileVehiclePagerPlate.setTextColor(resPack.colorText.primary)

                    binding.cellProfileVehiclePagerTransponder.isVisible = true
                    binding.cellProfileVehiclePagerTransponder.setTextColor(resPack.colorText.primary)

                    binding.cellProfileVehiclePagerEdit.isVisible = false
                    binding.cellProfileVehiclePagerEdit.setColorFilter(resPack.colorText.secondary)

                    binding.root
                } else {
                    // Indexing cannot go out of range here, because this branch only runs when
                    // position is below vehicles.size.
                    val vehicle = vehicles[position]
                    // Decides the icon tint: green for the primary vehicle, the normal icon color
                    // for the others.
                    val isPrimary = presenter.interactor.isPrimaryVehicle(vehicle)
                    val binding = CellProfileVehiclePagerBinding.inflate(
                        LayoutInflater.from(container.context),
                        container,
                        false
                    )

                    binding.cellProfileVehiclePagerContainer.setBackgroundColor(resPack.colorContainerBackground.primary)

                    binding.cellProfileVehiclePagerIcon.setImageResource(R.drawable.ic_car)
                    binding.cellProfileVehiclePagerIcon.setColorFilter(
                        if (isPrimary) resPack.colorGreenIcon.primary
                        else resPack.colorIcon.primary
                    )

                    // Tapping the card opens CarFragment without passing this vehicle.
                    binding.cellProfileVehiclePagerContainer.setOnClickListener {
                        presenter.activity?.router?.push(
                            CarFragment(),
                            RFRouterHolder.Animation.RIGHT_SLIDE
                        )
                    }

                    binding.cellProfileVehiclePagerName.text = vehicle.nickName
                    binding.cellProfileVehiclePagerName.setTextColor(resPack.colorText.primary)

                    binding.cellProfileVehiclePagerPlate.isVisible = true
                    binding.cellProfileVehiclePagerPlate.text = vehicle.plateNumber
                    binding.cellProfileVehiclePagerPlate.setTextColor(resPack.colorText.primary)

                    binding.cellProfileVehiclePagerTransponder.isVisible = true
                    binding.cellProfileVehiclePagerTransponder.text = vehicle.transponderId
                    binding.cellProfileVehiclePagerTransponder.setTextColor(resPack.colorText.primary)

                    binding.cellProfileVehicleCurrent.text = (
                        RFConstant.LANG.getText("frag_profile_basic_vehicle_label")
                    )

                    binding.cellProfileVehiclePagerEdit.isVisible = false
                    binding.cellProfileVehiclePagerEdit.setColorFilter(resPack.colorText.secondary)
                    // The edit action opens VehicleFragment loaded with this vehicle through
                    // setVehicleInfo.
                    binding.cellProfileVehiclePagerEdit.setOnClickListener {
                        presenter.activity?.router?.push(
                            VehicleFragment().setVehicleInfo(vehicle),
                            RFRouterHolder.Animation.RIGHT_SLIDE
                        )
                    }

                    binding.root
                }
            }
        // PagerAdapter expects instantiateItem to add its page to the container. The same view is
        // returned as the key that destroyItem later receives.
        container.addView(ret)
        return ret
    }

    override fun destroyItem(container: ViewGroup, position: Int, view: Any) {
        // Only View keys are removed. Since instantiateItem returns a View on every branch, every
        // page is detached here.
        if (view is View) {
            container.removeView(view)
        }
    }
}
