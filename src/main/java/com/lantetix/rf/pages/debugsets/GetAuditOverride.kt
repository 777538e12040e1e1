/*
 * Emits the stored audit override plus one, so a stored -1 reads back as 0; SetAuditOverride
 * subtracts the one again.
 */
package com.lantetix.rf.pages.debugsets

import com.lantetix.rf.utils.RFConstant
import io.reactivex.Observable

internal object GetAuditOverride : () -> Observable<Int> {
    override fun invoke(): Observable<Int> = Observable.just(RFConstant.debugs.auditOverride + 1)
}
