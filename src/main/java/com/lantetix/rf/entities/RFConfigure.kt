/*
 * A named setting with a start value, a setter, a getter and a value-based description, which is
 * itself a list of child settings.
 */
package com.lantetix.rf.entities

open class RFConfigure<T:Any> (val name: String, val desc: String, val initVal: T,
                          val setter: (T)-> T, val getter: ()->T,
                          val descByValue: (T)-> String = {desc}
) : ArrayList<RFConfigure<*>>(0) {
    val type: Class<out T> = initVal.javaClass
    val kType = initVal::class
}
