/*
 * Shows another user's profile as a read-only card in a themed dialog. The constructor inflates
 * the profile cell layout, fills in the picture, name, phone and email, disables the text fields
 * and hides the camera badge and the gender/age, phone and vehicle sections. Text and badge
 * colours follow activity.isDayTime(), and so does the dialog style. The card sits in a ScrollView
 * of fixed height inside an RxDialog that has a dismiss button and, only when debug is enabled, a
 * send-message button handled by the presenter. Callers construct it and then call show().
 */
package com.lantetix.rf.pages.profile.modal

import android.telephony.PhoneNumberUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import androidx.annotation.ColorRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.lantetix.core.dialog.RxDialog
import com.lantetix.core.entities.user.RFUser
import com.lantetix.rf.R
import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.databinding.CellProfileBasicBinding
import com.lantetix.rf.utils.RFConstant

/**
 * All the building happens in the constructor, so each instance holds one dialog that is ready to
 * show.
 */
class ProfileModalDialog(activity: RFActivity, user: RFUser) {
    private val dialog: RxDialog
    /**
     * Each dialog gets its own presenter for the same activity and user.
     */
    private val presenter: ProfileModalContract.Presenter = ProfileModalPresenter(activity, user)

    init {
        // The layout is inflated with no parent and not attached, so the root has no parent until
        // it is added to the ScrollView below.
        val view = CellProfileBasicBinding.inflate(
                activity.layoutInflater, null, false
        ).apply {
            // If the user has no picture, the image view keeps whatever the layout gives it.
            user.profilePicture?.let {
                cellProfileProfilePicture.setImageBitmap(it)
            }
            // The camera badge is hidden, but its colours are still set in the theme branch below.
            cellProfileProfilePictureCamera.visibility = View.GONE

            cellProfileNameLabel.text = RFConstant.LANG.getText("frag_profile_label_name")
            cellProfileName.hint =
                    RFConstant.LANG.getText("frag_profile_label_name_desc")
            // The field shows the name but cannot be edited; the same holds for the other text
            // fields.
            cellProfileName.isEnabled = false
            cellProfileName.setText(
                    user.name
            )

            // This container is hidden, so the "NA" placeholders set below for gender and age are
            // not visible.
            cellProfileGenderAgeContainer.visibility = View.GONE
            cellProfileGenderLabel.text =
                    RFConstant.LANG.getText("frag_profile_label_gender")
            cellProfileGender.hint =
                    RFConstant.LANG.getText("frag_profile_label_gender_desc")
            cellProfileGender.isEnabled = false
            cellProfileGender.setText(
                    "NA"
            )
            cellProfileAgeLabel.text =
                    RFConstant.LANG.getText("frag_profile_label_age")
            cellProfileAge.hint =
                    RFConstant.LANG.getText("frag_profile_label_age_desc")
            cellProfileAge.isEnabled = false
            cellProfileAge.setText(
                    "NA"
            )

            // This container is hidden, so the formatted phone number is filled in but not shown.
            cellProfilePhoneContainer.visibility = View.GONE
            cellProfilePhoneLabel.text =
                    RFConstant.LANG.getText("frag_profile_label_phone")
            cellProfilePhoneVerified.text =
                    RFConstant.LANG.getText("frag_profile_phone_verified")
            cellProfilePhone.isEnabled = false
            // The number is formatted from user.userId using the country of RFConstant.LOCALE, and
            // "+1 " is placed in front of the result.
            cellProfilePhone.setText(
                    "+1 " + PhoneNumberUtils.formatNumber(user.userId, RFConstant.LOCALE.country)
            )
            cellProfileEmailLabel.text =
                    RFConstant.LANG.getText("frag_profile_label_email")
            cellProfileEmailVerified.text =
                    RFConstant.LANG.getText("frag_profile_email_verified")
            cellProfileEmail.isEnabled = false
            cellProfileEmail.setText(
                    user.email
            )

            // The vehicle section is hidden and nothing in it is filled.
            cellProfileBasicVehicleContainer.visibility = View.GONE


            // In both branches, labels and "verified" tags use the secondary text colour, values
            // use the primary one, and the badge takes the background colour; the night branch
            // uses the dark variants. Each cast to AppCompatActivity throws ClassCastException if
            // the RFActivity is not one.
            if (activity.isDayTime()) {
                cellProfileProfilePictureCamera.setCircleBackgroundColorResource(R.color.background_primary)
                cellProfileProfilePictureCamera.setBorderColor(
                        colorCompat(activity as AppCompatActivity, R.color.background_primary)
                )
                cellProfileNameLabel.setTextColor(
                        colorCompat(activity as AppCompatActivity, R.color.text_secondary)
                )
                cellProfileName.setTextColor(
                        colorCompat(activity as AppCompatActivity, R.color.text_primary)
                )
                cellProfileGenderLabel.setTextColor(
                        colorCompat(activity as AppCompatActivity, R.color.text_secondary)
                )
                cellProfileGender.setTextColor(
                        colorCompat(activity as AppCompatActivity, R.color.text_primary)
                )
                cellProfileAgeLabel.setTextColor(
                        colorCompat(activity as AppCompatActivity, R.color.text_secondary)
                )
                cellProfileAge.setTextColor(
                        colorCompat(activity as AppCompatActivity, R.color.text_primary)
                )
                cellProfilePhoneLabel.setTextColor(
                        colorCompat(activity as AppCompatActivity, R.color.text_secondary)
                )
                cellProfilePhoneVerified.setTextColor(
                        colorCompat(activity as AppCompatActivity, R.color.text_secondary)
                )
                cellProfilePhone.setTextColor(
                        colorCompat(activity as AppCompatActivity, R.color.text_primary)
                )
                cellProfileEmailLabel.setTextColor(
                        colorCompat(activity as AppCompatActivity, R.color.text_secondary)
                )
                cellProfileEmailVerified.setTextColor(
                        colorCompat(activity as AppCompatActivity, R.color.text_secondary)
                )
                cellProfileEmail.setTextColor(
                        colorCompat(activity as AppCompatActivity, R.color.text_primary)
                )
            } else {
                cellProfileProfilePictureCamera.setCircleBackgroundColorResource(
                    R.color.background_primary_dark
                )
                cellProfileProfilePictureCamera.setBorderColor(
                        colorCompat(activity as AppCompatActivity, R.color.background_primary_dark)
                )
                cellProfileNameLabel.setTextColor(
                        colorCompat(activity as AppCompatActivity, R.color.textSecondaryDark)
                )
                cellProfileName.setTextColor(
                        colorCompat(activity as AppCompatActivity, R.color.textPrimaryDark)
                )
                cellProfileGenderLabel.setTextColor(
                        colorCompat(activity as AppCompatActivity, R.color.textSecondaryDark)
                )
                cellProfileGender.setTextColor(
                        colorCompat(activity as AppCompatActivity, R.color.textPrimaryDark)
                )
                cellProfileAgeLabel.setTextColor(
                        colorCompat(activity as AppCompatActivity, R.color.textSecondaryDark)
                )
                cellProfileAge.setTextColor(
                        colorCompat(activity as AppCompatActivity, R.color.textPrimaryDark)
                )
                cellProfilePhoneLabel.setTextColor(
                        colorCompat(activity as AppCompatActivity, R.color.textSecondaryDark)
                )
                cellProfilePhoneVerified.setTextColor(
                        colorCompat(activity as AppCompatActivity, R.color.textSecondaryDark)
                )
                cellProfilePhone.setTextColor(
                        colorCompat(activity as AppCompatActivity, R.color.textPrimaryDark)
                )
                cellProfileEmailLabel.setTextColor(
                        colorCompat(activity as AppCompatActivity, R.color.textSecondaryDark)
                )
                cellProfileEmailVerified.setTextColor(
                        colorCompat(activity as AppCompatActivity, R.color.textSecondaryDark)
                )
                cellProfileEmail.setTextColor(
                        colorCompat(activity as AppCompatActivity, R.color.textPrimaryDark)
                )
            }
            // The same edge_m size is used as padding on all four sides of the card.
            root.setPadding(
                    activity.resources.getDimensionPixelSize(R.dimen.edge_m),
                    activity.resources.getDimensionPixelSize(R.dimen.edge_m),
                    activity.resources.getDimensionPixelSize(R.dimen.edge_m),
                    activity.resources.getDimensionPixelSize(R.dimen.edge_m)
            )
        }
        // The dialog style follows the same day/night choice as the content colours.
        dialog = RxDialog.Builder(
                activity,
                if (activity.isDayTime()) R.style.DialogDayTheme
                else R.style.DialogNightTheme
        ).setView(ScrollView(activity).apply {
            // The height is fixed at bottom_sheet_expanded, so content taller than that scrolls
            // inside the dialog.
            layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    activity.resources.getDimensionPixelSize(R.dimen.bottom_sheet_expanded)
            )
            // This works only because the inflated root had no parent.
            addView(view.root)
        }).setNeutralButton(
                RFConstant.LANG.getText("modal_profile_dismiss")
        ) { d, _ ->
            d.dismiss()
        }.apply {
            // The send-message button is added only while debug is enabled; it asks the presenter
            // to open the chat and then closes the dialog.
            if (RFConstant.debugEnabled) {
                setPositiveButton("Send Message") { d, _ ->
                    presenter.sendMessage()
                    d.dismiss()
                }
            }
        }.create()
    }

    fun show() {
        dialog.show()
    }

    /**
     * Turns a colour resource id into a colour int through ContextCompat.getColor, using the given
     * activity as context.
     */
    private fun colorCompat(a: AppCompatActivity, @ColorRes c: Int): Int {
        return ContextCompat.getColor(a, c)
    }
}
