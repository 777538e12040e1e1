/*
 * Checks a fixed list of permissions and, when any are missing, asks the user for just the missing
 * ones. When every permission is already granted, it pops the current screen through the
 * presenter's activity router instead. Otherwise the request result, an array of grant flags, is
 * reduced to one all-granted boolean. That boolean goes to a PermissionResultObserver, which
 * updates the fragment and the presenter.
 */
package com.lantetix.rf.pages.main

import com.lantetix.core.services.providers.RFLog
import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.pages.display.DisplayFragment
import com.lantetix.rf.utils.hasPermissions
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlin.jvm.functions.Function0

internal class PermissionRequestAction(private val permissions: List<String>,
                                       private val presenter: MainPresenter,
                                       private val activity: RFActivity,
                                       private val fragment: DisplayFragment
) : Function0<Unit>{
    override fun invoke() {
        val permissionChecks = activity.hasPermissions(permissions)
        // Example: CAMERA granted and RECORD_AUDIO denied gives a request for RECORD_AUDIO only.
        val removePermission = permissionChecks.filter { !it.value }.keys.toList()
        if (removePermission.isEmpty()) {
            RFLog.d("MainPresenter", "permissions size: ${permissions.size}")
            presenter.activity?.router?.pop()
        } else {
            RFLog.d("MainPresenter", "request permissions size: ${permissions.size}")
            activity.requestPermission(removePermission)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .map(AllGrantedCheck::invoke)
                .subscribe(PermissionResultObserver(fragment, presenter))
        }
    }
}
