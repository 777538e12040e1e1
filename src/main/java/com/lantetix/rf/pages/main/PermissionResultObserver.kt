/*
 * Handles the all-granted result of a permission request for the display fragment and the
 * presenter. The fragment is held weakly, so if it is gone by the time the answer arrives, the
 * fragment updates are skipped. Completion and error both re-enable the presenter's main action.
 * Only a true result also marks the button completed and calls setTimeout(5).
 */
package com.lantetix.rf.pages.main

import com.lantetix.core.services.providers.RFLog
import com.lantetix.rf.pages.display.DisplayFragment
import com.lantetix.rf.utils.RFConstant
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.lang.ref.WeakReference

internal class PermissionResultObserver(fragment: DisplayFragment,private val presenter: MainPresenter) : Observer<Boolean>{
    private val fragWeak = WeakReference(fragment)
    private var d: Disposable? = null
    override fun onNext(permissionCompleted: Boolean) {
        if(permissionCompleted){
            val frag = fragWeak.get()
            frag?.setCompleteBtn(RFConstant.LANG.getText("frag_main_permission_btn_completed"))
            frag?.setTimeout(5)
            presenter.viewCtrl?.setMainAction(true)
        }
    }
    override fun onSubscribe(d: Disposable) {
        this.d = d
    }
    override fun onComplete() {
        d?.let { disposable ->
            if(!disposable.isDisposed){
                d?.dispose()
            }
        }
        presenter.viewCtrl?.setMainAction(true)
        RFLog.d("MainPresenter", "requestPermission onComplete...")

    }
    /**
     * Errors are logged and then routed through onComplete so the main action is not left
     * disabled.
     */
    override fun onError(e: Throwable) {
        RFLog.e("showPermissionInstruction", e)
        onComplete()
    }
}
