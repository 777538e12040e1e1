/*
 * On a save failure, takes the cell out of editing and logs the error with the attribute's label.
 * Unlike the edit-end handler, it does not call notifyDataSetChanged.
 */
package com.lantetix.rf.pages.profile

import com.lantetix.core.services.providers.RFLog

internal class UpdatableCellSaveErrorLogger(
    private val cell: ProfilePresenter.UpdatableCell,
    private val attribute: ProfileContract.AttributeField<String>
) : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        cell.inEditing = false
        RFLog.e("UpdatableCell", attribute.label, e)
    }
}
