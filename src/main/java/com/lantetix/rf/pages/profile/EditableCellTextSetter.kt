/*
 * Writes a given string into the cell's inner EditText and does nothing when the input layout has
 * no EditText.
 */
package com.lantetix.rf.pages.profile

class EditableCellTextSetter(
    private val cell: ProfilePresenter.EditableCell
) : Function1<String, Unit> {

    override fun invoke(value: String) {
        val editableText = cell.binding.cellLabelTextEditableValue.editText

        if (editableText != null) {
            editableText.setText(value)
        }
    }
}
