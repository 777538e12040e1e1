package com.lantetix.rf.pages.profile

import android.content.Context

import androidx.recyclerview.widget.RecyclerView

import com.lantetix.core.entities.user.VehicleInfo

import io.reactivex.Observable

import kotlin.Pair

interface ProfileContract {

    interface ViewCtrl {
        fun setEditMode(inEdit: Boolean)
        fun setDefaultCar(context: Context)
        fun onSave(): Observable<Boolean>
    }

    interface Presenter {
        fun getAdapter(): RecyclerView.Adapter<out RecyclerView.ViewHolder>

        fun onFirstSave()
        fun abc()
        fun onPop()

        fun onEditOrSave()
        fun saveProfile()
        fun onRefresh()
        fun showMain()

        fun updateDefautlCar()
    }

    interface Interactor {
        /**
         * Rows hold setter and getter lambdas, which data-class equality compares by reference.
         * contains or remove on this list therefore match only the same row instance, not a row
         * with equal texts.
         */
        val displayable: List<AttributeField<*>>
        val userId: String
        fun generateList(): List<AttributeField<*>>
        fun displayDefaultVehicle(): Observable<List<VehicleInfo>>
        fun isPrimaryVehicle(vehicle: VehicleInfo): Boolean

        fun signOut(): Boolean
        fun deleteUserInfo(): Observable<String>
        fun isPlateRequired(): Boolean
        fun isTransponderRequired(): Boolean
        fun isVehicleEditable(): Boolean
        fun validateProfileDetails(): Observable<Pair<Boolean, String>>
        fun saveProfile(): Observable<Boolean>
        fun getUUID(): Observable<String>
    }


    /**
     * Codes run from 0 to 14 with no gaps or repeats, so each code maps to exactly one entry. A
     * new entry would keep that by taking 15.
     */
    enum class AttributeType(val code: Int) {
        PROFILE_PICTURE(0),
        EDITABLE(1),
        UPDATABLE(2),
        DESCRIPTION(3),
        VEHICLES(4),
        SPLIT_TEXT(5),
        MANAGE_VEHICLES(6),
        EDIT_ACCOUNT(7),
        DELETE_ACCOUNT(8),
        MANAGE_ACCOUNT(9),
        TOP_LAYOUT(10),
        NOT_EDITABLE(11),
        EDITABLE_NAME(12),
        EDITABLE_PHONE(13),
        EDITABLE_EMAIL(14)
    }

    /*
     * One attribute row of the profile: its label, how it is displayed,
     * its description and status texts, and the functions that write
     * (setter) and read (getter) its value of type T.
     */
    data class AttributeField<T>(
            val label: String,
            val type: ProfileContract.AttributeType,
            val description: String,
            val status: String,
            val setter: (updatedfield: T) -> Observable<Boolean>,
            val getter: () -> Observable<T>) {
        // Input colour flags of the editable rows; no row sets them, so the cells use their defaults.
        val showBackgroundColorForInput: Boolean? = null
        val showTextColorForInput: Boolean? = null
    }

}
