/*
 * Logs a throwable under the "EditableCell" tag, with the name attribute's label as the message.
 */
package com.lantetix.rf.pages.profile

import com.lantetix.core.services.providers.RFLog
import kotlin.jvm.internal.Lambda

internal class EditableNameCellErrorLogger(
    private val attribute: ProfileContract.AttributeField<String>,
) : Lambda<Unit>(1), Function1<Throwable?, Unit> {

    override fun invoke(t: Throwable?) {
        RFLog.e("EditableCell", attribute.label, t!!)
    }
}
