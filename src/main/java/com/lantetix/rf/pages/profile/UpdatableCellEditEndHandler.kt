/*
 * Ends editing for one cell: it clears inEditing, then calls presenter.notifyDataSetChanged. The
 * Boolean is unused.
 */
package com.lantetix.rf.pages.profile

internal class UpdatableCellEditEndHandler(
    private val cell: ProfilePresenter.UpdatableCell,
    private val presenter: ProfilePresenter
) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        cell.inEditing = false
        presenter.notifyDataSetChanged()
    }
}
