/*
 * Declares the contract for the open-source license screen: an interactor that supplies the
 * license list, a presenter that exposes the adapter and back navigation, and a view marker.
 */
package com.lantetix.rf.pages.license

import androidx.recyclerview.widget.RecyclerView

import com.lantetix.core.entities.OSLicense

interface OsLicenseContract {
    interface Interactor {
        fun getOslList(): List<OSLicense>
    }

    interface Presenter {
        fun getAdapter(): RecyclerView.Adapter<out RecyclerView.ViewHolder>
        fun onPop()
    }

    interface ViewCtrl
}
