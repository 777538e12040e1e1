/*
 * Declares the entry interactor. It exposes onboarding items, sign-in status and a pair of Long
 * values as LiveData, plus a region-config Observable and initialiseAfterRegion.
 */
package com.lantetix.rf.pages.entry

import androidx.lifecycle.LiveData

import com.lantetix.rf.entities.OnboardingItem

import io.reactivex.Observable

interface EntryContract {
    interface Interactor {
        val onboardingLive: LiveData<List<OnboardingItem>>
        fun getRegionConfig(): Observable<Boolean>
        val signInStatusLive: LiveData<Boolean>
        fun initialiseAfterRegion()
        val modelPercentageLive: LiveData<Pair<Long, Long>>
    }
}
