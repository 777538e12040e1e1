/*
 * Opens the feedback screens with a screenshot of the calling activity. launch captures the
 * screen, saves the bitmap to cache on an IO thread, and then on the main thread pushes this
 * activity with the file Uri and the optional method. If capture or saving fails, it pushes the
 * activity with no extras. setFirstPage reads those extras to choose the first page, and onExit
 * deletes the screenshot file before the default exit.
 */
package com.lantetix.rf.pages

import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.lantetix.core.services.providers.RFLog
import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.entities.internal.FeedbackMethod
import com.lantetix.rf.pages.feedback.form.FeedbackFragment
import com.lantetix.rf.pages.feedback.selection.FeedbackSelectionFragment
import com.lantetix.rf.services.holders.RFFileHolder
import com.tarek360.instacapture.Instacapture
import com.tarek360.instacapture.listener.ScreenCaptureListener

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File

class FeedbackActivity : RFActivity() {

    private var screenshot: Uri? = null

    var isOnExiting: Boolean = false

    init {
        // Routes exits through onExit so the cached screenshot is removed before leaving.
        router.onExit = { onExit() }
    }

    override fun lazyInitials() {}

    override fun onPhoneShake() {}

    override fun setFirstPage(): Fragment {
        val feedbackMethod = intent.getParcelableExtra<FeedbackMethod>("method")
        screenshot = intent.getParcelableExtra("screenshot")

        // A null method means none was chosen yet, so the selection page gets the Uri, which may
        // be null. Otherwise the form gets it as a list, empty when no screenshot came in.
        return if(feedbackMethod == null)
            FeedbackSelectionFragment().setScreenshot(screenshot)
        else
            FeedbackFragment().setFeedbackMethod(feedbackMethod)
                .setScreenshot(if (screenshot == null) listOf() else listOf(screenshot!!))
    }

    fun onExit(){
        // A missing screenshot, as after a failed capture, skips deletion and goes straight to the
        // default exit.
        val path = screenshot?.path
        if(path != null) {
            val file = File(path)
            if(file.exists())
                file.delete()
        }
        router.defaultOnExit()
    }

    companion object {
        fun launch(activity: RFActivity, method: FeedbackMethod? = null) {

            Instacapture.capture(activity, object : ScreenCaptureListener {
                override fun onCaptureStarted() {}
                override fun onCaptureComplete(bitmap: Bitmap) {
                    RFFileHolder(activity).saveCache(bitmap)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : Observer<File> {

                            private var d: Disposable? = null

                            override fun onSubscribe(d: Disposable) {
                                this.d = d
                            }

                            override fun onError(e: Throwable) {
                                // A failed save takes the same route as a failed capture and opens
                                // feedback without a screenshot.
                                onCaptureFailed(e)
                            }

                            override fun onComplete() {
                                // Releases the stored subscription after completion unless it was
                                // already disposed.
                                if(d != null && d?.isDisposed == false)
                                    d?.dispose()
                            }

                            override fun onNext(imgFile: File) {
                                // The Uri points at the cached file, which FeedbackActivity later
                                // deletes in onExit.
                                activity.router.push(FeedbackActivity::class.java, Bundle().apply {
                                    putParcelable("screenshot", Uri.fromFile(imgFile))
                                    putParcelable("method", method)
                                })
                            }
                        })
                }

                override fun onCaptureFailed(e: Throwable) {
                    RFLog.e("FeedbackActivity", "::onCaptureFailed", e)
                    activity.router.push(FeedbackActivity::class.java)
                }

            })
        }
    }
}
