/*
 * Observes an upload stream of any item type and only logs errors. On completion it also clears
 * the shared entry audit fail answer status and id held in RFConstant.
 */
package com.lantetix.rf.pages.main

import android.util.Log
import com.lantetix.core.utils.RFConstant
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

internal class S3UploadObserver() : Observer<Any> {
    private var d: Disposable? = null
    override fun onSubscribe(d: Disposable) { this.d = d }
    override fun onError(e: Throwable) {
        Log.d("MainPresenter", "S3UploadLogs - onError ")
    }
    override fun onComplete() {
        Log.d("MainPresenter", "S3UploadLogs - onComplete ")
        // The reset runs only here, so after onError the stored answer status and id stay as they
        // were.
        RFConstant.entryAuditFailAnswerStatus = false
        RFConstant.entryAuditFailAnswerId = null
    }
    override fun onNext(item: Any) {}
}
