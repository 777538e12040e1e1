/*
 * Holds a raw text string with a bounding Rect that may be null.
 */
package com.lantetix.rf.entities

import android.graphics.Rect

class RFOCRText(
    val raw: String,
    val position: Rect?
    )
