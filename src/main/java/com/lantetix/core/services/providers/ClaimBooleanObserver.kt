/*
 * Acts as the Observer of a Boolean check stream: it ignores each value, logs errors by kind, and
 * starts the incentive claim only when the stream completes. On completion it subscribes to the
 * provider's claim observable on the IO scheduler. Each claim result makes the provider emit
 * INCENTIVE_TRIGGERED with the incentive. Normal completion of the claim records the claim time
 * and id in RFConstant.
 */
package com.lantetix.core.services.providers

import android.content.Context
import android.util.Log
import com.lantetix.core.entities.geograph.RFIncentive
import com.lantetix.core.entities.geograph.RFLocation
import com.lantetix.core.services.holders.RFNetworkHolder
import com.lantetix.core.utils.EventTypes
import com.lantetix.core.utils.RFConstant
import com.lantetix.core.utils.isIOException
import com.lantetix.core.utils.isNullPointerException
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

// Waits for the claim check to complete, then submits the claim and emits INCENTIVE_TRIGGERED on a result
internal class ClaimBooleanObserver(
    private val context: Context,
    private val provider: RFIncentiveProvider,
    private val incentive: RFIncentive,
    private val currentTrip: RFTripProvider,
    private val location: RFLocation,
    private val claimMethod: Int
) : Observer<Boolean> {

    private var d: Disposable? = null
    override fun onSubscribe(d: Disposable) {
        this.d = d
    }

    /**
     * Values are ignored, so only completion can lead to a claim.
     */
    override fun onNext(t: Boolean) {}

    override fun onError(error: Throwable) {
        RFLog.d("RFIncentiveProvider", "claimIncentive tr: $error")
        // An error ends the check stream, so onComplete never runs and no claim is submitted.
        if (error.isIOException()) {
            // no network
            val isWifi = RFNetworkHolder(context).isWifiConnected
            val title = if (isWifi) RFConstant.LANG.getText("general_error_wifi_title") else RFConstant.LANG.getText("general_error_network_title")
            val content = if (isWifi) RFConstant.LANG.getText("general_error_wifi_desc") else RFConstant.LANG.getText("general_error_network_desc")
        } else if (error.isNullPointerException()) {
            RFLog.d("RFIncentiveProvider", "onCheckProfile - isNullPointerException")
        } else {
            RFLog.d("RFIncentiveProvider", "onCheckProfile - else")
        }
    }

    override fun onComplete() {
        RFLog.d("RFIncentiveProvider", "claimIncentive - onComplete")
        Log.d("RFIncentiveProvider", "claimIncentive - onComplete")
        // Both subscribeOn and observeOn use Schedulers.io(), so the callbacks below run on an IO
        // thread, not the main thread.
        provider.claimIncentiveObservable(incentive, currentTrip, location, claimMethod).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(object : Observer<RFIncentive.ClaimResult> {
            private var d: Disposable? = null
            override fun onComplete() {
                // These are set only on normal completion, so a failed claim leaves the previous
                // time and id in place.
                RFConstant.lastClaimIncentiveTime = System.currentTimeMillis()
                RFConstant.lastClaimedIncentiveId = incentive.id
                if (d != null && !d!!.isDisposed) d!!.dispose()
            }

            override fun onSubscribe(d: Disposable) {
                this.d = d
            }

            override fun onNext(result: RFIncentive.ClaimResult) {
                // This fires once per emitted result and passes the incentive, not the result,
                // whether the claim was valid or not.
                provider.emit(EventTypes.INCENTIVE_TRIGGERED, incentive)
            }

            // Claim errors are swallowed here: no event, no log, no timestamp update.
            override fun onError(e: Throwable) {
            }
        })
    }
}
