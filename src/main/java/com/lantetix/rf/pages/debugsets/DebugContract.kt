/*
 * Defines the roles for a debug settings screen. The interactor holds the enable flag and the list
 * of Config entries and saves them. The presenter passes these through to the view and exposes
 * them as a RecyclerView adapter. setDebugEnabled returns a Boolean, which the fragment treats as
 * the state actually applied.
 */
package com.lantetix.rf.pages.debugsets

import androidx.recyclerview.widget.RecyclerView

import io.reactivex.Observable

interface DebugContract {
    interface Interactor {
        fun isDebugEnabled(): Boolean
        fun setDebugEnabled(isEnabled: Boolean): Boolean

        fun getItems(): List<Config<*>>
        fun saveDebug()
    }

    interface Presenter {
        fun getAdapter(): RecyclerView.Adapter<out RecyclerView.ViewHolder>
        fun saveDebug()
        fun isDebugEnabled(): Boolean
        fun setDebugEnabled(isEnabled: Boolean): Boolean
    }

    interface ViewCtrl { }

    /**
     * Every accessor works through an Observable. getAction puts the default back, and getLabel
     * turns a value into display text.
     */
    class Config<T>(
        val header: String,
        val type: ConfigType,
        val initValue: String,
        val detail: String,
        val setter: (value:T) -> Observable<Boolean>,
        val getter: () -> Observable<T>,
        val getAction: () -> Observable<Boolean>,
        val getLabel: (value:T) -> String
    )

    /**
     * code gives each kind of entry an integer, from 0 for BUTTON up to 3 for SELECTION.
     */
    enum class ConfigType(val code: Int) {
        BUTTON(0),
        NUMERIC(1),
        BOOLEAN(2),
        SELECTION(3);
    }
}
