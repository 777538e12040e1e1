/*
 * Turns any pipeline error into a failure on the callback. An IllegalArgumentException becomes a
 * fixed camera message. Timeouts and unknown hosts become an InterruptedIOException carrying a
 * localized network message. Anything else is passed through unchanged.
 */
package com.lantetix.core.services.providers

import androidx.appcompat.app.AppCompatActivity
import com.lantetix.core.LanteTixCallback
import com.lantetix.core.services.holders.RFNetworkHolder
import com.lantetix.core.utils.RFConstant
import java.io.InterruptedIOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeoutException

internal class HovErrorHandler(private val callback: LanteTixCallback.Result<String>,
                               private val activity: AppCompatActivity) : (Throwable) -> Unit {

    override fun invoke(e: Throwable) {
        when (e) {
            is IllegalArgumentException -> callback.onFailure(IllegalArgumentException(
                    "Camera could not verify"))
            is InterruptedIOException, is UnknownHostException,
            is SocketTimeoutException, is TimeoutException  -> {
                // Wi-Fi state is read when the error arrives, and it only decides which message
                // key is looked up.
                val isWifiAvailable = RFNetworkHolder(activity).isWifiConnected
                val message = RFConstant.LANG.getText(if (isWifiAvailable)
                    "general_error_wifi_desc" else "general_error_network_desc")
                callback.onFailure(InterruptedIOException(message))
            }
            else -> callback.onFailure(e)
        }

        // Every error is logged after the callback, whichever branch ran.
        RFLog.e("MainPresenter", "onMainAction", e)
    }


}
