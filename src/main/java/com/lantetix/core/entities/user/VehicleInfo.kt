package com.lantetix.core.entities.user

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A vehicle of the user, as the server sends it in the "data" of the vehicle calls. The keys are
 * those of ProfileHttp.Body.UpdateVehicle. The plate travels combined as "<state>_<number>", the
 * form VehicleInteractor builds it in.
 */
open class VehicleInfo {

    @Expose
    @SerializedName("vehicle_id")
    var id: String? = null

    @Expose
    @SerializedName("vehicle_name")
    var nickName: String? = null

    @Expose
    @SerializedName("license_plate")
    var plateCombined: String? = null

    @Expose
    @SerializedName("transponder_id")
    var transponderId: String? = null

    @Expose
    @SerializedName("make")
    var make: String? = null

    @Expose
    @SerializedName("model")
    var model: String? = null

    @Expose
    @SerializedName("color")
    var color: String? = null

    @Expose
    @SerializedName("year")
    var year: Int? = null

    @Expose
    @SerializedName("tvl_status")
    var tvlStatus: String? = null

    @Expose
    @SerializedName("tvl_as_of_file")
    var tvlAsOfFile: String? = null

    /* selection state of a list on screen, never sent */
    @Transient
    var isSelected: Boolean = false

    /* the part of plateCombined before "_", null without one */
    val plateState: String?
        get() = plateCombined?.takeIf { it.contains('_') }?.substringBefore('_')

    /* the part of plateCombined after "_", or all of it without one */
    val plateNumber: String?
        get() = plateCombined?.substringAfter('_')

    val plate: String?
        get() = plateNumber

    /* the nickname, or the plate number when there is none */
    val displayName: String?
        get() = if (nickName.isNullOrBlank()) plateNumber else nickName

    /**
     * The one vehicle of a Utah user with an Express Pass: the pass id is its transponder.
     */
    class Utah(utEP: String) : VehicleInfo() {
        init {
            transponderId = utEP
        }
    }
}
