package com.lantetix.rf.pages.main

import android.app.Application
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Build
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationCompat
import androidx.lifecycle.AndroidViewModel
import com.lantetix.core.dialog.RxDialog
import com.lantetix.core.utils.RFConstant
import com.lantetix.core.services.providers.RFLog
import com.lantetix.rf.R
import com.lantetix.rf.pages.MainActivity
import com.lantetix.rf.pages.congrats.CongratsActivity
import com.lantetix.rf.pages.display.DisplayContract
import com.lantetix.rf.pages.display.DisplayFragment
import com.lantetix.rf.services.RFNotificationScheduler
import com.lantetix.rf.services.holders.RFNetworkHolder
import com.lantetix.rf.services.providers.RFRegionProvider
import com.lantetix.rf.services.providers.RFUserProvider
import com.lantetix.rf.utils.displayDimension
import kotlin.math.roundToInt
import com.lantetix.rf.utils.RFConstant as RFAppConstant

class MainPresenter(application: Application):
    AndroidViewModel(application),
    MainContract.Presenter
{
    private fun showNotification(description: String) {
        RFLog.d("MainPresenter", "showNotification: $description")
        // Android 12+ requires an explicit mutability flag. FLAG_UPDATE_CURRENT with request code
        // 0 updates any existing PendingIntent for the same intent rather than adding a new one.
        val tripPendingIntent = PendingIntent.getActivity(getActivity(), 0,
            Intent(getActivity(), MainActivity::class.java).setFlags(
                Intent.FLAG_ACTIVITY_SINGLE_TOP
            ),
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            else PendingIntent.FLAG_UPDATE_CURRENT
        )
        val builderNotification = getActivity()?.let {
            // On Android 8+ the notification only appears if a channel with this id is registered.
            NotificationCompat
            .Builder(it, "lanteTix_channel_prior")
            .setSmallIcon(R.drawable.peach_pass_notification)
            .setContentTitle(RFAppConstant.APP_NAME)
            .setContentText(description)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setContentIntent(tripPendingIntent)
            .apply {
                // The notification is removed once the user taps it.
                setAutoCancel(true)
            }
        }
        val notificationManager = (getActivity()?.getSystemService(Application.NOTIFICATION_SERVICE)) as NotificationManager
        // The fixed id 1 means each call replaces the previous notification instead of adding
        // another.
        builderNotification?.build()?.let { notificationManager.notify(1, it) }
    }


    override fun endTripPopup(isValid: Boolean, message: String, outOf: Pair<Int, Int>?) {
        RFLog.d("MainPresenter", "show endTripPopup")
        RFLog.d("MainPresenter", "isValid: $isValid")
        RFLog.d("MainPresenter", "isRequestCreditPageShown: ${RFConstant.isRequestCreditPageShown}")
        RFLog.d("MainPresenter", "isRequestCreditPageSubmitted: ${RFConstant.isRequestCreditPageSubmitted}")
        // Without an activity this returns before the credit flags at the end are reset, so they
        // carry over to the next call.
        val activity = getActivity() ?: return
        val resPack = RFRegionProvider.getResPack(activity)
        // A trip whose credit request page was shown and submitted is treated as valid too.
        val isValid = when {
            !isValid && RFConstant.isRequestCreditPageShown && RFConstant.isRequestCreditPageSubmitted ->{

                true
            }
            isValid && !RFConstant.isRequestCreditPageShown && !RFConstant.isRequestCreditPageSubmitted -> {

                true
            }
            else ->{

                isValid
            }
        }

        if (isValid) {
            val layoutDialog = LinearLayoutCompat(activity)
            layoutDialog.orientation = LinearLayoutCompat.VERTICAL
            val imageViewDialog = AppCompatImageView(activity)
            val textViewTitle = AppCompatTextView(activity)
            val textViewPlateNumberLine1 = AppCompatTextView(activity)
            val textViewPlateNumberLine2 = AppCompatTextView(activity)
            val textViewTail = AppCompatTextView(activity)
            layoutDialog.setPadding(
                activity.getDimensionPixel(R.dimen.edge_xs),
                activity.getDimensionPixel(R.dimen.edge_xs),
                activity.getDimensionPixel(R.dimen.edge_xs),
                activity.getDimensionPixel(R.dimen.edge_xs)
            )
            val layoutParamsIcon = LinearLayoutCompat.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            layoutParamsIcon.gravity = Gravity.CENTER_HORIZONTAL
            layoutParamsIcon.topMargin = activity.getDimensionPixel(R.dimen.edge_xs)
            layoutParamsIcon.bottomMargin = activity.getDimensionPixel(R.dimen.edge_xs)
            val layoutParamsText = LinearLayoutCompat.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            layoutParamsText.gravity = Gravity.CENTER_HORIZONTAL
            layoutParamsText.topMargin = activity.getDimensionPixel(R.dimen.edge_xs)
            layoutParamsText.bottomMargin = activity.getDimensionPixel(R.dimen.edge_xs)

            // isValid is true in this branch, so the checkmark is shown.
            imageViewDialog.visibility = if (isValid) View.VISIBLE else View.GONE
            imageViewDialog.setImageResource(R.drawable.ic_checkmark_in_circle)
            imageViewDialog.scaleType = ImageView.ScaleType.CENTER_INSIDE
            imageViewDialog.adjustViewBounds = true

            val preferredVehicle = RFUserProvider.currentUser().preferredVehicle

            // A valid trip still gets the offline title when there is no connection.
            textViewTitle.text =
                if(
                    isValid
                    && (layoutDialog.context
                        .let { RFNetworkHolder(it).isConnected() == true })
                ) {
                    RFAppConstant.LANG.getText("frag_main_benefit_granted_to")
                }else {
                    RFAppConstant.LANG.getText("trip_msg_trip_end_offline")
                }
            textViewTitle.textAlignment = TextView.TEXT_ALIGNMENT_CENTER
            // This only takes the default typeface of a fresh view, made bold. It does not depend
            // on textViewPlateNumberLine2's later setup.
            textViewTitle.setTypeface(
                (textViewPlateNumberLine2).typeface,
                Typeface.BOLD
            )
            textViewTitle.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                activity.resources.getDimension(R.dimen.text_title_22)
            )
            textViewTitle.setTextColor(resPack.colorRegularText.primary)

            textViewPlateNumberLine2.text = preferredVehicle?.displayName
            textViewPlateNumberLine2.textAlignment = TextView.TEXT_ALIGNMENT_CENTER
            textViewPlateNumberLine2.setTypeface(
                (textViewPlateNumberLine2).typeface,
                Typeface.BOLD
            )
            textViewPlateNumberLine2.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                activity.resources.getDimension(R.dimen.text_title_30)
            )
            textViewPlateNumberLine2.setTextColor(resPack.colorRegularText.primary)
            if(RFConstant.APP_CONFIG.promoEnabled) {
                Log.d("MainPresenter", "trips completed: ${outOf?.first}/${outOf?.second}")
                // outOf is shown as "done/total", for example "3/5".
                textViewPlateNumberLine1.text = "${outOf?.first}/${outOf?.second}"
                textViewPlateNumberLine1.textAlignment = TextView.TEXT_ALIGNMENT_CENTER
                textViewPlateNumberLine1.setTypeface(
                    (textViewPlateNumberLine2).typeface,
                    Typeface.BOLD
                )
                textViewPlateNumberLine1.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    activity.resources.getDimension(R.dimen.text_laf)
                )
                textViewPlateNumberLine1.setTextColor(resPack.colorBrand.primary)
            }
            val tail =
                if (
                    isValid
                    && (layoutDialog.context
                        .let { RFNetworkHolder(it).isConnected() == true })
                ){
                    RFAppConstant.LANG.getText("frag_main_end_trip_granted_tail")
                }else{
                    // isConnected() is compared with true and false explicitly. A null result
                    // matches neither, so it gets the rejected tail and no scheduled notification.
                    if (layoutDialog.context
                            .let { RFNetworkHolder(it).isConnected() == false})
                    {
                        // The reminder is only scheduled on API 33 and below.
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.TIRAMISU) {
                            val notificationMgr = RFNotificationScheduler()
                            notificationMgr.scheduleNotification(layoutDialog.context)
                        }

                        RFAppConstant.LANG.getText("frag_main_end_trip_offline_msg")
                    }
                    else{
                        RFAppConstant.LANG.getText("frag_main_end_trip_rejected_tail")
                    }
                }
            textViewTail.text =
                tail

            textViewTail.textAlignment = TextView.TEXT_ALIGNMENT_CENTER
            textViewTail.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                activity.resources.getDimension(R.dimen.text_m)
            )
            textViewTail.setTextColor(resPack.colorText.primary)

            layoutDialog.addView(imageViewDialog, layoutParamsIcon)
            layoutDialog.addView(textViewTitle, layoutParamsText)
            layoutDialog.addView(textViewPlateNumberLine2, layoutParamsText)
            // The count line is only added when outOf is present. Otherwise its text would read
            // "null/null".
            if (outOf!= null && RFConstant.APP_CONFIG.promoEnabled) layoutDialog.addView(textViewPlateNumberLine1, layoutParamsText)
            layoutDialog.addView(textViewTail, layoutParamsText)
            // Shorter timeout while online.
            val timing = getContext()?.let {
                    // With no context it falls back to the offline 10 s.
                    if (RFNetworkHolder(it).isConnected() == true) 5L  else 10L
            }?: 10L

            val dialog = RxDialog.Builder(activity)
                .setView(layoutDialog)
                .setTimeout(timing)
                .setOnDismissListener {
                    // A missing outOf compares 0 >= 1, so congrats never opens without counts.
                    // With 5/5 it opens and with 4/5 it does not. It also requires a connection at
                    // dismiss time, not just when the dialog was built.
                    if(RFConstant.APP_CONFIG.promoEnabled && RFNetworkHolder(activity).isConnected() == true && (outOf?.first ?: 0) >= (outOf?.second ?: 1)) {
                        RFLog.d("MainPresenter", "Trips ${outOf?.first}==${outOf?.second}. Show congrats page.")
                        activity.router.push(CongratsActivity::class.java)
                    }
                }.create()

            dialog.show()
        }else {
            val layoutDialog = LinearLayoutCompat(activity)
            layoutDialog.orientation = LinearLayoutCompat.VERTICAL
            val imageViewDialog = AppCompatImageView(activity)
            val textViewTitle = AppCompatTextView(activity)
            val textViewPlateNumberLine1 = AppCompatTextView(activity)
            val textViewPlateNumberLine2 = AppCompatTextView(activity)
            layoutDialog.setPadding(
                activity.getDimensionPixel(R.dimen.edge_xs),
                activity.getDimensionPixel(R.dimen.edge_xs),
                activity.getDimensionPixel(R.dimen.edge_xs),
                activity.getDimensionPixel(R.dimen.edge_xs)
            )
            val layoutParamsIcon = LinearLayoutCompat.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            layoutParamsIcon.gravity = Gravity.CENTER_HORIZONTAL
            layoutParamsIcon.topMargin = activity.getDimensionPixel(R.dimen.edge_xs)
            layoutParamsIcon.bottomMargin = activity.getDimensionPixel(R.dimen.edge_xs)
            val layoutParamsText = LinearLayoutCompat.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            layoutParamsText.gravity = Gravity.CENTER_HORIZONTAL
            layoutParamsText.topMargin = activity.getDimensionPixel(R.dimen.edge_xs)
            layoutParamsText.bottomMargin = activity.getDimensionPixel(R.dimen.edge_xs)

            // isValid is false here, so the checkmark is GONE and takes no space.
            imageViewDialog.visibility = if (isValid) View.VISIBLE else View.GONE
            imageViewDialog.setImageResource(R.drawable.ic_checkmark_in_circle)
            imageViewDialog.scaleType = ImageView.ScaleType.CENTER_INSIDE
            imageViewDialog.adjustViewBounds = true
            textViewTitle.text = RFAppConstant.LANG.getText("sdk_trip_ctrl_close_trip_cancelled")
            textViewTitle.textAlignment = TextView.TEXT_ALIGNMENT_CENTER
            textViewTitle.setTypeface(
                (textViewTitle).typeface,
                Typeface.BOLD
            )
            textViewTitle.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                activity.resources.getDimension(R.dimen.text_title_l)
            )
            textViewTitle.setTextColor(resPack.colorRegularText.primary)
            if(RFConstant.APP_CONFIG.promoEnabled) {
                // display the user's promo status
                textViewPlateNumberLine2.setTextColor(resPack.colorBrand.primary)
                textViewPlateNumberLine2.text = "${outOf?.first}/${outOf?.second}"
                textViewPlateNumberLine2.textAlignment = TextView.TEXT_ALIGNMENT_CENTER
                textViewPlateNumberLine2.setTypeface(
                    (textViewTitle).typeface,
                    Typeface.BOLD
                )
                textViewPlateNumberLine2.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    activity.resources.getDimension(R.dimen.text_laf)
                )
                textViewPlateNumberLine2.setTextColor(resPack.colorBrand.primary)
            }
            // isValid is false in this branch, so every path yields the rejected tail.
            val tail =
                if (isValid
                    && (layoutDialog.context
                        .let { RFNetworkHolder(it).isConnected() == true })
                ) {
                    RFAppConstant.LANG.getText("frag_main_end_trip_granted_tail")
                } else if (layoutDialog.context
                    .let { RFNetworkHolder(it).isConnected() == false }
                ) {
                    RFAppConstant.LANG.getText("frag_main_end_trip_rejected_tail")

                } else {
                    RFAppConstant.LANG.getText("frag_main_end_trip_rejected_tail")
                }
            textViewPlateNumberLine1.textAlignment = TextView.TEXT_ALIGNMENT_CENTER
            textViewPlateNumberLine1.text =
                "$tail"
            textViewPlateNumberLine1.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                activity.resources.getDimension(R.dimen.text_m)
            )
            textViewPlateNumberLine1.setTextColor(resPack.colorText.primary)

            layoutDialog.addView(imageViewDialog, layoutParamsIcon)
            layoutDialog.addView(textViewTitle, layoutParamsText)

            // Same rule as the valid dialog: with no outOf the "null/null" count line is never
            // attached.
            if (outOf != null && RFConstant.APP_CONFIG.promoEnabled) layoutDialog.addView(textViewPlateNumberLine2, layoutParamsText)

            layoutDialog.addView(textViewPlateNumberLine1, layoutParamsText)

            // The rejected dialog closes after a fixed 5 s, whatever the connection state, and
            // does nothing on dismiss.
            RxDialog.Builder(activity)
                .setView(layoutDialog)
                .setTimeout(5)
                .setOnDismissListener {
                }.create()
                .show()

        }

        // The flags are cleared only after isValid has been computed from them. Clearing them
        // earlier would drop the credit-request override.
        RFConstant.isRequestCreditPageShown = false
        RFConstant.isRequestCreditPageSubmitted = false
        // reset in/out zone flag
        RFConstant.setPolygonExited(false)
    }

    override fun showPermissionInstruction(permissions: List<String>) {
        RFLog.d("MainPresenter", "showPermissionInstruction..")
        val instructions = DisplayFragment.newInstance()
        val activity = getActivity() ?: return
        val resPack = RFRegionProvider.getResPack(activity)
        val displaySize = activity.displayDimension()
        // The oval is wider than the screen. At width 1080 this gives 1526 px.
        val imageStrokeSize = (displaySize.width * 1.413f).roundToInt()
        instructions
            .setVisuals(
                // Section #1 - Visual
                DisplayContract.Visual(AppCompatImageView::class.java,
                    { view: AppCompatImageView -> view.scaleType = ImageView.ScaleType.CENTER_INSIDE },
                    { view: AppCompatImageView -> view.adjustViewBounds = true },
                    { view: AppCompatImageView -> view.setImageResource(R.drawable.ic_checkmark_in_circle) }
                ),
                // Section #1 - Text
                DisplayContract.Visual(AppCompatTextView::class.java,
                    { view: AppCompatTextView -> view.textAlignment = TextView.TEXT_ALIGNMENT_CENTER },
                    { view: AppCompatTextView -> view.setTypeface(view.typeface, Typeface.BOLD) },
                    { view: AppCompatTextView ->
                        view.setTextSize(
                            TypedValue.COMPLEX_UNIT_PX,
                            activity.resources.getDimension(R.dimen.text_m)
                        )
                    }
                )
            )
            .also {
                val shapes = arrayOf(
                    ColorDrawable(resPack.colorBackground.primary),
                    GradientDrawable().apply {
                        shape = GradientDrawable.OVAL
                        setSize(imageStrokeSize, imageStrokeSize)
                        setColor(resPack.colorBrand.primaryAlpha(0.4))
                    }
                )
                val offsetX = (imageStrokeSize - displaySize.width) / 2
                // Worked example for a 1080 x 2340 display: stroke 1526, offsetX 223, offsetY 458.
                // The insets are -223, -458, -223, 1272, so the oval becomes a 1526 px circle
                // centred horizontally with 30% of it above the top edge.
                val offsetY = (imageStrokeSize * 0.3) .roundToInt()
                it.setBackground(LayerDrawable(shapes).apply {
                    // Index 1 is the oval. Layer 0 is left uninset so the background colour fills
                    // the whole view.
                    setLayerInset(1,
                        -offsetX,
                        -offsetY,
                        -(imageStrokeSize-displaySize.width-offsetX),
                        displaySize.height-imageStrokeSize+offsetY
                    )
                })
            }
            .setTopLeftBtn(RFAppConstant.LANG.getText("frag_main_permission_exit_btn")) {
                RFLog.d("MainPresenter", "setTopLeftBtn: frag_main_permission_exit_btn")
                // Leaving the instructions pops back without requesting any permission.
                activity.router.pop()
            }
            .setCompleteBtn(RFAppConstant.LANG.getText("frag_main_permission_btn"))
            .setNextStep {
                // Results come back to the activity's onRequestPermissionsResult with request code
                // 0.
                ActivityCompat.requestPermissions(activity, permissions.toTypedArray(), 0)
            }
        // The page is pushed after all setup so the visuals, background and buttons are in place
        // when it is shown.
        activity.router.push(instructions)
    }


}
