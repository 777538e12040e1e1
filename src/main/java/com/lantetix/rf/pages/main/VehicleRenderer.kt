/*
 * Renders each vehicle in a selection list as a centered text row and turns a tap into the
 * selection result. A recycled text view is reused; otherwise a new full-width row is built, with
 * its height from a dimension resource and its text color from the region's resource pack. Tapping
 * a row dismisses the dialog held in the shared reference and saves the vehicle as the user's
 * preferred one. It then emits that vehicle and completes the emitter.
 */
package com.lantetix.rf.pages.main

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import com.lantetix.core.dialog.RxDialog
import com.lantetix.core.entities.user.VehicleInfo
import com.lantetix.rf.R
import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.services.providers.RFRegionProvider
import com.lantetix.rf.services.providers.RFUserProvider
import com.lantetix.rf.utils.widgets.SimpleListView
import io.reactivex.ObservableEmitter
import kotlin.jvm.internal.Ref

internal class VehicleRenderer(private val ctx: RFActivity,
                               private val dialog: Ref.ObjectRef<RxDialog>,
                               private val emitter: ObservableEmitter<VehicleInfo>
) : SimpleListView.Render<VehicleInfo> {
    override fun render(context: Context, reusableView: View?, content: VehicleInfo): View {
        val textView = reusableView as? AppCompatTextView ?: run{
            AppCompatTextView(context).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    this@VehicleRenderer.ctx.getDimensionPixel(R.dimen.rectangle_btn_m_h))
                gravity = Gravity.CENTER
                setTextColor(RFRegionProvider.getResPack(context).colorText.primary)
            }
        }
        textView.text = content.displayName
        // The listener is set again on every render, so a recycled row emits its current vehicle,
        // not the one it showed before.
        textView.setOnClickListener {
            dialog.element?.dismiss()
            RFUserProvider.currentUser().preferredVehicle = content
            emitter.onNext(content)
            emitter.onComplete()

        }
        return textView
    }

}
