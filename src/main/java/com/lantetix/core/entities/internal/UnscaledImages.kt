/*
 * Gson-mapped description of one image in four scale variants, keyed "1x" to "4x" in JSON, plus a
 * version number.
 */
package com.lantetix.core.entities.internal

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Suppress("unused")
data class UnscaledImages(
    @Expose @SerializedName("version") val version: Int,
    @Expose @SerializedName("1x") val image1x: String,
    @Expose @SerializedName("2x") val image2x: String,
    @Expose @SerializedName("3x") val image3x: String,
    @Expose @SerializedName("4x") val image4x: String
)
