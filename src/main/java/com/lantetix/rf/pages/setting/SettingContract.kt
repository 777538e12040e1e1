/*
 * Contract for the settings screen: the presenter supplies the list adapter and back navigation,
 * and the interactor gives the RFSettingItem to display and reports whether saving succeeded.
 */
package com.lantetix.rf.pages.setting

import androidx.recyclerview.widget.RecyclerView

import com.lantetix.rf.entities.internal.RFSettingItem

interface SettingContract {

    interface ViewCtrl {
        // nothing so far.
    }

    interface Presenter {
        fun onDestroy()
        fun pop()
        fun getRecyclerAdapter(): RecyclerView.Adapter<*>
    }

    interface Interactor {
        fun getDisplayable(): RFSettingItem<*>
        fun onDestroy()
        fun saveConfig(): Boolean
    }
}
