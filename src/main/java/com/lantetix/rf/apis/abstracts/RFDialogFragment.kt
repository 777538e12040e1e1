/*
 * Base dialog fragment tied to an RFActivity: it reads resources through that activity's holder
 * and, while resumed, gets theme changes in onThemeChange on the main thread. The subscription
 * opens in onResume and is disposed in onPause. show attaches the dialog to the activity's
 * fragment manager with no tag.
 */
package com.lantetix.rf.apis.abstracts

import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.lantetix.core.services.providers.RFLog
import com.lantetix.rf.entities.internal.ResPackage
import com.lantetix.rf.services.holders.RFResourceHolder
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

abstract class RFDialogFragment protected constructor(protected val rfActivity: RFActivity) : DialogFragment() {
    protected val resHolder: RFResourceHolder
        get() = rfActivity.resHolder

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }


    abstract fun onThemeChange(resPack: ResPackage, inDayTime: Boolean)
    private var themeDisposable: Disposable? = null


    override fun onResume() {
        super.onResume()
        // The activity's theme stream replays its latest value, so onThemeChange runs at once with
        // the current theme on each resume.
        themeDisposable = rfActivity.themeObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onThemeChange(it.first, it.second) },
                        { RFLog.e("Theme Subscriber", it) })


    }

    override fun onPause() {
        themeDisposable?.dispose()
        themeDisposable = null
        super.onPause()
    }


    protected fun colorCompat(colorId: Int) = ContextCompat.getColor(requireContext(), colorId)
    protected fun dimensionCompat(dimenRes: Int) = resources.getDimensionPixelSize(dimenRes)
    /**
     * Multiplies by screen density and truncates; for example, 10 at density 2.75 gives 27.
     */
    protected fun Int.dp2px() = (this * resources.displayMetrics.density).toInt()


    open fun show() {
        super.show(rfActivity.supportFragmentManager, null)
    }

}
