/*
 * Reports "succeed" to the callback and ignores the incoming boolean.
 */
package com.lantetix.core.services.providers

import android.util.Log
import com.lantetix.core.LanteTixCallback

internal class HovSuccessCallback(private val callback: LanteTixCallback.Result<String>) : (Boolean) -> Unit {

    override fun invoke(b: Boolean) {
        callback.onResult("succeed")
        Log.d("TripCtrl", "camera sessionn: callback Success...")
    }


}
