/*
 * Error callback for the email cell that logs each throwable as an error under the "EditableCell"
 * tag, with the attribute's label as message.
 */
package com.lantetix.rf.pages.profile

import com.lantetix.core.services.providers.RFLog

class EditableEmailCellErrorLogger(
    private val attribute: ProfileContract.AttributeField<String>
) : Function1<Throwable, Unit> {

    override fun invoke(throwable: Throwable) {
        RFLog.e("EditableCell", attribute.label, throwable)
    }
}
