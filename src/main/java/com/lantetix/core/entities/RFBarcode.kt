/*
 * Holds a scanned barcode's format, raw text and optional position. The Int constructor maps a
 * type mask through getFormat, which matches only the single listed values. A combined mask such
 * as 3 (CODE_128 plus CODE_39), or any unlisted value, becomes UNKNOWN.
 */
package com.lantetix.core.entities

import android.graphics.Rect

import kotlin.jvm.JvmStatic

class RFBarcode(
    val format: Format,
    val raw: String,
    val position: Rect?
) {
    constructor(typeMask: Int, raw: String, position: Rect?) : this(getFormat(typeMask), raw, position)

    /**
     * Masks are distinct powers of two, except ALL_FORMATS at 0 and UNKNOWN at -1.
     */
    enum class Format(val mask: Int) {
        UNKNOWN(-1),
        ALL_FORMATS(0),
        CODE_128(1),
        CODE_39(2),
        CODE_93(4),
        CODABAR(8),
        DATA_MATRIX(16),
        EAN_13(32),
        EAN_8(64),
        ITF(128),
        QR_CODE(256),
        UPC_A(512),
        UPC_E(1024),
        PDF417(2048),
        AZTEC(4096);
    }

    companion object {
        @JvmStatic
        private fun getFormat(mask: Int): Format {
            return when (mask) {
                0 -> Format.ALL_FORMATS
                1 -> Format.CODE_128
                2 -> Format.CODE_39
                4 -> Format.CODE_93
                8 -> Format.CODABAR
                16 -> Format.DATA_MATRIX
                32 -> Format.EAN_13
                64 -> Format.EAN_8
                128 -> Format.ITF
                256 -> Format.QR_CODE
                512 -> Format.UPC_A
                1024 -> Format.UPC_E
                2048 -> Format.PDF417
                4096 -> Format.AZTEC
                else -> Format.UNKNOWN
            }
        }
    }
}
