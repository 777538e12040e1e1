/*
 * Turns each (success, text) pair from the end-trip flow into a Triple, with the user's trip
 * status as the third element or null. The interactor is called only when closeTripAfterAudit is
 * set, the first element is true and promo is enabled. Every other case emits one Triple at once.
 */
package com.lantetix.rf.pages.main

import com.lantetix.core.services.providers.RFLog
import com.lantetix.core.utils.RFConstant
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.schedulers.Schedulers

/**
 * flatMap-mapper uit endTrip: haalt na een audit (als promo aan staat) de tripstatus op.
 */
internal class EndTripAuditMapper(
    private val closeTripAfterAudit: Boolean,
    private val presenter: MainPresenter
) : (Pair<Boolean, String>) -> ObservableSource<out Triple<Boolean, String, Pair<Int, Int>?>> {
    override fun invoke(pair: Pair<Boolean, String>): ObservableSource<out Triple<Boolean, String, Pair<Int, Int>?>> {
        // Example: closeTripAfterAudit=true with pair=(false, x) takes this branch and emits
        // (false, x, null).
        return if (!closeTripAfterAudit || !pair.first) {
                RFLog.d("MainPresenter", "endTripPopup - else closeTripAfterAudit.. ")
                Observable.just(Triple(pair.first, pair.second, null))
            }
            else {
                RFLog.d("MainPresenter", "endTripPopup - if closeTripAfterAudit.. ")
                RFLog.d("MainPresenter", "endTripPopup - closeTripAfterAudit: $closeTripAfterAudit ")
                RFLog.d("MainPresenter", "endTripPopup - pair.first: ${pair.first} ")
                if (RFConstant.APP_CONFIG.promoEnabled) {
                    // A failed status request is replaced by the null-status Triple, so the
                    // end-trip stream still gets one item.
                    presenter.interactor.getUserTripStatus()
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .map(EndTripTripleMapper(pair))
                        .onErrorReturnItem(Triple(pair.first, pair.second, null))
                }
                else {
                    Observable.just(Triple(pair.first, pair.second, null))
                }
            }
    }
}
