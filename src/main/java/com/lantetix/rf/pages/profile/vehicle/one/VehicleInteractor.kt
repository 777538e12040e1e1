/*
 * Keeps an editable copy of one vehicle's nickname, plate state, plate number and transponder,
 * seeded from the given VehicleInfo or all null for a new vehicle. The setters check input against
 * configured patterns and store null on rejection. verifyAndSubmit either hands back the unchanged
 * vehicle or validates the fields, sends an update through the HTTPS provider and merges the reply
 * into the current user's vehicles. deleteVehilce removes the vehicle on the server and then from
 * the user's list, and each change to the user is followed by notifyChanged.
 */
package com.lantetix.rf.pages.profile.vehicle.one

import com.lantetix.core.entities.exceptions.PermissionDeniedException
import com.lantetix.core.entities.user.ProfileHttp
import com.lantetix.core.entities.user.VehicleInfo
import com.lantetix.rf.services.providers.RFHttpsProvider
import com.lantetix.rf.services.providers.RFUserProvider
import com.lantetix.rf.utils.RFConstant
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.util.Locale

class VehicleInteractor (private var vehicleInfo: VehicleInfo?): VehicleContract.Interactor {

    override fun setAsPreferred() {
        // Until a save has assigned vehicleInfo there is nothing to prefer, so the call does
        // nothing.
        vehicleInfo ?: return
        val newUserInfo = RFUserProvider.currentUser()
        newUserInfo.preferredVehicle = vehicleInfo!!
        RFUserProvider.currentUser().notifyChanged()
        // Copies the just-set preferred vehicle's id and TVL fields into the core constants as
        // text, read back through currentUser after notifyChanged.
        com.lantetix.core.utils.RFConstant.preferredVehicleId = "${RFUserProvider.currentUser().preferredVehicle?.id}"
        com.lantetix.core.utils.RFConstant.tvlStatus = "${RFUserProvider.currentUser().preferredVehicle?.tvlStatus}"
        com.lantetix.core.utils.RFConstant.tvlAsOfFile = "${RFUserProvider.currentUser().preferredVehicle?.tvlAsOfFile}"
    }

    /**
     * The first entry is a placeholder with a blank code and a localized label, so choosing
     * position 0 makes a later submit fail with the missing-state error.
     */
    override val stateSet: List<Pair<String, String>> = listOf(
            Pair("", RFConstant.LANG.getText("frag_vehicle_state_label")),
            Pair("AK", "Alaska"),
            Pair("AL", "Alabama"),
            Pair("AR", "Arkansas"),
            Pair("AS", "American Samoa"),
            Pair("AZ", "Arizona"),
            Pair("CA", "California"),
            Pair("CO", "Colorado"),
            Pair("CT", "Connecticut"),
            Pair("DC", "District Of Columbia"),
            Pair("DE", "Delaware"),
            Pair("FM", "Federated States Of Micronesia"),
            Pair("FL", "Florida"),
            Pair("GA", "Georgia"),
            Pair("GU", "Guam"),
            Pair("HI", "Hawaii"),
            Pair("ID", "Idaho"),
            Pair("IL", "Illinois"),
            Pair("IN", "Indiana"),
            Pair("IA", "Iowa"),
            Pair("KS", "Kansas"),
            Pair("KY", "Kentucky"),
            Pair("LA", "Louisiana"),
            Pair("MA", "Massachusetts"),
            Pair("MD", "Maryland"),
            Pair("ME", "Maine"),
            Pair("MH", "Marshall Islands"),
            Pair("MI", "Michigan"),
            Pair("MN", "Minnesota"),
            Pair("MO", "Missouri"),
            Pair("MP", "Northern Mariana Islands"),
            Pair("MS", "Mississippi"),
            Pair("MT", "Montana"),
            Pair("NC", "North Carolina"),
            Pair("ND", "North Dakota"),
            Pair("NE", "Nebraska"),
            Pair("NH", "New Hampshire"),
            Pair("NJ", "New Jersey"),
            Pair("NM", "New Mexico"),
            Pair("NV", "Nevada"),
            Pair("NY", "New York"),
            Pair("OH", "Ohio"),
            Pair("OK", "Oklahoma"),
            Pair("OR", "Oregon"),
            Pair("PA", "Pennsylvania"),
            Pair("PR", "Puerto Rico"),
            Pair("PW", "Palau"),
            Pair("RI", "Rhode Island"),
            Pair("SC", "South Carolina"),
            Pair("SD", "South Dakota"),
            Pair("TN", "Tennessee"),
            Pair("TX", "Texas"),
            Pair("UT", "Utah"),
            Pair("VI", "Virgin Islands"),
            Pair("VT", "Vermont"),
            Pair("VA", "Virginia"),
            Pair("WA", "Washington"),
            Pair("WI", "Wisconsin"),
            Pair("WV", "West Virginia"),
            Pair("WY", "Wyoming")
    )

    /**
     * Working copies that verifyAndSubmit compares against vehicleInfo to decide whether anything
     * changed.
     */
    private var nickName: String? = vehicleInfo?.nickName
    private var plateState: String? = vehicleInfo?.plateState
    private var plateNumber: String? = vehicleInfo?.plateNumber
    private var transponderId: String? = vehicleInfo?.transponderId

