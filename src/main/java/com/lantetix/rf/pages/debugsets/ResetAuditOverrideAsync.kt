/*
 * Resets the audit override on an io thread. Nothing is written until the returned Observable is
 * subscribed, unlike SetAuditOverride, which writes as soon as it is invoked.
 */
package com.lantetix.rf.pages.debugsets

import com.lantetix.rf.utils.RFConstant
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

internal object ResetAuditOverrideAsync : () -> Observable<Boolean> {
    override fun invoke(): Observable<Boolean> {
        // -1 maps back to index 0, which AuditOverrideLabel labels From Server.
        return Observable.just(-1)
            .observeOn(Schedulers.io())
            .map {
                RFConstant.debugs.auditOverride = it
                true
            }
    }
}
