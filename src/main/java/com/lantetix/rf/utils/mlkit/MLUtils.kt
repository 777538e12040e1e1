/*
 * Declares MLUtils with only an empty companion object.
 */
package com.lantetix.rf.utils.mlkit

class MLUtils {

    companion object {
    }
}
