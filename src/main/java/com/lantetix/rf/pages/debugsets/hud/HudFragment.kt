/*
 * Renders a debug HUD by observing the presenter's LiveData and writing each value into a bound
 * text view. The presenter is fetched in onCreateView, and the observers are attached in
 * onViewCreated against the view's lifecycle. onResume and onPause forward to the presenter. Theme
 * changes recolor the background and labels, while the speed and HOV value fields keep the
 * red/green colors set by their observers.
 */
package com.lantetix.rf.pages.debugsets.hud

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.lantetix.rf.apis.abstracts.RFFragment
import com.lantetix.rf.databinding.FragmentHudBinding
import com.lantetix.rf.entities.internal.ResPackage
import kotlin.math.floor

/**
 * Debug overlay that shows the running condition of the App (location, speed, bearing,
 * HOV polygon state and location update intervals).
 */
class HudFragment : RFFragment(), HudContract.ViewCtrl {

  companion object {
    /**
     * In the observers below, red marks the active state (in motion, inside the HOV polygon) and
     * green the idle one.
     */
    private val GREEN = Color.parseColor("#008A10")
    private val RED = Color.parseColor("#D0001B")
    fun newInstance() = HudFragment()
  }

  private lateinit var binding: FragmentHudBinding
  private lateinit var presenter: HudPresenter

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    // A ViewModelProvider scoped to this fragment returns the same presenter across configuration
    // changes, so its LiveData keeps its latest values.
    presenter = ViewModelProvider(this).get(HudPresenter::class.java)
    binding = FragmentHudBinding.inflate(inflater, container, false)
    return binding.root
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    val tvLatLng = binding.fragHudLatlng
    // Observing with viewLifecycleOwner removes these observers when the view is destroyed, so the
    // bound views are not written after that.
    presenter.latLng.observe(viewLifecycleOwner) {
      tvLatLng.text = String.format("%.6f, %.6f", it.first, it.second)
    }
    val tvSpeed = binding.fragHudSpeed
    presenter.speed.observe(viewLifecycleOwner) {
      // Speed arrives in m/s; for example, 10 m/s shows as "36.0 km/h | 10.0 m/s".
      tvSpeed.text = String.format("%.1f km/h | %.1f m/s", it.ms2kmh(), it)
      tvSpeed.setTextColor(if (presenter.isInMotion(it)) RED else GREEN)
    }
    val tvBearing = binding.fragHudBearing
    presenter.bearing.observe(viewLifecycleOwner) {
      tvBearing.text = String.format("%s (%.2f)", it.toDirection(), it)
    }
    val tvInOutHovPolygon = binding.fragHudInHovPolygon
    presenter.inHOVPolygon.observe(viewLifecycleOwner) {
      tvInOutHovPolygon.text = if (it) "O" else "X"
      tvInOutHovPolygon.setTextColor(if (it) RED else GREEN)
    }
    val tvLastUpdate = binding.fragHudLastUpdate
    presenter.lastLocationUpdate.observe(viewLifecycleOwner) {
      // The value is taken as milliseconds, so 2500 shows as "2.5 s".
      tvLastUpdate.text = String.format("%.1f s", it / 1000f)
    }
    val tvUpdateGapAvg = binding.fragHudAvgUpdate
    presenter.locationUpdateGapAvg.observe(viewLifecycleOwner) {
      tvUpdateGapAvg.text = String.format("%.1f s", it / 1000f)
    }
  }

  override fun onResume() {
    super.onResume()
    presenter.onResume()
  }

  override fun onPause() {
    presenter.onPause()
    super.onPause()
  }

  override fun onThemeChange(resPack: ResPackage, inDayTime: Boolean) {
    // The 0x80 alpha keeps the overlay half transparent over whatever lies beneath it.
    binding.root.setBackgroundColor(Color.parseColor(
      if (inDayTime) "#80FFFFFF" else "#80000000"
    ))
    binding.fragHudLatlngLabel.setTextColor(resPack.colorText.primary)
    binding.fragHudLatlng.setTextColor(resPack.colorText.primary)
    binding.fragHudSpeedLabel.setTextColor(resPack.colorText.primary)
    binding.fragHudBearingLabel.setTextColor(resPack.colorText.primary)
    binding.fragHudBearing.setTextColor(resPack.colorText.primary)
    binding.fragHudInHovPolygonLabel.setTextColor(resPack.colorText.primary)
    binding.fragHudLastUpdateLabel.setTextColor(resPack.colorText.primary)
    binding.fragHudLastUpdate.setTextColor(resPack.colorText.primary)
    binding.fragHudAvgUpdateLabel.setTextColor(resPack.colorText.primary)
    binding.fragHudAvgUpdate.setTextColor(resPack.colorText.primary)
  }

  // Maps a bearing in degrees to one of 8 compass sectors; "X" when no bearing is available.
  private fun Float.toDirection(): String {
    // Exactly 0, exactly 360, negatives and anything above 360 all show as "X".
    return if (this > 0f && this < 360f) {
      // Sectors are 45 degrees wide and shifted by 22.5: 100 gives floor(1.72)=1, which is "E"; 10
      // gives -1 and 350 gives 7, and both fall to "N".
      when (floor((this - 22.5) / 45).toInt()) {
        0 -> "NE"
        1 -> "E"
        2 -> "SE"
        3 -> "S"
        4 -> "SW"
        5 -> "W"
        6 -> "NW"
        else -> "N"
      }
    } else "X"
  }

  /**
   * 1 m/s equals 3.6 km/h.
   */
  private fun Float.ms2kmh() = this * 3.6f
}
