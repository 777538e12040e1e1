/*
 * Settings entry read through getter and written through setter's Observable, which holds its
 * nested items as its own list.
 */
package com.lantetix.rf.entities.internal

import io.reactivex.Observable

class RFSettingItem<T>(
    val type: Type,
    val label: String,
    val desc: () -> String,
    val setter: (T) -> Observable<T>,
    val getter: () -> T,
) : ArrayList<RFSettingItem<*>>(0) {
    enum class Type {
        BUCKET, CATEGORY, CONTEXT, SWITCH, SELECTION, DESCRIPTION
    }
}