    override fun selectState(position: Int) {
        // Stored in lower case, e.g. position 1 gives "ak", and this form is both compared with
        // vehicleInfo.plateState and joined into the combined plate; position must be a valid
        // index of stateSet.
        plateState = stateSet[position].first.toLowerCase(Locale.ENGLISH)
    }

    override fun setLicensePlate(plateNumber: String?): Boolean {
        // matches needs the whole text to fit the configured pattern; a null or failing input
        // clears the stored plate, so a later submit reports the no-plate error instead of keeping
        // an earlier valid value.
        val result: Boolean = if (plateNumber?.matches(RFConstant.APP_CONFIG.licencePlatePatterns.toRegex()) == true) {
            this.plateNumber = plateNumber
            true
        } else {
            this.plateNumber = null
            false
        }
        return result
    }

    override fun setTransponder(transponder: String?): Boolean {
        // A rejected transponder is cleared too, but it only blocks a submit when the
        // configuration requires a transponder.
        val result: Boolean = if (transponder?.matches(RFConstant.APP_CONFIG.transponderPatterns.toRegex()) == true) {
            transponderId = transponder
            true
        } else {
            transponderId = null
            false
        }
        return result
    }

    override fun setNickname(nickname: String?) {
        // Not checked here; a null or empty nickname is replaced by the plate number when the
        // request is built.
        nickName = nickname
    }

    override fun verifyAndSubmit(): Observable<VehicleInfo> {
        // Nothing changed on an existing vehicle: skip the update request
        if (vehicleInfo != null && nickName == vehicleInfo?.nickName &&
                transponderId == vehicleInfo?.transponderId &&
                plateState == vehicleInfo?.plateState &&
                plateNumber == vehicleInfo?.plateNumber) {
            // A new vehicle (vehicleInfo null) never takes this path and always goes to the
            // server.
            return Observable.just(vehicleInfo!!)
        }

        // Checks run inside create so each failure reaches subscribers as onError, in the order
        // plate, state, transponder; the first failing check ends the stream.
        return Observable.create<ProfileHttp.Body.UpdateVehicle> { emitter ->
            if (this.plateNumber.isNullOrBlank()) {
                emitter.onError(PermissionDeniedException(RFConstant.LANG.getText("frag_vehicle_no_plate")))
                return@create
            }
            if (plateState.isNullOrBlank()) {
                emitter.onError(PermissionDeniedException(RFConstant.LANG.getText("frag_vehicle_no_state")))
                return@create
            }
            if (transponderId.isNullOrBlank() && RFConstant.APP_CONFIG.transponderRequired) {
                emitter.onError(PermissionDeniedException(RFConstant.LANG.getText("frag_vehicle_no_transponder")))
                return@create
            }

            // A null vehicle id asks for a new vehicle; the plate is sent as state and number
            // joined by an underscore, e.g. "ca" and "7XYZ123" give "ca_7XYZ123".
            val body = ProfileHttp.Body.UpdateVehicle(
                RFUserProvider.currentUser().userId,
                vehicleInfo?.id,
                nickName.let {
                    // E.g. an empty nickname with plate "7XYZ123" sends "7XYZ123" as the nickname.
                    if (!nickName.isNullOrEmpty()) nickName else plateNumber
                },
                if (plateState != null && plateNumber != null) "${plateState}_$plateNumber" else null,
                transponderId,
                RFConstant.REGION,
                null, null, null)

            emitter.onNext(body)
            emitter.onComplete()

        }.observeOn(Schedulers.io())
                .flatMap { body ->
                    RFHttpsProvider.get().updateVehicleCall(body)
                }.map { response ->
                    val vehicle = response.vehicleInfo ?: throw NullPointerException("")
                    // A reply without vehicleInfo has already thrown above and ends the stream in
                    // error; a new vehicle is appended to the user and kept as vehicleInfo, so
                    // later submits update it by id.
                    if (vehicleInfo == null) {
                        RFUserProvider.currentUser().vehicles.add(vehicle)
                        vehicleInfo = vehicle
                    } else {
                        // Only these three fields are copied into the held object; its other
                        // fields stay as they were.
                        vehicleInfo!!.nickName = vehicle.nickName
                        vehicleInfo!!.plateCombined = vehicle.plateCombined
                        vehicleInfo!!.transponderId = vehicle.transponderId
                    }
                    RFUserProvider.currentUser().notifyChanged()
                    // Emits the server's object, not the held vehicleInfo.
                    vehicle
                }
    }

    override fun deleteVehilce(): Observable<Boolean> {
        // Without a vehicle id no request is sent and the fallback below reports false.
        vehicleInfo?.id?.let { id ->
            return RFHttpsProvider.get().removeVehicleCall(id).observeOn(Schedulers.io())
                    .map { response -> response.status }
                    .map {isDeleted ->
                        if (isDeleted) {
                            // Removes only the first entry with a matching id; if none is found
                            // the list is left alone and no change is announced, yet the server's
                            // status is still emitted.
                            val removeIndex = RFUserProvider.currentUser().vehicles.indexOfFirst { item -> item.id == id }
                            if (removeIndex >= 0) {
                                RFUserProvider.currentUser().vehicles.removeAt(removeIndex)
                                RFUserProvider.currentUser().notifyChanged()
                            }
                        }
                        isDeleted
                    }
        }
        // Reached for a vehicle that has not been saved.
        return Observable.just(false)
    }
}
