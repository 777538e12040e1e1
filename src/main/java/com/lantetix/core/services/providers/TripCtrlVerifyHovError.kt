/*
 * Converts a failure from the verification chain into a callback failure with a user-facing
 * message, then logs the original error.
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
import kotlin.jvm.internal.Lambda

internal class TripCtrlVerifyHovError(
    private val callback: LanteTixCallback.Result<String>,
    private val activity: AppCompatActivity
) : Lambda<Unit>(1), Function1<Throwable, Unit> {

    override fun invoke(e: Throwable) {

        // Argument errors get a fixed camera message, connectivity and timeout errors get a
        // localized network text, and anything else is forwarded unchanged.
        if (e is IllegalArgumentException) {
            callback.onFailure(IllegalArgumentException("Camera could not verify"))
        }
        else if(e is InterruptedIOException || e is UnknownHostException || e is SocketTimeoutException || e is TimeoutException){
            // Built per failure only to pick between the wifi and the general network message
            // keys.
            val network = RFNetworkHolder(activity)
            callback.onFailure(InterruptedIOException(RFConstant.LANG
                .getText(if(network.isWifiConnected()) "general_error_wifi_desc"
                else "general_error_network_desc")))
        }
        else
            callback.onFailure(e)

        // Runs after the callback in every branch, always with the original exception.
        RFLog.e("MainPresenter", "onMainAction", e)
    }

}
