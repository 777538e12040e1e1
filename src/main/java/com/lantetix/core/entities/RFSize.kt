package com.lantetix.core.entities

import android.util.Size

/**
 * A width and height in pixels, e.g. a camera preview or capture size.
 */
data class RFSize(val width: Int, val height: Int) {
    constructor(size: Size) : this(size.width, size.height)
}
