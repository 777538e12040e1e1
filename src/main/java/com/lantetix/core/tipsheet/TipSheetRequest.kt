/*
 * Collects tip entries through chained calls and starts the tip sheet screen with them. launch
 * hands this object over through TipSheetActivity.sRequest. If starting the activity throws, the
 * handoff is cleared and the listener's onFailure receives the error instead.
 */
package com.lantetix.core.tipsheet

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.lantetix.core.LanteTixCallback
import com.lantetix.core.entities.TipSheetV2

class TipSheetRequest {

    internal val tipSheets: MutableList<TipSheetV2> = mutableListOf()
    internal var listener: LanteTixCallback.Result<Boolean>? = null

    fun setImage(images: Iterable<TipSheetV2>): TipSheetRequest {
        // Replaces the current entries, while the addImage overloads append to them and keep
        // duplicates.
        tipSheets.clear()
        return addImage(images)
    }

    fun addImage(images: Iterable<TipSheetV2>): TipSheetRequest {
        tipSheets.addAll(images)
        return this
    }

    fun addImage(vararg image: TipSheetV2): TipSheetRequest {
        tipSheets.addAll(image)
        return this
    }

    fun launch(activity: AppCompatActivity, listener: LanteTixCallback.Result<Boolean>) {
        try {
            this.listener = listener
            TipSheetActivity.sRequest = this
            activity.startActivity(Intent(activity.baseContext, TipSheetActivity::class.java))
        } catch (error: Throwable) {
            TipSheetActivity.sRequest = null
            listener.onFailure(error)
        }
    }

}
