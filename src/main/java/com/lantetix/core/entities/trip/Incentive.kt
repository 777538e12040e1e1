package com.lantetix.core.entities.trip

import com.google.gson.annotations.SerializedName
import com.lantetix.core.entities.geograph.RFGeoPoint

/**
 * An offline claim as RFIncentiveProvider saves it in the pre-claimed cache (RFIncentive.ClaimResult
 * written by Gson). Gson fills fields by reflection, so a missing key can leave these non-null fields null.
 */
data class Incentive(
    @SerializedName("incentiveId") val incentiveId: String,
    @SerializedName("incentiveName") val incentiveName: String,
    @SerializedName("isGranted") val isGranted: Boolean,
    @SerializedName("offer") val offer: Offer,
    @SerializedName("serverMsg") val serverMsg: String,
    @SerializedName("time") val time: String,
    @SerializedName("triggerPoint") val triggerPoint: RFGeoPoint
)
