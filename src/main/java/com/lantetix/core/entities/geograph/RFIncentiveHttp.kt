/*
 * Defines the JSON shapes that Gson reads and writes for the incentive endpoints, and turns a
 * retrieved incentive into an RFIncentive. Body classes are serialized as request payloads for
 * retrieve, notify and claim, and Response classes are parsed from the replies. Each IncentiveHttp
 * in a retrieve reply becomes an RFIncentive through toRFIncentive, which feeds its fields into
 * RFIncentive.Builder and ends with create(). Along the way it maps type strings to numeric codes,
 * picks localized offer text, and builds display and notify points. IncentiveNotify fills in a
 * default marker when it is constructed.
 */
package com.lantetix.core.entities.geograph

import com.google.android.gms.maps.model.LatLng
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.lantetix.core.entities.internal.UnscaledImages
import com.lantetix.core.utils.RFConstant
import com.lantetix.core.utils.center

/**
 * Holds no state and serves only as a namespace for the wire types below.
 */
class RFIncentiveHttp {

    /**
     * Request payloads sent to the server.
     */
    class Body {

        /**
         * Sent for a notify polygon; spotId goes out as polygon_name, the same key that
         * IncentiveNotify.id is read from, and status is "accept" unless given.
         */
        data class Notify(
                @SerializedName("trip_id") @Expose val tripId: String,
                @SerializedName("reward_id") @Expose val incentiveId: String,
                @SerializedName("polygon_name") @Expose val spotId: String,
                @SerializedName("status") @Expose val status: String = "accept")

        /**
         * Being a data class, equals and hashCode compare the location array by reference, not by
         * its contents.
         */
        data class Retrieve(
                @SerializedName("region_code") @Expose val region: String,
                @SerializedName("request_location") @Expose val location: DoubleArray)

        /**
         * Claim request; offerIds lists the chosen offers, while claimMethod and claimTime are
         * sent as given, with no formatting done here.
         */
        data class Claim(
                @SerializedName("trip_id") @Expose val tripID: String,
                @SerializedName("reward_id") @Expose val incentiveId: String,
                @SerializedName("occupancy") @Expose val occupancy: Int,
                @SerializedName("offer_list") @Expose val offerIds: List<String>,
                @SerializedName("claim_method") @Expose val claimMethod: Int,
                @SerializedName("claim_time") @Expose val claimTime: String)
    }

    class Response {

        /**
         * Subclassing ArrayList fixes the element type at IncentiveHttp, so Gson can parse a
         * top-level JSON array without a separate type token.
         */
        class Retrieve: ArrayList<IncentiveHttp>()

        /**
         * Claim reply: a JSON object whose string keys each map to a ServerResult.
         */
        class Claim: HashMap<String, ServerResult>()

        data class Notify(@SerializedName("message") @Expose val message: Map<String, String>)
    }


    /**
     * One incentive as the server sends it; the serialized names differ from the property names,
     * for example start_polygon fills innerPolygons and qualification_area_bounds fills
     * outerPolygon.
     */
    data class IncentiveHttp(
            @SerializedName("reward_id") @Expose val id: String,
            @SerializedName("active") @Expose val isActive: Boolean,
            @SerializedName("name") @Expose val name: String,
            @SerializedName("provider") @Expose val providerCode: String,
            @SerializedName("type") @Expose val type: String,
            @SerializedName("region_code") @Expose val region: String,
            @SerializedName("images") @Expose val icons: UnscaledImages?,
            @SerializedName("offers") @Expose val offers: List<IncentiveOffer>,
            @SerializedName("markers") @Expose val displayPoints: List<LatLng>,
            @SerializedName("start_polygon") @Expose val innerPolygons: List<List<LatLng>>,
            @SerializedName("qualification_area_bounds") @Expose val outerPolygon: List<LatLng>,
            @SerializedName("trigger_bounds") @Expose val triggerPolygons: List<List<LatLng>>,
            @SerializedName("message_polygon") @Expose val notifyPolygons: List<IncentiveNotify>,
            @SerializedName("distance") @Expose val entryDistance: Float?,
            @SerializedName("adhoc_enabled") @Expose val adhocEnabled: Boolean,
            @SerializedName("exit_distance") @Expose val exitDistance: Float?,
            @SerializedName("direction") @Expose val direction: String?,
            @SerializedName("gantry_markers") @Expose val gantryMarkers: List<GantryMarker>?) {

        /**
         * Maps type to a code ("gift" 0, "highway" 1, "parking" 2, anything else -1) and passes
         * providerCode as both provider arguments. A null direction becomes "X" and null distances
         * become 0f. An offer's banner or description comes from RFConstant.LANG when its language
         * key is non-blank, then from the map entry for lanCode, then "en", then "". For example,
         * with lanCode "fr", no keys and only an "en" banner, the English banner is used. Success
         * and failure messages come only from keys and are otherwise null. Display points get ids
         * like "r1_dp0", "r1_dp1" for incentive "r1".
         */
        fun toRFIncentive(lanCode: String) =
                RFIncentive.Builder(id, when (type) {
                    "gift" -> 0
                    "highway" -> 1
                    "parking" -> 2
                    else -> -1
                })
                        .setName(name)
                        .setProvider(providerCode, providerCode)
                        .setDirection(direction ?: "X")
                        .setIcons(icons)
                        .setAdhocEnabled(adhocEnabled)
                        .setEntryDistance(entryDistance ?: 0f)
                        .setExitDistance(exitDistance ?: 0f)
                        .setGantries(gantryMarkers)
                        .setOffers(offers.map { o ->
                            RFIncentive.Offer(
                                    id = o.id,
                                    banner = o.languages?.bannerKey?.takeIf { it.isNotBlank() }?.let { RFConstant.LANG.getText(it) } ?: o.bannerMsgs[lanCode] ?: o.bannerMsgs["en"] ?: "",
                                    desc = o.languages?.descKey?.takeIf { it.isNotBlank() }?.let { RFConstant.LANG.getText(it) } ?: o.descriptions?.get(lanCode) ?: o.descriptions?.get("en") ?: "",
                                    occReq = o.occReq,
                                    successMsg = o.languages?.grantedKey?.takeIf { it.isNotBlank() }?.let { RFConstant.LANG.getText(it) },
                                    failedMsg = o.languages?.failedKey?.takeIf { it.isNotBlank() }?.let { RFConstant.LANG.getText(it) },
                                    offlineEnabled = o.offlineEnabled,
                                    offlineClaimedMsg = o.offlineClaimedMsg)
                        })
                        .setDisplayPoints(
                                displayPoints.mapIndexed { i, l ->
                                    RFIncentive.DisplayPoint(
                                            id = id + "_dp" + i,
                                            address = "",
                                            position = l,
                                            polygon = listOf<LatLng>()
                                    )
                                })
                        .setTriggerPolygons(triggerPolygons)
                        .setOuterPolygon(outerPolygon)
                        .setInnerPolygons(innerPolygons)
                        .apply {
                            // Notify points are set only when notify polygons exist. Each takes
                            // its first marker as the position, or the polygon's center if there
                            // is none, and entries that yield no position are dropped.
                            if (notifyPolygons.isNotEmpty()) setNotifyPoints(notifyPolygons.mapNotNull { n ->
                                (n.markers?.firstOrNull() ?: n.polygon.center())?.let { m ->
                                    RFIncentive.DisplayPoint(
                                            id = n.id,
                                            address = "",
                                            position = m,
                                            polygon = n.polygon
                                    )
                                }
                            })
                        }
                        .create()

        /**
         * Passed unchanged to the builder through setGantries; the list itself may be null.
         */
        data class GantryMarker(
                @SerializedName("gantry_id") @Expose val gantryId: String,
                @SerializedName("gantry_name") @Expose val gantryName: String,
                @SerializedName("lng") @Expose val lng: Double,
                @SerializedName("lat") @Expose val lat: Double,
                @SerializedName("direction") @Expose val direction: String)
    }

