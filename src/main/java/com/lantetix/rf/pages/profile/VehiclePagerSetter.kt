/*
 * Installs a new adapter, built by cell.initAdapter from the given list, on the cell's pager, then
 * moves back to the first page.
 */
package com.lantetix.rf.pages.profile

import com.lantetix.core.entities.user.VehicleInfo

internal class VehiclePagerSetter(
    private val cell: ProfilePresenter.VehicleCell
) : (List<VehicleInfo>) -> Unit {
    override fun invoke(list: List<VehicleInfo>) {
        cell.pager.adapter = cell.initAdapter(list)
        cell.pager.setCurrentItem(0)
    }
}
