/*
 * Gives fragments a shared lifecycle for analytics and theming. Each onResume logs a Firebase
 * screen-view event when reportName is set. It also subscribes to the host RFActivity's theme
 * stream and forwards each emission to onThemeChange on the main thread. onPause disposes that
 * subscription, so theme callbacks only arrive between resume and pause.
 */
package com.lantetix.rf.apis.abstracts

import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.firebase.analytics.FirebaseAnalytics
import com.lantetix.core.services.providers.RFLog
import com.lantetix.rf.entities.internal.ResPackage
import com.lantetix.rf.services.holders.RFResourceHolder
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

abstract class RFFragment : Fragment() {

    /**
     * If you need to override the android backpress behavior return a Unit lambda.
     * Return null to use android default behavior
     */
    open val backPressOverride: (() -> Unit)? = null

    /**
     * Return null to ignore ScreenView events
     */
    protected open val reportName: String? = null

    private var themeDisposable: Disposable? = null

    /**
     * The cast throws if the fragment is not attached to an RFActivity.
     */
    @Deprecated("Use RFRegionProvider::getResPack")
    protected val resHolder: RFResourceHolder get() = (activity as RFActivity).resHolder

    override fun onResume() {
        super.onResume()

        // A null or blank reportName skips the screen-view event entirely.
        reportName?.let {
            if (it.isNotBlank())
                context?.let {ctx ->
                    FirebaseAnalytics.getInstance(ctx).run {
                        Bundle().apply {
                            putString(FirebaseAnalytics.Param.SCREEN_NAME, reportName)
                            // The context is non-null here, so the reported screen class is the
                            // simple class name of the host context, not of the fragment.
                            val klass = this@RFFragment.context?.run { javaClass.simpleName } ?: this.javaClass.simpleName
                            putString(FirebaseAnalytics.Param.SCREEN_CLASS, klass)
                        }.let {
                            logEvent(FirebaseAnalytics.Event.SCREEN_VIEW,it)
                        }
                    }
                }
        }

        // This stays null when the context is not an RFActivity; onPause tolerates that.
        themeDisposable = (context as? RFActivity)?.themeObservable()
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({ onThemeChange(it.first, it.second)}, { RFLog.e("Theme Subscriber", it)})

    }

    override fun onPause() {
        // Disposing before super.onPause stops theme callbacks from reaching a paused fragment. It
        // also leaves no stale subscription when the next onResume creates a fresh one.
        themeDisposable?.dispose()
        themeDisposable = null
        super.onPause()
    }

    /**
     * Receives the first and second values of each emitted theme pair.
     */
    abstract fun onThemeChange(resPack: ResPackage, inDayTime: Boolean)

    /**
     * @see ContextCompat.getColor
     */
    protected fun colorCompat(colorId: Int) = ContextCompat.getColor(requireContext(), colorId)

    /**
     * @see Resources.getDimensionPixelSize
     */
    protected fun dimensionCompat(dimenRes: Int) = resources.getDimensionPixelSize(dimenRes)

    /**
     * Convert Int dp to pixel
     */
    protected fun Int.dp2px() = (this * resources.displayMetrics.density).toInt()

}
