/*
 * Models the JSON exchanged with a routing service through Gson: a request body for one route
 * query, and response classes nested under RouteInfo. Gson fills RouteInfo, which holds Hints,
 * Info and a list of Paths, and each Paths holds its own list of Instructions. Every property
 * carries @Expose, so it stays mapped even when Gson is built to skip fields that lack that
 * annotation.
 */
package com.lantetix.rf.entities

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class GraphHopperRoute {
    class Body {
        /**
         * Has no default values, so Kotlin gives it no no-argument constructor and every field
         * must be supplied when it is built. Gson treats dotted keys such as ch.disable and
         * alternative_route.max_paths as single literal JSON names, not as nested objects, and the
         * same holds for the keys in Hints.
         */
        data class RouteDetails(
            @Expose
            @SerializedName("point")
            val pointStart: String,
            @Expose
            @SerializedName("point")
            val pointEnd: String,
            @Expose
            @SerializedName("profile")
            val profile: String,
            @Expose
            @SerializedName("locale")
            val locale: String,
            @Expose
            @SerializedName("instructions")
            val instructions: Boolean,
            @Expose
            @SerializedName("heading")
            val heading: Int,
            @Expose
            @SerializedName("ch.disable")
            val chDisable: Boolean,
            @Expose
            @SerializedName("algorithm")
            val algorithm: String,
            @Expose
            @SerializedName("alternative_route.max_paths")
            val routeMaxPaths: Int,
            @Expose
            @SerializedName("alternative_route.max_weight_factor")
            val routeMaxWeightFactor: Int,
            @Expose
            @SerializedName("alternative_route.max_share_factor")
            val routeMaxShareFactor: Int,
        )
    }

    class Response {

        data class Hints(
            @Expose
            @SerializedName("visited_nodes.sum")
            var visitedNodesSum: Int? = null,
            @Expose
            @SerializedName("visited_nodes.average")
            var visitedNodesAverage: Int? = null,
        )

        data class Info(
            @Expose
            @SerializedName("copyrights")
            var copyrights: ArrayList<String> = ArrayList(),
            @Expose
            @SerializedName("took")
            var took: Int? = null,
            @Expose
            @SerializedName("road_data_timestamp")
            var roadDataTimestamp: String? = null,
        )

        /**
         * Every field is nullable and starts as null, so a key missing from one instruction leaves
         * that field null. The interval key is read as a list of integers.
         */
        data class Instructions(
            @Expose
            @SerializedName("distance")
            var distance: Double? = null,
            @Expose
            @SerializedName("heading")
            var heading: Double? = null,
            @Expose
            @SerializedName("sign")
            var sign: Int? = null,
            @Expose
            @SerializedName("interval")
            var interval: ArrayList<Int>? = null,
            @Expose
            @SerializedName("text")
            var text: String? = null,
            @Expose
            @SerializedName("time")
            var time: Int? = null,
            @Expose
            @SerializedName("street_name")
            var streetName: String? = null,
        )

        /**
         * The list fields start as empty lists, so callers can iterate over instructions or bbox
         * without a null check when those keys are absent. Because every parameter has a default,
         * Kotlin generates a no-argument constructor, and Gson uses it, so these defaults survive
         * for absent keys.
         */
        data class Paths(
            @Expose
            @SerializedName("distance")
            var distance: Double? = null,
            @Expose
            @SerializedName("weight")
            var weight: Double? = null,
            @Expose
            @SerializedName("time")
            var time: Int? = null,
            @Expose
            @SerializedName("transfers")
            var transfers: Int? = null,
            @Expose
            @SerializedName("description")
            var description: ArrayList<String> = ArrayList(),
            @Expose
            @SerializedName("points_encoded")
            var pointsEncoded: Boolean? = null,
            @Expose
            @SerializedName("bbox")
            var bbox: ArrayList<Double> = ArrayList(),
            @Expose
            @SerializedName("points")
            var points: String? = null,
            @Expose
            @SerializedName("instructions")
            var instructions: ArrayList<Instructions> = ArrayList(),
            @Expose
            @SerializedName("legs")
            var legs: ArrayList<String> = ArrayList(),
            @Expose
            @SerializedName("ascend")
            var ascend: Int? = null,
            @Expose
            @SerializedName("descend")
            var descend: Int? = null,
            @Expose
            @SerializedName("snapped_waypoints")
            var snappedWaypoints: String? = null,
        )

        /**
         * Top-level object for a parsed response. hints and info start as fresh empty objects, so
         * a response missing those keys still gives non-null nested values.
         */
        data class RouteInfo(
            @Expose
            @SerializedName("hints")
            var hints: Hints? = Hints(),
            @Expose
            @SerializedName("info")
            var info: Info? = Info(),
            @Expose
            @SerializedName("paths")
            var paths: ArrayList<Paths> = ArrayList(),
        )
    }
}
