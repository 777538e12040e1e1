/*
 * Writes a received string into the phone cell's editable field, if that field has an EditText.
 */
package com.lantetix.rf.pages.profile

import kotlin.jvm.internal.Lambda

internal class EditablePhoneCellTextSetter(
    private val cell: ProfilePresenter.EditablePhoneCell,
) : Lambda<Unit>(1), Function1<String?, Unit> {

    override fun invoke(it: String?) {
        cell.binding.cellLabelTextEditableValue.editText?.setText(it)
    }
}
