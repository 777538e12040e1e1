/*
 * Holds editable copies of the user's name, email and phone, checks them, and writes changes back
 * through the auth and HTTPS providers. A profile screen reads its rows from displayable, a cached
 * list of attribute fields that each pair a setter callback with a getter callback. Edits land in
 * the private copies or in bioId, never directly in user. saveProfile then uploads a pending
 * picture and signature, and pushes contact changes only when one differs; user is updated only
 * after a call succeeds. validateProfileDetails may rewrite a 10-digit phone with a "+1" prefix,
 * so calling it before saveProfile sends the normalized number.
 */
package com.lantetix.rf.pages.profile

import android.content.Context
import android.graphics.Bitmap
import android.util.Base64
import android.util.Log
import android.util.Patterns
import com.lantetix.core.entities.user.BioIdentity
import com.lantetix.core.entities.user.ProfileHttp
import com.lantetix.core.entities.user.RFUser
import com.lantetix.core.entities.user.VehicleInfo
import com.lantetix.core.services.providers.RFTripProvider
import com.lantetix.rf.R
import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.pages.AuthActivity
import com.lantetix.rf.pages.localized.udot.ep.UTExpressPassFragment
import com.lantetix.rf.pages.profile.vehicle.list.VehicleListFragment
import com.lantetix.rf.services.RFServicePresenter
import com.lantetix.rf.services.intent.RFJISPresenter
import com.lantetix.rf.services.providers.RFAuthProvider
import com.lantetix.rf.services.providers.RFHttpsProvider
import com.lantetix.rf.services.providers.RFPreferenceProvider
import com.lantetix.rf.services.providers.RFUserProvider
import com.lantetix.rf.utils.RFConstant
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.ByteArrayOutputStream
import java.io.File
import java.lang.ref.WeakReference

/**
 * The caller's user object stays the saved state, while name, email, phone and bioId hold unsaved
 * edits that saveProfile compares against it.
 */
