package com.lantetix.core.entities.exceptions

class NotEnoughPylonException(msg: String = "You must construct additional pylons"): Exception(msg) {

    // Message is the required size in the largest fitting unit
    constructor(sizeRequired: Long): this(kotlin.run {
        var size = sizeRequired
        var i = 0
        val ss = arrayOf("Byte", "KB", "MB", "GB", "TB", "PB", "EB", "ZB", "YB")

        // Divides only while strictly above 1024, with integer truncation; e.g. 3,000,000 becomes
        // 2929, then 2, giving "2 MB".
        while (size > 1024L) {
            size /= 1024L
            i++
        }

        size.toString() + " " + ss[i]
    })
}
