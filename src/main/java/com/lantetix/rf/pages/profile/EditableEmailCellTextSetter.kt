/*
 * Puts a given string into the email cell's inner EditText, and skips the write when the input
 * layout holds no EditText.
 */
package com.lantetix.rf.pages.profile

class EditableEmailCellTextSetter(
    private val cell: ProfilePresenter.EditableEmailCell
) : Function1<String, Unit> {

    override fun invoke(value: String) {
        val editableText = cell.binding.cellLabelTextEditableValue.editText

        if (editableText != null) {
            editableText.setText(value)
        }
    }
}
