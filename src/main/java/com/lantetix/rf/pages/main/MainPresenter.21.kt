package com.lantetix.rf.pages.main

import android.app.Application
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.util.Patterns
import android.view.View
import android.view.Window
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.AndroidViewModel
import com.lantetix.core.dialog.RxDialog
import com.lantetix.core.services.providers.RFLog
import com.lantetix.core.utils.RFConstant
import com.lantetix.rf.R
import com.lantetix.rf.services.providers.TTSProvider
import com.lantetix.rf.utils.RFConstant.APP_CONFIG
import com.lantetix.rf.utils.RFConstant.LANG
import com.lantetix.rf.utils.RFConstant.PROFILE_CONFIG
import com.lantetix.rf.utils.RFConstant.isAppInBackground
import com.lantetix.rf.utils.RFConstant.surveyUrl
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.Timer
import java.util.regex.Pattern
import kotlin.jvm.internal.Ref

private const val TAG = "MainPresenter"

// This file holds one part of the MainPresenter class: the ad-hoc trip flow that
// asks the driver whether the trip should end, shows the confirm and survey dialogs,
// and handles their buttons. The other parts of the class declare the members below
// that this part uses:
//   val context: Context
//   val activity: RFActivity?
//   protected val resHolder: RFResourceHolder
//   private fun endTrip(incentive: RFIncentive, closeTripAfterAudit: Boolean)
//   private fun showNotification(description: String)
//   private fun showSurveyDialog(title: String, msg: String, negativeBtn: String, positiveBtn: String, resetSurveyOnDismiss: Boolean)
//   companion object
class MainPresenter(application: Application) : AndroidViewModel(application), MainContract.Presenter {

	private val interactor: MainContract.Interactor

	private var showingDialog: RxDialog? = null
	private var closeAdHocTripDialog: Dialog? = null
	private var closeAdHocConfirmTripDialog: Dialog? = null
	private var confirmCloseTripDialog: Dialog? = null

	private lateinit var timerIncentiveAvailable: Timer

	private var lastDismissTimeForSnoozeDialog : Long = 0
	private var lastDismissTimeCloseDialog : Long = 0
	private var enableDialogSnooze : Boolean = false
	private var isDialogShowing = false
	private var isEndAdHocTripDialogShowing = false
	private val gcDisposable = CompositeDisposable()

