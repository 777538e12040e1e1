/*
 * Supplies a ViewPager2 with three trip tabs whose fragments are created on demand by position: 0
 * shows all trips, 1 granted trips, and any other position not-granted trips.
 */
package com.lantetix.rf.pages.trips.triphistory

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.lantetix.rf.pages.trips.all.AllFragment
import com.lantetix.rf.pages.trips.granted.GrantedFragment
import com.lantetix.rf.pages.trips.notgranted.NotGrantedFragment

/**
 * Must equal the number of tabs that createFragment distinguishes, so the valid positions are 0 to
 * 2.
 */
private const val NUM_TABS = 3

class ViewPagerAdapter(fragmentManager: FragmentManager, lifecycle: Lifecycle) :
    FragmentStateAdapter(fragmentManager, lifecycle) {

    override fun getItemCount(): Int {
        return NUM_TABS
    }

    override fun createFragment(position: Int): Fragment {
        // Position 2 reaches the else branch.
        return when (position) {
            0 -> {
                AllFragment()
            }
            1 -> {
                GrantedFragment()
            }
            else -> NotGrantedFragment()
        }
    }
}
