/*
 * Hosts the trip history screen: its first page is a new TripHistoryFragment, and a back press
 * runs the base handling, logs, then finishes the activity.
 */
package com.lantetix.rf.pages.trips

import androidx.fragment.app.Fragment

import com.lantetix.core.services.providers.RFLog
import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.databinding.ActivityTripHistoryBinding
import com.lantetix.rf.pages.trips.triphistory.TripHistoryFragment
import com.lantetix.rf.utils.RFConstant

/**
 * Top-level labels, looked up once when this file's values are initialized, in the order all,
 * granted, not-granted.
 */
val tripsArray = arrayOf(
  RFConstant.LANG.getText("all-filter"),
  RFConstant.LANG.getText("granted"),
  RFConstant.LANG.getText("not-granted")
)

class TripHistoryActivity : RFActivity() {
  lateinit var binding: ActivityTripHistoryBinding

  override fun setFirstPage(): Fragment {
    return TripHistoryFragment()
  }

  override fun lazyInitials() {

  }

  override fun onBackPressed() {
    super.onBackPressed()
    RFLog.d("TripHistoryActivity", "onBackPressed: ___")
    finish()
  }
}
