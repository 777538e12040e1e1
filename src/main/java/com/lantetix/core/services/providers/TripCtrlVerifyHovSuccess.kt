/*
 * Reports success to the callback with the fixed text "succeed", whatever Boolean arrives, then
 * logs it.
 */
package com.lantetix.core.services.providers

import android.util.Log
import com.lantetix.core.LanteTixCallback
import kotlin.jvm.internal.Lambda

internal class TripCtrlVerifyHovSuccess(
    private val callback: LanteTixCallback.Result<String>
) : Lambda<Unit>(1), Function1<Boolean, Unit> {

    override fun invoke(b: Boolean) {
        callback.onResult("succeed")
        Log.d("TripCtrl", "camera sessionn: callback Success")
    }

}
