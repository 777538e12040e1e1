package com.lantetix.rf.pages.debugsets

import com.lantetix.rf.utils.RFConstant
import io.reactivex.Observable

internal object SetAuditOverride : (Int) -> Observable<Boolean> {
    override fun invoke(selectedIndex: Int): Observable<Boolean> {
        // Offset by one, so index 0 stores -1; GetAuditOverride adds it back.
        RFConstant.debugs.auditOverride = selectedIndex - 1
        return Observable.just(true)
    }
}
