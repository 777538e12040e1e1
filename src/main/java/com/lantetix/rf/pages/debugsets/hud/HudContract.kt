/*
 * Declares the HUD's view and presenter pair: an empty view marker, and a ViewModel presenter
 * exposing location, speed, bearing, HOV-polygon and update-interval LiveData plus resume/pause
 * hooks.
 */
package com.lantetix.rf.pages.debugsets.hud

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

interface HudContract {
  interface ViewCtrl

  abstract class Presenter : ViewModel() {
    abstract fun onResume()
    abstract fun onPause()

    abstract val inHOVPolygon: LiveData<Boolean>
    abstract val speed: LiveData<Float>
    abstract val bearing: LiveData<Float>
    abstract val latLng: LiveData<Pair<Double, Double>>
    abstract val lastLocationUpdate: LiveData<Long>
    abstract val locationUpdateGapAvg: LiveData<Long>

    abstract fun isInMotion(speed: Float): Boolean
  }
}
