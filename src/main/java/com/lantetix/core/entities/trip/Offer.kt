/*
 * Describes the reward attached to an Incentive, with fields filled from JSON keys by Gson.
 */
package com.lantetix.core.entities.trip

import com.google.gson.annotations.SerializedName

/**
 * Only offlineClaimedMsg is nullable, yet Gson reflection can leave other non-null strings null
 * when keys are missing.
 */
data class Offer(
    @SerializedName("banner") val banner: String,
    @SerializedName("desc") val desc: String,
    @SerializedName("failedMsg") val failedMsg: String,
    @SerializedName("id") val id: String,
    @SerializedName("occReq") val occReq: Int,
    @SerializedName("offlineClaimedMsg") val offlineClaimedMsg: String?,
    @SerializedName("offlineEnabled") val offlineEnabled: Boolean,
    @SerializedName("successMsg") val successMsg: String
)
