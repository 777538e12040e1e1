/*
 * Describes one kind of user feedback: an icon, an identifier, a type tag, localized texts, and
 * flags for whether GPX data, trip info and attachments go with it. Instances pass between Android
 * components as Parcelables, with writeToParcel and CREATOR handling the fields in the same order.
 * Identity rests on the function string alone. The companion holds seven presets, built once when
 * the companion is first initialized.
 */
package com.lantetix.rf.entities.internal

import android.os.Parcel
import android.os.Parcelable
import com.lantetix.rf.R
import com.lantetix.rf.utils.RFConstant

class FeedbackMethod(
    val icon: Int,
    val function: String,
    val type: String,
    val title: String,
    val desc: String,
    val inputLabel: String,
    val inputHint: String,
    val includeGPX: Boolean,
    val includeTripInfo: Boolean,
    val allowAttachment: Boolean,
) : Parcelable {

    /**
     * Two instances are equal when function matches, whatever the other fields hold, so a copy of
     * REPORT_BUG with another title still equals REPORT_BUG. The javaClass check keeps subclasses
     * and other types unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as FeedbackMethod

        if (function != other.function) return false

        return true
    }

    /**
     * Hashes function only, matching equals, so sets and map keys treat instances with the same
     * function as one entry.
     */
    override fun hashCode(): Int {
        return function.hashCode()
    }

    /**
     * Returns zero because the parcel holds only ints and strings, with no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Field order here is the read order in createFromParcel, so adding or moving a field means
     * changing both. Booleans go out as 1 or 0 because each is read back with readInt and compared
     * to zero.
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

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<FeedbackMethod> {
            // Reads in the order writeToParcel wrote. Each readString()!! throws
            // NullPointerException if a null string comes back.
            override fun createFromParcel(parcel: Parcel): FeedbackMethod {
                return with(parcel) {
                    FeedbackMethod(
                        readInt(), readString()!!, readString()!!, readString()!!, readString()!!,
                        readString()!!, readString()!!, readInt() != 0, readInt() != 0, readInt() != 0)
                }
            }

            override fun newArray(size: Int): Array<FeedbackMethod?> = arrayOfNulls(size)
        }

        /**
         * Each preset's texts come from RFConstant.LANG.getText when the companion is initialized
         * and stay fixed after that. An empty string stands in for inputLabel where a preset
         * passes no label key.
         */
        val REQUEST_CREDIT = FeedbackMethod (
            R.drawable.ic_feedback_black,
            "REQUEST_CREDIT",
            "credit",
            RFConstant.LANG.getText("frag_feedback_select_credit"),
            RFConstant.LANG.getText("frag_feedback_select_credit_desc"),
            "",
            RFConstant.LANG.getText("frag_feedback_select_credit_hint"),
            includeGPX = true,
            includeTripInfo = true,
            allowAttachment = true
        )

        val REPORT_BUG = FeedbackMethod(
            R.drawable.ic_feedback_black,
            "REPORT_BUG",
            "bug",
            RFConstant.LANG.getText("frag_feedback_select_bug"),
            RFConstant.LANG.getText("frag_feedback_select_bug_desc"),
            RFConstant.LANG.getText("frag_feedback_select_bug_label"),
            RFConstant.LANG.getText("frag_feedback_select_bug_hint"),
            includeGPX = true,
            includeTripInfo = false,
            allowAttachment = true
        )

        val SUGGEST_IMPROVEMENT = FeedbackMethod(
            R.drawable.ic_feedback_black,
            "SUGGEST_IMPROVEMENT",
            "improvement",
            RFConstant.LANG.getText("frag_feedback_select_improvement"),
            RFConstant.LANG.getText("frag_feedback_select_improvement_desc"),
            "",
            RFConstant.LANG.getText("frag_feedback_select_improvement_hint"),
            includeGPX = true,
            includeTripInfo = false,
            allowAttachment = true
        )

        val NEED_HELP_OR_QUESTION = FeedbackMethod(
            R.drawable.ic_feedback_black,
            "NEED_HELP_OR_QUESTION",
            "needHelp",
            RFConstant.LANG.getText("frag_feedback_select_question"),
            RFConstant.LANG.getText("frag_feedback_select_question_desc"),
            "",
            RFConstant.LANG.getText("frag_feedback_select_question_hint"),
            includeGPX = true,
            includeTripInfo = false,
            allowAttachment = true
        )

        /**
         * Shares the type tag credit with REQUEST_CREDIT but has its own function, so the two are
         * not equal. It is the only preset with allowAttachment false.
         */
        val MISSING_TRIP = FeedbackMethod (
            R.drawable.ic_road,
            "MISSING_TRIP",
            "credit",
            RFConstant.LANG.getText("frag_feedback_selection_missing_trip"),
            RFConstant.LANG.getText("frag_feedback_selection_missing_trip_desc"),
            RFConstant.LANG.getText("frag_feedback_selection_missing_trip_label"),
            RFConstant.LANG.getText("frag_feedback_selection_missing_trip_hint"),
            includeGPX = true,
            includeTripInfo = true,
            allowAttachment = false
        )

        val CONTACT_US = FeedbackMethod (
            R.drawable.ic_mail,
            "CONTACT_US",
            "needHelp",
            RFConstant.LANG.getText("frag_feedback_selection_contact_us"),
            RFConstant.LANG.getText("frag_feedback_selection_contact_us_desc"),
            RFConstant.LANG.getText("frag_feedback_selection_contact_us_label"),
            RFConstant.LANG.getText("frag_feedback_selection_contact_us_hint"),
            includeGPX = true,
            includeTripInfo = true,
            allowAttachment = true
        )

        /**
         * Shares the type improvement with SUGGEST_IMPROVEMENT, just as CONTACT_US shares needHelp
         * with NEED_HELP_OR_QUESTION. Equality still tells each pair apart by function.
         */
        val FEEDBACK = FeedbackMethod (
            R.drawable.ic_feedback_black,
            "FEEDBACK",
            "improvement",
            RFConstant.LANG.getText("frag_feedback_selection_send_feedback"),
            RFConstant.LANG.getText("frag_feedback_selection_send_feedback_desc"),
            RFConstant.LANG.getText("frag_feedback_selection_send_feedback_label"),
            RFConstant.LANG.getText("frag_feedback_selection_send_feedback_hint"),
            includeGPX = true,
            includeTripInfo = true,
            allowAttachment = true
        )
    }
}
