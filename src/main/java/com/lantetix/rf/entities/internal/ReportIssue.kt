/*
 * Describes one selectable feedback issue type and lets it pass between Android components as a
 * Parcelable. writeToParcel writes the ten properties in a fixed order, and
 * CREATOR.createFromParcel reads them back in that same order, so the two must change together.
 * Identity depends on the function string alone, so two instances with different text but the same
 * function are equal and hash alike.
 */
package com.lantetix.rf.entities.internal

import android.os.Parcel
import android.os.Parcelable
import com.lantetix.rf.R
import com.lantetix.rf.utils.RFConstant

/**
 * An issue type that can be reported from the feedback screen.
 */
class ReportIssue(val icon: Int,
                   val function: String,
                   val type: String,
                   val title: String,
                   val desc: String,
                   val inputLabel: String,
                   val inputHint: String,
                   val includeGPX: Boolean,
                   val includeTripInfo: Boolean,
                   val allowAttachment: Boolean
                   ) : Parcelable {


    companion object {

        /**
         * Predefined credit-report type; its localized title, description and hint are fetched
         * through RFConstant.LANG once, when the companion object is first initialized.
         */
        val REPORT_ISSUE = ReportIssue(icon = R.drawable.ic_feedback_black,
                function = "REPORT_ISSUE",
                type = "credit",
                title = RFConstant.LANG.getText("frag_feedback_select_credit"),
                desc = RFConstant.LANG.getText("frag_feedback_select_credit_desc"),
                inputLabel = "",
                inputHint = RFConstant.LANG.getText("frag_feedback_select_credit_hint"),
                includeGPX = true,
                includeTripInfo = true,
                allowAttachment = true
        )


        @JvmField
        val CREATOR: Parcelable.Creator<ReportIssue> = object : Parcelable.Creator<ReportIssue> {
            override fun createFromParcel(source: Parcel): ReportIssue {
                // Reads in exactly the order writeToParcel writes. The !! throws
                // NullPointerException if a null string was stored, and any nonzero int is read
                // back as true.
                return ReportIssue(icon = source.readInt(),
                        function = source.readString()!!,
                        type = source.readString()!!,
                        title = source.readString()!!,
                        desc = source.readString()!!,
                        inputLabel = source.readString()!!,
                        inputHint = source.readString()!!,
                        includeGPX = source.readInt() != 0,
                        includeTripInfo = source.readInt() != 0,
                        allowAttachment = source.readInt() != 0)
            }

            override fun newArray(size: Int): Array<ReportIssue?> {
                return arrayOfNulls(size)
            }


        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as ReportIssue
        // only define equals by the "function"
        if (function != other.function)
            return false
        return true
    }

    override fun hashCode(): Int {
        // only hashcode by the "function"
        return function.hashCode()
    }

    override fun describeContents() = 0

    /**
     * Booleans are written as 1 or 0 so that the != 0 checks in createFromParcel restore them.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(icon)
        writeString(function)
        writeString(type)
        writeString(title)
        writeString(desc)
        writeString(inputLabel)
        writeString(inputHint)
        writeInt(if (includeGPX) 1 else 0)
        writeInt(if (includeTripInfo) 1 else 0)
        writeInt(if (allowAttachment) 1 else 0)
    }
}
