/*
 * Keeps the last typed transponder only if it matches the configured pattern, and hands it back to
 * the previous page through the activity's router. sendBack returns whatever onTransponderInput
 * last stored, which is blank if nothing was typed or the last input failed. The activity is held
 * weakly, so calls do nothing once it is gone.
 */
package com.lantetix.rf.pages.main.trip_transponder

import android.net.Uri
import androidx.appcompat.widget.AppCompatImageView
import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.utils.RFConstant
import com.lantetix.rf.utils.hideSoftInput
import io.reactivex.disposables.CompositeDisposable
import java.lang.ref.WeakReference

class TripTransponderPresenter constructor(
        activity: RFActivity?,
        private val viewCtrl: TripTransponderContract.ViewCtrl,
        private val transponderBrand: String
) : TripTransponderContract.Presenter{

    private val activityWeak: WeakReference<RFActivity> = WeakReference(activity)
    private fun getActivity(): RFActivity? { return activityWeak.get()?.let { it } }

    private val gcDisposable: CompositeDisposable by lazy { CompositeDisposable() }

    private var transponder: String = ""


    /** ************************************************************************ */
    /** Overrode Functions - Presenter */

    override fun onDestroy() { gcDisposable.clear() }

    override fun pop() {
        getActivity()?.let{ it.hideSoftInput() }
        // Popping without confirming always returns an empty string to the previous page.
        getActivity()?.let { it.router?.popWith("") }
    }

    override fun renderTransponderPlaceHolder(imageView: AppCompatImageView) {
        getActivity()?.resHolder?.fileTransponder?.let { imageView.setImageURI(Uri.fromFile(it)) }
    }

    override fun sendBack() {
        getActivity()?.let{ it.hideSoftInput() }
        getActivity()?.router?.popWith(transponder)
    }

    override fun onTransponderInput(transponder: String): Boolean {
        // The pattern is compiled from app config on every keystroke. A failed match clears any
        // earlier valid value, so sendBack cannot return outdated input.
        return if (transponder.matches(Regex(RFConstant.APP_CONFIG.transponderPatterns))) {
            this.transponder = transponder
            true
        } else {
            this.transponder = ""
            false
        }
    }

    /** Overrode Functions - Presenter */
}
