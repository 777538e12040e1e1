/*
 * Logs a load failure under the EditableCell tag, passing the attribute's label along with the
 * throwable.
 */
package com.lantetix.rf.pages.profile

import com.lantetix.core.services.providers.RFLog

internal class UpdatableCellLoadErrorLogger(
    private val attribute: ProfileContract.AttributeField<String>
) : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        RFLog.e("EditableCell", attribute.label, e)
    }
}
