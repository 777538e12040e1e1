/*
 * Returns true only when every flag is true; an empty array gives true.
 */
package com.lantetix.rf.pages.main

import kotlin.jvm.functions.Function1

internal object AllGrantedCheck : Function1<BooleanArray, Boolean>{
    override fun invoke(bool: BooleanArray): Boolean = bool.all { b -> b }
}
