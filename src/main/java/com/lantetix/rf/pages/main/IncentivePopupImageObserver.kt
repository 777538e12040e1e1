package com.lantetix.rf.pages.main

import android.graphics.Bitmap
import androidx.appcompat.widget.AppCompatImageView
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.lang.ref.WeakReference

/**
 * Observer<Bitmap> uit incentivePopupViewAvailable: zet de bitmap op een zwak gerefereerde view.
 * Bij een fout, bij voltooiing of als de view weg is, wordt de subscription gedisposed.
 */
class IncentivePopupImageObserver(view: AppCompatImageView) : Observer<Bitmap> {

    /**
     * Weak reference, so a pending bitmap does not keep the view alive.
     */
    private val weakView : WeakReference<AppCompatImageView> = WeakReference(view)
    private var disposable: Disposable? = null

    override fun onSubscribe(d: Disposable) { disposable = d }
    /**
     * Errors are swallowed; they only end the subscription.
     */
    override fun onError(e: Throwable) { onComplete() }
    override fun onComplete() {
        if (disposable != null) {
            val toDispose = disposable!!.isDisposed
            if (!toDispose) disposable?.dispose()
        }
    }
    override fun onNext(t: Bitmap) {
        val view = weakView.get()
        // Once the view is collected, later bitmaps are dropped by disposing.
        if (view == null) onComplete()
        else view.setImageBitmap(t)
    }
}
