/*
 * Reacts to a connectivity update stream, mostly at its end. Values it emits are only logged, and
 * the subscription is kept in a field. On error, an I/O failure leads to a check of whether Wi-Fi
 * is connected, through the presenter's context, to pick Wi-Fi or network message texts.
 * Null-pointer and other failures are only logged. On completion it lists the marker files ending
 * in .created under the rf_offline folder of app storage and deletes the first one when no real
 * trip is active.
 */
package com.lantetix.rf.pages.main

import android.util.Log
import com.lantetix.core.services.providers.RFLog
import com.lantetix.core.services.providers.RFTripProvider
import com.lantetix.core.utils.isIOException
import com.lantetix.core.utils.isNullPointerException
import com.lantetix.core.utils.subDir
import com.lantetix.rf.services.holders.RFNetworkHolder
import com.lantetix.rf.utils.RFConstant
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

internal class ConnectivityUpdateObserver(private val presenter: MainPresenter) : Observer<Boolean>{
    private var d: Disposable? = null

    override fun onNext(t: Boolean) {
        Log.d("MainPresenter", "connectivityUpdate - onNext..")
    }

    override fun onSubscribe(d: Disposable) {
        this.d = d
    }

    override fun onError(error: Throwable) {
        RFLog.d("MainPresenter", "connectivityUpdate onError: $error")
        Log.d("MainPresenter", "connectivityUpdate onError: $error")
        if(error.isIOException()) {
            // Without a context, Wi-Fi counts as not connected, so the network texts are picked.
            val wifi = presenter.context?.let {
                RFNetworkHolder(it).isWifiConnected()
            } ?: false
            val title = RFConstant.LANG.getText(if(wifi) "general_error_wifi_title" else "general_error_network_title")
            val desc  = RFConstant.LANG.getText(if(wifi) "general_error_wifi_desc" else "general_error_network_desc")

        }else if(error.isNullPointerException()){
            RFLog.d("MainPresenter", "onCheckProfile - isNullPointerException")
        }else{
            RFLog.d("MainPresenter", "onCheckProfile - else")
        }
    }

    override fun onComplete() {
        RFLog.d("MainPresenter", "connectivityUpdate - success..")
        Log.d("MainPresenter", "connectivityUpdate - success..")
        // A missing context, folder or listing falls back to an empty array, so the delete step
        // below is skipped.
        val files = presenter.context?.filesDir?.subDir("rf_offline")?.listFiles { _, name ->
            name.endsWith(".created") } ?: emptyArray()
        // Without a real (non-temporary) trip, drop the first pending offline marker
        if(RFTripProvider.currentTrip()?.tripId?.startsWith("temp") != false && files.isNotEmpty() && files[0].exists()){
            Log.d("MainPresenter", "connectivityUpdate - delete ${files[0].name}")
            RFLog.d("MainPresenter", "connectivityUpdate - delete ${files[0].name}")
            files[0].delete()
        }
    }
}