class ProfileInteractor(
    private val user: RFUser,
    context: Context
): ProfileContract.Interactor {

    private val TAG: String = "ProfileInteractor"
    /**
     * The activity is held only when context is an RFActivity; otherwise the reference holds null,
     * and each getActivity()?. step below, such as routing, clearing preferences or unbinding,
     * then does nothing.
     */
    private val _activity: WeakReference<RFActivity?> = WeakReference(context as? RFActivity?)
    /**
     * A null stored value becomes "", so a user with a null name always counts as changed in
     * saveProfile, because null differs from "".
     */
    private var name: String = user.name?:""
    private var email: String = user.email?:""
    private var phone: String = user.phone?:""

    /**
     * Built once by displayable on first access and reused afterwards.
     */
    private lateinit var attrsDisplayable: List<ProfileContract.AttributeField<out Any>>
    /**
     * A pending picture and signature set by setProfilePicture, and null when there is nothing to
     * upload; setProfilePicture stores it only when both parts are non-null.
     */
    private var bioId: BioIdentity? = null

    private fun getActivity() = _activity.get()

    /**
     * [RFUser] user contact info (name/phone/email) validation logic
     *
     * -> frag_profile_update_name_required
     * -> frag_profile_update_phone_required
     * -> frag_profile_update_phone_invalid
     * -> frag_profile_update_email_required
     * -> frag_profile_update_email_invalid
     * **/
    override fun validateProfileDetails(): Observable<Pair<Boolean, String>> {
        // Keeps only "+" and digits, e.g. "(801) 555-1234" becomes "8015551234".
        var phoneNbr = phone.replace(Regex("[^+0-9]"),"")
        // Branches are tried in order: required fields first, then phone length rules, then email
        // format, then the 10-digit normalization. So a short phone is reported before a malformed
        // email.
        return when{
            name.isEmpty() -> Observable.just(Pair(false, RFConstant.LANG.getText("frag_profile_update_name_required")))
            email.isEmpty() -> Observable.just(Pair(false, RFConstant.LANG.getText("frag_profile_update_email_required")))
            phoneNbr.isEmpty() -> Observable.just(Pair(false, RFConstant.LANG.getText("frag_profile_update_phone_required")))
            // With the country prefix the number needs at least 12 characters, e.g. "+180155512"
            // (10 characters) is rejected.
            phoneNbr.startsWith("+1") && phoneNbr.length < 12 -> Observable.just(Pair(false, RFConstant.LANG.getText("frag_profile_update_phone_invalid")))
            // Without "+1", fewer than 10 characters or exactly 12 are rejected, e.g. "801555123"
            // (9 characters).
            !phoneNbr.startsWith("+1") && (phoneNbr.length < 10 || phoneNbr.length == 12) -> Observable.just(Pair(false, RFConstant.LANG.getText("frag_profile_update_phone_invalid")))
            !Patterns.EMAIL_ADDRESS.matcher(email).matches() -> Observable.just(Pair(false, RFConstant.LANG.getText("frag_profile_update_email_invalid")))
            // A bare 10-digit number is stored back with a prefix, "8015551234" becomes
            // "+18015551234", so saveProfile sends and compares the prefixed form.
            phoneNbr.length == 10 -> {phone = "+1$phoneNbr"; Observable.just(Pair(true, "success"))}
            // Anything over 12 characters fails, e.g. "+1801555123456". What remains, such as the
            // 12-character "+18015551234", falls to the success branch.
            phoneNbr.length > 12 -> Observable.just(Pair(false, RFConstant.LANG.getText("frag_profile_update_phone_invalid")))
            else -> Observable.just(Pair(true, "success"))
        }
    }

    /** Keeps only the digits and "+" of the entered phone number. **/
    private fun onPhoneChange(non: String): Observable<Boolean> {
        // Uses the same filter as validateProfileDetails, so a number typed into the field is
        // already stripped when it is validated.
        phone = non.replace(Regex("[^+\\d]"),"")
        return Observable.just(true)
    }

    /**
     * Looks up the account by the lowercased edited email, passing an empty string as the first
     * argument, and emits only the userId from the response.
     */
    override fun getUUID(): Observable<String> = RFHttpsProvider.get().getUUID("", email.lowercase())
        .subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
        .map { it.userId }

    override val userId: String get() = user.userId

    /**
     * Builds four Boolean sources and merges them. Each source maps its own errors to false, so
     * one failed upload does not stop the others.
     */
    override fun saveProfile(): Observable<Boolean> {
        // When a picture is pending, the bitmap is compressed as JPEG at quality 70 on the
        // computation scheduler. It is sent as a base64 data URI, and user.profilePicture is
        // copied only when the server reports it uploaded.
        val pf = bioId?.let { id ->
            Observable.just(id.profilePicture)
                .subscribeOn(Schedulers.io()).observeOn(Schedulers.computation())
                .map {
                    val stream= ByteArrayOutputStream()
                    it.compress(Bitmap.CompressFormat.JPEG, 70, stream)
                    "data:image/jpeg;base64,"+ Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP)
                }.observeOn(Schedulers.io())
                .flatMap { base64 -> RFHttpsProvider.get().uploadUserImageCall(user.userId,base64, false) }
                .map { if(it.isUploaded) { user.profilePicture = bioId?.profilePicture; true } else false }
                .onErrorReturnItem(false)
        }?:Observable.just(true)

        // The !! holds because setProfilePicture assigns bioId only when the signature is
        // non-null. user.signature changes only when the response status is true.
        val sg: Observable<Boolean> = bioId?.let { id ->
            RFHttpsProvider.get().uploadSignatureCall(user.userId, id.signature!!)
                .subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                .map { if(it.status) { user.signature = bioId?.signature; true } else false }
                .onErrorReturnItem(false)
        }?:Observable.just(true)


        // The attribute map holds only the changed keys, e.g. editing just the phone sends
        // {"phone_number": phone}. With no change at all, no call is made.
        val cgAtt: Observable<Boolean> = if(user.name == name && user.email == email && user.phone == phone)
            Observable.just(true)
        else RFAuthProvider.updateAttributes(user.userId, hashMapOf<String, String>().apply {
            if(name != user.name) this["given_name"] = name
            if(email != user.email) this["email"] = email
            if(phone != user.phone) this["phone_number"] = phone
        }).onErrorReturnItem(false)

        // Unlike the attribute update, this call sends all three values, with the email
        // lowercased. user is overwritten only in the success map, so a failed call leaves the
        // stored values as they were.
        val cgUser: Observable<Boolean> = if(user.name == name && user.email == email && user.phone == phone)
            Observable.just(true)
        else RFHttpsProvider.get().updateUserInfoCall(ProfileHttp.Body.UpdateUserInfo(user.userId, email.lowercase(), name, phone))
            .subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
            .map {
                user.email = email
                user.name = name
                user.phone = phone
                // Notifies immediately on success; the merged result notifies once more after
                // every source completes.
                user.notifyChanged()
                true
            }.onErrorReturnItem(false)

        // Each source maps its own errors to false, so the merge never fails, and the result is
        // true only when all four complete successfully.
        return Observable.merge(pf, sg, cgAtt, cgUser)
            .subscribeOn(Schedulers.io())
            .toList().toObservable()
            .map { results -> user.notifyChanged(); results.all { it } }
    }

    /**
     * The first read generates and caches the list, so later config or region changes are not
     * reflected until a new interactor is created.
     */
    override val displayable: List<ProfileContract.AttributeField<*>> get() = if(!::attrsDisplayable.isInitialized) generateList().also { attrsDisplayable = it } else attrsDisplayable

    override fun isVehicleEditable(): Boolean = RFConstant.APP_CONFIG.isVehicleEditable
    override fun isPlateRequired(): Boolean = RFConstant.APP_CONFIG.licensePlateRequired
    override fun isTransponderRequired(): Boolean = RFConstant.APP_CONFIG.transponderRequired
    /**
     * With more than one vehicle, only the preferred one is primary. With exactly one, any vehicle
     * passed counts as primary, and with none, the answer is false.
     */
    override fun isPrimaryVehicle(vehicle: VehicleInfo): Boolean = if(RFUserProvider.currentUser().vehicles.size > 1) RFUserProvider.currentUser().preferredVehicle?.id == vehicle.id
        else RFUserProvider.currentUser().vehicles.size == 1

    /** Delete the current user's account and clear local data **/
    override fun deleteUserInfo(): Observable<String> =
        RFHttpsProvider.get().deleteUserInfoNew(listOf(RFUserProvider.currentUser().userId))
            .subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
            .map {
                // Local cleanup runs only when the server reports deletion and signOut reports
                // that persisted info was cleared. Either way, the emitted value is "true" or
                // "false" from the server result.
                if(it && signOut()){

                    // Clear [RFServicePresenter] and its contents
                    RFServicePresenter.close()

                    // Clear user cache and data files
                    File(getActivity()?.cacheDir, "rf_sig").deleteRecursively()
                    // Removes the offline and trip data directories under the app's files
                    // directory; deleteRecursively returns false rather than throwing when a path
                    // is missing.
                    File(getActivity()?.filesDir, "rf_offline").deleteRecursively()
                    File(getActivity()?.filesDir, "rf_trips").deleteRecursively()
                    File(getActivity()?.cacheDir, "rf_users").deleteRecursively()

                    // Clear [RFTripProvider] cache
                    RFTripProvider.clear()

                    // Delete vehicles.rfv file
                    val file = File(getActivity()?.filesDir, "vehicles.rfv")

                    // The existence check keeps the debug log limited to files that were actually
                    // there.
                    if (file.exists()) {
                        file.delete()
                        Log.d(TAG, "Deleted file: ${file.absolutePath}")
                    }

                    // Clear app preferences
                    getActivity()?.getSharedPreferences("RFPreference_Key",0)?.edit()?.clear()?.apply()

                    // Handle app first open
                    com.lantetix.core.utils.RFConstant.isFirstOpen = true

                    // Mark the next login as first login
                    getActivity()?.let { RFPreferenceProvider.saveFirstLogin(true, it) }

                    // Redirect to auth page
                    getActivity()?.router?.swap(AuthActivity::class.java)


                }
                "$it"
            }


    /** Sign out the current user **/
    override fun signOut(): Boolean {
        // The current user id is read before the auth sign-out, so the FCM token is unbound for
        // the account being signed out.
        RFJISPresenter.unboundFCMToken(getActivity(), RFUserProvider.currentUser().userId)
        RFAuthProvider.signOut()
        return RFPreferenceProvider.clearPersistInfo(getActivity())
    }

    /**
     * Insertion order is the row order shown. The vehicle, account and top-layout rows use a no-op
     * setter and displayVehicle as their getter, and the top-layout row is added twice. Each field
     * gets a label, a type, two text values, a setter and a getter. Icon rows pass the drawable id
     * as a string in the fourth slot.
     */
    override fun generateList(): List<ProfileContract.AttributeField<out Any>> = arrayListOf<ProfileContract.AttributeField<out Any>>().apply {
        // VEHICLES
        add(ProfileContract.AttributeField(
                RFConstant.LANG.getText("frag_profile_basic_vehicle_label"),
                ProfileContract.AttributeType.TOP_LAYOUT,
                RFConstant.LANG.getText("frag_profile_basic_vehicle_label"),
                RFConstant.LANG.getText("frag_profile_basic_vehicle_view"),
                { Observable.just(true) },
                ::displayVehicle
            )
        )

        // VEHICLES
        add(ProfileContract.AttributeField(
            RFConstant.LANG.getText("frag_profile_basic_vehicle_label"),
            ProfileContract.AttributeType.VEHICLES,
            RFConstant.LANG.getText("frag_profile_basic_vehicle_label"),
            RFConstant.LANG.getText("frag_profile_basic_vehicle_view"),
            { Observable.just(true) },
            ::displayVehicle
        ))

        // VEHICLES EDITABLE LAYOUT
        add(ProfileContract.AttributeField(
            RFConstant.LANG.getText("frag_profile_manage_vehicles_label"),
            ProfileContract.AttributeType.MANAGE_VEHICLES,
            RFConstant.LANG.getText("frag_profile_manage_vehicles_label"),
            RFConstant.LANG.getText("frag_profile_manage_vehicles_label"),
            { Observable.just(true) },
            ::displayVehicle
        ))

        // PROFILE PICTURE
        if(!RFConstant.APP_CONFIG.imageless)
            // Added only when the app config is not imageless; its texts are fixed English strings
            // rather than LANG lookups.
            add(ProfileContract.AttributeField(
                "Profile Picture",
                ProfileContract.AttributeType.PROFILE_PICTURE,
                "User's Picture on Profile",
                "Click to change",
                ::setProfilePicture,
                ::getProfilePicture
            ))

        // VEHICLES
        add(ProfileContract.AttributeField(
            RFConstant.LANG.getText("frag_profile_basic_vehicle_label"),
            ProfileContract.AttributeType.TOP_LAYOUT,
            RFConstant.LANG.getText("frag_profile_basic_vehicle_label"),
            RFConstant.LANG.getText("frag_profile_basic_vehicle_view"),
            { Observable.just(true) },
            ::displayVehicle
        ))


        // USER NAME
        add(ProfileContract.AttributeField(
            RFConstant.LANG.getText("frag_profile_label_name"),
            ProfileContract.AttributeType.EDITABLE_NAME,
            RFConstant.LANG.getText("frag_profile_label_name_desc"),
            R.drawable.ic_person_black.toString(),
            ::onUserNameChange,
            ::getUserName
        ))

        // PHONE NUMBER
        add(ProfileContract.AttributeField(
            RFConstant.LANG.getText("frag_profile_label_phone"),
            ProfileContract.AttributeType.EDITABLE_PHONE,
            RFConstant.LANG.getText("frag_profile_label_phone"),
            R.drawable.ic_phone.toString(),
            ::onPhoneChange,
            ::getPhoneNumber
        ))

        // EMAIL
        add(ProfileContract.AttributeField(
            RFConstant.LANG.getText("frag_profile_label_email"),
            ProfileContract.AttributeType.EDITABLE_EMAIL,
            RFConstant.LANG.getText("frag_profile_label_email"),
            R.drawable.ic_letter.toString(),
            ::onEmailChange,
            ::getEmail
        ))

        // UT Express Pass
        if(RFConstant.REGION == "ut") add(ProfileContract.AttributeField(
            RFConstant.LANG.getText("frag_profile_label_transponder"),
            ProfileContract.AttributeType.UPDATABLE,
            RFConstant.LANG.getText("frag_profile_basic_vehicle_label"),
            RFConstant.LANG.getText("frag_profile_label_transponder_ut_edit"),
            ::updateUTEP,
            ::displayUTEP
        ))

        // FOR EDIT ACCOUNT TYPE
        add(ProfileContract.AttributeField(
            RFConstant.LANG.getText("frag_profile_edit_account_label"),
            ProfileContract.AttributeType.EDIT_ACCOUNT,
            RFConstant.LANG.getText("frag_profile_edit_account_label"),
            RFConstant.LANG.getText("frag_profile_edit_account_label"),
            { Observable.just(true) },
            ::displayVehicle
        ))

        // FOR DELETE ACCOUNT
        add(ProfileContract.AttributeField(
            RFConstant.LANG.getText("frag_profile_delete_account_label"),
            ProfileContract.AttributeType.DELETE_ACCOUNT,
            RFConstant.LANG.getText("frag_profile_delete_account_label"),
            RFConstant.LANG.getText("frag_profile_delete_account_label"),
            { Observable.just(true) },
            ::displayVehicle
        ))

        // FOR MANAGE ACCOUNT TYPE
        add(ProfileContract.AttributeField(
            RFConstant.LANG.getText("frag_profile_manage_account_label"),
            ProfileContract.AttributeType.MANAGE_ACCOUNT,
            RFConstant.LANG.getText("frag_profile_manage_account_label"),
            RFConstant.LANG.getText("frag_profile_manage_account_label"),
            { Observable.just(true) },
            ::displayVehicle
        ))

    }

    /**
     * Accepts a bio only when both picture and signature are present. Any other input clears
     * bioId, so a rejected change also drops an earlier pending upload.
     */
    private fun setProfilePicture(bio: BioIdentity): Observable<Boolean> {
        if(bio.profilePicture != null && bio.signature != null) {
            bioId = bio
            return Observable.just(true)
        }
       bioId = null
       return Observable.just(false)
    }
    /**
     * Shows the pending bio if set, otherwise the saved user as the BioIdentity.
     */
    private fun getProfilePicture(): Observable<BioIdentity> = Observable.just(bioId?:user)

    private fun onUserNameChange(non: String): Observable<Boolean> { name = non; return Observable.just(true) }
    /**
     * Prefers the edited name unless it is blank, falling back to the saved one, e.g. saved "Ann"
     * and edited "" shows "Ann". When the saved name is null, the edited name is shown as is.
     */
    private fun getUserName(): Observable<String> = Observable.just(user.name?.let { name.ifBlank { it } }?:name)

    private fun verifyPhone(number: String): Observable<Boolean> {
        return Observable.just(true)
    }
    /**
     * Formats the saved phone, not the edited one. "+18015551234" (12) and "8015551234" (10) both
     * show "+1 (801) 555 - 1234"; any other length shows an empty string.
     */
    private fun getPhoneNumber(): Observable<String> = Observable.just(
        if(user.phone != null) when(user.phone?.length) {
            12 -> String.format("+1 (%s) %s - %s", user.phone?.substring(2,5), user.phone?.substring(5, 8), user.phone?.substring(8, 12))
            10 -> String.format("+1 (%s) %s - %s", user.phone?.substring(0,3), user.phone?.substring(3,6), user.phone?.substring(6,10))
            else -> ""
        }else ""
    )

    /**
     * Stores the email even when invalid and emits whether it matches the email pattern;
     * saveProfile relies on validateProfileDetails to reject it.
     */
    private fun onEmailChange(non: String): Observable<Boolean> { email = non; return Observable.just(Patterns.EMAIL_ADDRESS.matcher(non).matches()) }
    private fun getEmail(): Observable<String> = Observable.just(user.email?.let { email.ifBlank { it } }?:email)

    private fun updateVehicle(non: String): Observable<Boolean> = Observable.just(non)
        .observeOn(AndroidSchedulers.mainThread())
        .flatMap {
            getActivity()?.router?.pushFor(VehicleListFragment(), Unit::class.java)
                ?.subscribeOn(Schedulers.io())?.observeOn(Schedulers.io())
                ?.map {  true }
                ?.onErrorReturnItem(true)
                ?: Observable.just(false)
        }
    /**
     * Emits a list of zero or one item: the preferred vehicle when there is one.
     */
    override fun displayDefaultVehicle(): Observable<List<VehicleInfo>> = Observable.just(listOfNotNull(RFUserProvider.currentUser().preferredVehicle))
    /**
     * Same result as displayDefaultVehicle; used as the getter for all the vehicle and account
     * rows.
     */
    private fun displayVehicle(): Observable<List<VehicleInfo>>  {
        return Observable.just(listOfNotNull(RFUserProvider.currentUser().preferredVehicle))
    }

    /**
     * UTEP -> UT Express Pass
     * **/
    private fun updateUTEP(non: String): Observable<Boolean> = Observable.just(non)
        .observeOn(AndroidSchedulers.mainThread())
        .flatMap {
            // Pushes the pass screen on the main thread and emits true when it returns, even on
            // error. It emits false only when there is no activity or router.
            getActivity()?.router?.pushFor(UTExpressPassFragment(), Unit::class.java)
                ?.subscribeOn(Schedulers.io())?.observeOn(Schedulers.io())
                ?.map {  true }
                ?.onErrorReturnItem(true)
                ?: Observable.just(false)
        }

    /**
     * Falls back to the localized prompt text when the user has no stored pass value.
     */
    private fun displayUTEP(): Observable<String> = Observable.just(user.utEP?:RFConstant.LANG.getText("frag_ut_ep_express_pass_req"))


}