	/***
	 * This section is for ad-hoc end trip confirmation
	 */
	private fun notifyNotMovingAdHoc() {
		Log.d(TAG, "notifyNotMovingAdHoc() - isEndAdHocTripDialogShowing: $isEndAdHocTripDialogShowing")
		var msg = LANG.getText("ad-hoc-verify-alert")

		// Read once when the prompt is built. Every button handler below ends the trip or stores
		// this same snapshot, not a value read at click time.
		val minTripItems = interactor.incentiveClosest

		// Any one of these skips the prompt: another trip dialog is already up, reverification is
		// running, the activity is going away, or the car is in the HOV polygon. The two timing
		// checks form a cooldown. Without snooze, the prompt waits 30000 ms (30 s) after the last
		// dismiss. With snooze, it waits 300000 ms (5 min).
		if (closeAdHocTripDialog?.isShowing == true ||
				closeAdHocConfirmTripDialog?.isShowing == true ||
				confirmCloseTripDialog?.isShowing == true ||
				RFConstant.reverificationStarted ||
				activity?.isFinishing  == true ||
				(activity?.isDestroyed == true) ||
				(!enableDialogSnooze && (System.currentTimeMillis() - lastDismissTimeCloseDialog < 30000)) ||
				(enableDialogSnooze && (System.currentTimeMillis() - lastDismissTimeForSnoozeDialog < 300000)) ||
				interactor.isInHOVPolygon()) {
			return
		}

		// && binds tighter than ||, so this reads as (app timer 0 and no profile timer) or
		// (profile timer set to 0). A profile value, when present, decides the branch over the app
		// value.
		if (APP_CONFIG.endTripReminderPromptTimer == 0 &&
				PROFILE_CONFIG.endTripReminderPromptTimer == null ||
				PROFILE_CONFIG.endTripReminderPromptTimer != null && PROFILE_CONFIG.endTripReminderPromptTimer == 0) {
			Log.d(TAG, "endTripReminderPromptTimer == 0")
			TTSProvider.get().speak(msg)

			isEndAdHocTripDialogShowing = true

			// Both dialogs are rebuilt on each prompt. setCancelable(false) means back or an
			// outside tap cannot close them, so only the buttons dismiss them.
			closeAdHocTripDialog = Dialog(activity!!).apply {
				requestWindowFeature(Window.FEATURE_NO_TITLE)
				setCancelable(false)
				setContentView(R.layout.dialog_custom)
				window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
				// This branch runs no countdown, so the timer view stays hidden.
				findViewById<AppCompatTextView>(R.id.tv_timer).apply {
					visibility = View.GONE
				}
			}
			closeAdHocConfirmTripDialog = Dialog(activity!!).apply {
				requestWindowFeature(Window.FEATURE_NO_TITLE)
				setCancelable(false)
				setContentView(R.layout.dialog_custom)
				window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
				findViewById<AppCompatTextView>(R.id.tv_timer).apply {
					visibility = View.GONE
				}
			}

			// Any dismiss restarts the 30 s cooldown checked above.
			closeAdHocTripDialog!!.setOnDismissListener {
				lastDismissTimeCloseDialog = System.currentTimeMillis()
				RFLog.d(TAG, "cancel ad hoc timer..")
			}

			val tvTitle = closeAdHocTripDialog!!.findViewById<AppCompatTextView>(R.id.tv_title)
			tvTitle.setTextColor(resHolder.colorText.primary)
			tvTitle.text = LANG.getText("ad_hoc_text_title")
			tvTitle.visibility = View.GONE

			val rlChangeCar = closeAdHocTripDialog!!.findViewById<RelativeLayout>(R.id.rlChangeCar)
			rlChangeCar.visibility=View.GONE

			val tvMessage = closeAdHocTripDialog!!.findViewById<AppCompatTextView>(R.id.tv_message)
			tvMessage.setTextColor(resHolder.colorText.primary)
			tvMessage.text = LANG.getText("ad_hoc_text_message")

			val btnPositive = closeAdHocTripDialog!!.findViewById<AppCompatTextView>(R.id.btn_positive)
			btnPositive.text = LANG.getText("frag_main_delivery_msg_confirm")

			val btnNeutral = closeAdHocTripDialog!!.findViewById<AppCompatTextView>(R.id.btn_neutral)
			btnNeutral.text = LANG.getText("ad_hoc_text_neutral_btn")
			btnNeutral.visibility = View.GONE

			val btnNegative = closeAdHocTripDialog!!.findViewById<AppCompatTextView>(R.id.btn_negative)
			btnNegative.visibility = View.GONE

			btnPositive.setOnClickListener {
				val surveyLinkTemp = RFConstant.surveyLink
				if (surveyLinkTemp != null && surveyLinkTemp.isNotEmpty()) {
					RFLog.d(TAG,"adHocSurvey: else surveyLink: ${RFConstant.surveyLink}")
					val webUrlPattern: Pattern = Patterns.WEB_URL
					// Presence is tested on surveyLink, but the format check runs on surveyUrl. On
					// a mismatch the dialog stays open and only a toast is shown.
					if (webUrlPattern.matcher(surveyUrl).matches()) {
						closeAdHocTripDialog!!.dismiss()
						isEndAdHocTripDialogShowing = false

						lastDismissTimeCloseDialog = System.currentTimeMillis()
						RFLog.d(TAG, "showSurveyDialog")

						RFConstant.adHocIncentive = minTripItems
						showSurveyDialog("complete_survey_title", "survey_cannot_create_trip", "survey_cancel", "survey_yes_button_title", false)
					} else {
						RFLog.d(TAG,"Invalid survey url: $surveyUrl")
						Toast.makeText(context, "Invalid survey url", Toast.LENGTH_LONG).show()
					}
				} else {
						isEndAdHocTripDialogShowing = false
						// Snooze every 5 mins if close trip modal displayed just for reminder
						lastDismissTimeCloseDialog = System.currentTimeMillis()
						lastDismissTimeForSnoozeDialog = System.currentTimeMillis()
						enableDialogSnooze = true
						closeAdHocTripDialog!!.dismiss()
				}
			}

			btnNeutral.setOnClickListener {
				isEndAdHocTripDialogShowing = false
				closeAdHocTripDialog!!.dismiss()
			}
			Log.d(TAG, "show closeAdHocTripDialog - current time: ${System.currentTimeMillis()} - lastDismissTimeCloseDialog: $lastDismissTimeCloseDialog = ${System.currentTimeMillis()-lastDismissTimeCloseDialog}")
			Log.d(TAG, "show closeAdHocTripDialog - if - current time: ${System.currentTimeMillis()} - lastDismissTimeCloseDialog: $lastDismissTimeCloseDialog = ${System.currentTimeMillis()-lastDismissTimeCloseDialog}")
			RFLog.d(TAG, "show closeAdHocTripDialog dialog")
			Log.d(TAG, "show closeAdHocTripDialog dialog")
			closeAdHocTripDialog!!.show()
			// The dialog is not visible while the app is in the background, so a notification is
			// shown as well.
			if (isAppInBackground()) {
				showNotification(LANG.getText("ad_hoc_text_title"))
			}

		} else {
			TTSProvider.get().speak(msg)

			isEndAdHocTripDialogShowing = true
			closeAdHocTripDialog = Dialog(activity!!).apply {
				requestWindowFeature(Window.FEATURE_NO_TITLE)
				setCancelable(false)
				setContentView(R.layout.dialog_custom)
				window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
			}
			closeAdHocConfirmTripDialog = Dialog(activity!!).apply {
				requestWindowFeature(Window.FEATURE_NO_TITLE)
				setCancelable(false)
				setContentView(R.layout.dialog_custom)
				window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
			}

			val endTripReminderPromptTimer = APP_CONFIG.endTripReminderPromptTimer

			val tvTimer = closeAdHocTripDialog!!.findViewById<AppCompatTextView>(R.id.tv_timer).apply {
				setTextColor(resHolder.colorText.primary)
			}
			val tvTimerConfirm = closeAdHocConfirmTripDialog!!.findViewById<AppCompatTextView>(R.id.tv_timer).apply {
				setTextColor(resHolder.colorText.primary)
			}

			// Seconds still left on the first countdown, carried over to the confirm countdown
			val secondsLeft = Ref.IntRef()

			// The config value is in seconds and the timer takes milliseconds, e.g. 60 becomes
			// 60000.
			val countDownTimer = AdHocCountDownTimer(secondsLeft, tvTimer, this, endTripReminderPromptTimer * 1000)
			countDownTimer.start()

			// Cancelling here keeps the countdown from firing after the dialog is gone.
			// secondsLeft keeps whatever it held at this moment.
			closeAdHocTripDialog!!.setOnDismissListener { dialog ->
				countDownTimer.cancel()
				lastDismissTimeCloseDialog = System.currentTimeMillis()
				RFLog.d(TAG, "cancel ad hoc timer..")
			}

			val tvTitle = closeAdHocTripDialog!!.findViewById<AppCompatTextView>(R.id.tv_title)
			tvTitle.setTextColor(resHolder.colorText.primary)
			tvTitle.text = LANG.getText("ad_hoc_text_title")

			val tvMessage = closeAdHocTripDialog!!.findViewById<AppCompatTextView>(R.id.tv_message)
			tvMessage.setTextColor(resHolder.colorText.primary)
			tvMessage.text = LANG.getText("ad_hoc_text_message")

			val btnPositive = closeAdHocTripDialog!!.findViewById<AppCompatTextView>(R.id.btn_positive)
			btnPositive.text = LANG.getText("ad_hoc_text_positive_btn")

			val btnNeutral = closeAdHocTripDialog!!.findViewById<AppCompatTextView>(R.id.btn_neutral)
			btnNeutral.text = LANG.getText("ad_hoc_text_neutral_btn")

			val btnNegative = closeAdHocTripDialog!!.findViewById<AppCompatTextView>(R.id.btn_negative)
			btnNegative.visibility = View.GONE
			val rlChangeCar = closeAdHocTripDialog!!.findViewById<RelativeLayout>(R.id.rlChangeCar)
			rlChangeCar.visibility = View.GONE

			btnPositive.setOnClickListener {
				val surveyLinkTemp = RFConstant.surveyLink
				if (surveyLinkTemp != null && surveyLinkTemp.isNotEmpty()) {
					Log.d(TAG,"adHocSurvey: else surveyLink: ${RFConstant.surveyLink}")
					val webUrlPattern: Pattern = Patterns.WEB_URL
					if (webUrlPattern.matcher(surveyUrl).matches()) {
						closeAdHocTripDialog!!.dismiss()

						isEndAdHocTripDialogShowing = false

						lastDismissTimeCloseDialog = System.currentTimeMillis()
						Log.d(TAG, "adHocSurvey: else if surveyLink: open webfragment")

						RFConstant.adHocIncentive = minTripItems
						showSurveyDialog("complete_survey_title", "survey_cannot_create_trip", "survey_cancel", "survey_yes_button_title", false)
					}else{
						Log.d(TAG,"adHocSurvey: else else invalid surveyLink:")
						RFLog.d(TAG,"Invalid survey url: $surveyUrl")
						Toast.makeText(context, "Invalid survey url", Toast.LENGTH_LONG).show()
					}
				} else {
					// No survey is configured, so the trip ends right away with
					// closeTripAfterAudit set to true.
					Log.d(TAG, "adHocSurvey: if surveyLink: ${RFConstant.surveyLink}")
					closeAdHocTripDialog!!.dismiss()
					isEndAdHocTripDialogShowing = false
					lastDismissTimeCloseDialog = System.currentTimeMillis()
					// autoCloseTrip is cleared before endTrip so the trip is closed as a user
					// choice.
					RFConstant.autoCloseTrip = false
					endTrip(minTripItems, true)
					isEndAdHocTripDialogShowing = false
				}
			}
			// Dismissing the first dialog runs its listener, which stops the first countdown. The
			// confirm countdown then resumes from the seconds left, e.g. 25 left gives 25000 ms.
			btnNeutral.setOnClickListener {
				closeAdHocTripDialog!!.dismiss()

				// Created inside the click so each confirm dialog gets its own countdown starting
				// from the current secondsLeft.
				val countDownTimerConfirm = AdHocConfirmCountDownTimer(tvTimerConfirm, this, secondsLeft.element * 1000)
				countDownTimerConfirm.start()

				closeAdHocConfirmTripDialog!!.apply {

					val tvTitle = closeAdHocConfirmTripDialog!!.findViewById<AppCompatTextView>(R.id.tv_title)
					tvTitle.setTextColor(resHolder.colorText.primary)
					tvTitle.text = LANG.getText("ad_hoc_text_confirm_title")

					val tvMessage = closeAdHocConfirmTripDialog!!.findViewById<AppCompatTextView>(R.id.tv_message)
					tvMessage.setTextColor(resHolder.colorText.primary)
					tvMessage.text = LANG.getText("ad_hoc_text_confirm_message")

					val btnPositive = closeAdHocConfirmTripDialog!!.findViewById<AppCompatTextView>(R.id.btn_positive)
					btnPositive.text = LANG.getText("ad_hoc_text_confirm_positive_btn")

					val btnNeutral = closeAdHocConfirmTripDialog!!.findViewById<AppCompatTextView>(R.id.btn_neutral)
					btnNeutral.visibility = View.GONE

					val btnNegative = closeAdHocConfirmTripDialog!!.findViewById<AppCompatTextView>(R.id.btn_negative)
					btnNegative.text = LANG.getText("ad_hoc_text_confirm_negative_btn")

					val rlChangeCar = closeAdHocConfirmTripDialog!!.findViewById<RelativeLayout>(R.id.rlChangeCar)
					rlChangeCar.visibility = View.GONE

					btnPositive.setOnClickListener {
						val surveyLinkTemp = RFConstant.surveyLink
						if (surveyLinkTemp != null && surveyLinkTemp.isNotEmpty()) {
							Log.d(TAG,"adHocSurvey: else surveyLink: ${RFConstant.surveyLink}")
							val webUrlPattern: Pattern = Patterns.WEB_URL
							if (webUrlPattern.matcher(surveyUrl).matches()) {
								this.dismiss()
								countDownTimerConfirm.cancel()

								lastDismissTimeCloseDialog = System.currentTimeMillis()
								// showingDialog is dismissed only when isDialogShowing is set.
								if(isDialogShowing){
									showingDialog!!.dismiss()
								}
								timerIncentiveAvailable.cancel()
								RFConstant.adHocIncentive = minTripItems
								showSurveyDialog("complete_survey_title", "survey_cannot_create_trip", "survey_cancel", "survey_yes_button_title", false)
							}else{
								Log.d(TAG,"adHocSurvey: else else invalid surveyLink:")
								RFLog.d(TAG,"Invalid survey url: $surveyUrl")
								Toast.makeText(context, "Invalid survey url", Toast.LENGTH_LONG).show()
							}
						} else {
							this.dismiss()
							countDownTimerConfirm.cancel()

							lastDismissTimeCloseDialog = System.currentTimeMillis()
							if(isDialogShowing){
								showingDialog!!.dismiss()
							}
							// timerIncentiveAvailable is lateinit, and calling cancel() before it
							// is assigned would throw UninitializedPropertyAccessException.
							if (::timerIncentiveAvailable.isInitialized) {
								timerIncentiveAvailable.cancel()
							}

							isEndAdHocTripDialogShowing = false
							// Marks that the trip was ended from this dialog before endTrip runs.
							RFConstant.cancelTripOnDialog = true
							RFConstant.autoCloseTrip = false

							endTrip(minTripItems, true)
						}
					}

					btnNegative.setOnClickListener( {
						this.dismiss()
						isEndAdHocTripDialogShowing = false
						RFConstant.autoCloseTrip = false
						Log.d(TAG, "notifyNotMoving adhoc: autoclose=false")
						// terminateTrip runs on the io scheduler and its result is handled on the
						// main thread. onErrorReturnItem(false) turns an upstream error into
						// false, so a failure leaves the flags unchanged and does not reach the
						// error callback.
						val d = interactor.terminateTrip()
								.subscribeOn(Schedulers.io())
								.observeOn(AndroidSchedulers.mainThread())
								.onErrorReturnItem(false)
								.subscribe({
									if (it){
										countDownTimerConfirm.cancel()
										isEndAdHocTripDialogShowing = false
										RFConstant.cancelTripOnDialog = true
									}
								},{
									it.printStackTrace()
								})
						// Stored in gcDisposable so this subscription can be disposed together
						// with the presenter's other subscriptions.
						gcDisposable.add(d)
					})


					// Every way of closing the confirm dialog stops its countdown, restarts the 30
					// s cooldown and cuts off any speech still playing.
					setOnDismissListener {
						countDownTimerConfirm.cancel()
						lastDismissTimeCloseDialog = System.currentTimeMillis()
						TTSProvider.get().stop()
						RFLog.d(TAG, "confirm cancel ad hoc timer..")
					}

					show()
				}
			}

			Log.d(TAG, "show closeAdHocTripDialog - current time: ${System.currentTimeMillis()} - lastDismissTimeCloseDialog: $lastDismissTimeCloseDialog = ${System.currentTimeMillis()-lastDismissTimeCloseDialog}")
			Log.d(TAG, "show closeAdHocTripDialog - if - current time: ${System.currentTimeMillis()} - lastDismissTimeCloseDialog: $lastDismissTimeCloseDialog = ${System.currentTimeMillis()-lastDismissTimeCloseDialog}")
			RFLog.d(TAG, "show closeAdHocTripDialog dialog..")
			Log.d(TAG, "show closeAdHocTripDialog dialog..")
			closeAdHocTripDialog!!.show()
		}
	}
}