    /**
     * A message polygon; its id becomes the notify point id in toRFIncentive.
     */
    data class IncentiveNotify(
            @SerializedName("polygon_name") @Expose val id: String,
            @SerializedName("polygon_bounds") @Expose val polygon: List<LatLng>,
            @SerializedName("markers") @Expose var markers: List<LatLng>,
            @SerializedName("message_accept") @Expose val msgAccept: String,
            @SerializedName("message_deny") @Expose val msgDeny: String) {

        /**
         * If the polygon is also empty, both averages are NaN, so the fallback marker is
         * LatLng(NaN, NaN).
         */
        init {
            // Without markers, use the average of the polygon's vertices as the single marker
            if (markers.isEmpty()) markers = listOf(
                    LatLng(polygon.map { it.latitude }.average(), polygon.map { it.longitude }.average()))
        }
    }

    /**
     * One offer within an incentive; descriptions may be null, whereas bannerMsgs is expected to
     * be present.
     */
    data class IncentiveOffer(
            @SerializedName("offer_id") @Expose val id: String,
            @SerializedName("active") @Expose val isActive: Boolean,
            @SerializedName("offer_message") @Expose val descriptions: Map<String, String>?,
            @SerializedName("start_hour") @Expose val startFrom: Float,
            @SerializedName("occupancy") @Expose val occReq: Int,
            @SerializedName("banner_message") @Expose val bannerMsgs: Map<String, String>,
            @SerializedName("offline_offer_message") @Expose val offlineClaimedMsg: String?,
            @SerializedName("claim_offline") @Expose val offlineEnabled: Boolean,
            @SerializedName("lang_keys") @Expose val languages: LanguageKeys?
    ) {
        /**
         * Text keys looked up through RFConstant.LANG; a blank key makes toRFIncentive fall back
         * to the per-language maps.
         */
        data class LanguageKeys(
                @SerializedName("banner_message") @Expose val bannerKey: String,
                @SerializedName("failed_message") @Expose val failedKey: String,
                @SerializedName("offer_message") @Expose val descKey: String,
                @SerializedName("offline_offer_message") @Expose val offerOfflineKey: String,
                @SerializedName("success_message") @Expose val grantedKey: String
        )
    }

    /**
     * Pairs a user id and provider with a location.
     */
    data class ProviderInfo(
            @SerializedName("user_id") @Expose val userId: String,
            @SerializedName("provider") @Expose val provider: String,
            @SerializedName("loc") @Expose val latLng: LatLng)

    /**
     * Receipt id together with its message text.
     */
    data class ExternalInfo(
            @SerializedName("receipt_id") @Expose val receiptId: String,
            @SerializedName("message") @Expose val message: String)

    /**
     * Value type of the Claim reply map, giving a validity flag and a message for each key.
     */
    data class ServerResult(
            @SerializedName("valid") @Expose val isValid: Boolean,
            @SerializedName("message") @Expose val message: String)


}
