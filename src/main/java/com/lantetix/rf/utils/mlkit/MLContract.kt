/*
 * Declares an empty Provider marker interface and three precision levels.
 */
package com.lantetix.rf.utils.mlkit

interface MLContract {

    interface Provider

    enum class Precision {
        /** 较快 */
        FAST,
        /** 较准 */
        ACCURATE,
        /** 最准 */
        HIGH_ACCURATE
    }
}
