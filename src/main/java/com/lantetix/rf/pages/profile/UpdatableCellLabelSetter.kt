/*
 * Writes the given string into the cell's status EditText, and does nothing when there is none.
 */
package com.lantetix.rf.pages.profile

internal class UpdatableCellLabelSetter(
    private val cell: ProfilePresenter.UpdatableCell
) : (String) -> Unit {
    override fun invoke(it: String) {
        cell.binding.cellLabelTextStatusContent.editText?.setText(it)
    }
}
