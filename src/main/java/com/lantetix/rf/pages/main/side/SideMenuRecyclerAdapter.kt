/*
 * Builds a side-menu list from the configured item names and turns each name into a label, an icon
 * and a presenter callback. A divider row and, when debugging is on, extra tool entries follow
 * those rows. The row type comes only from whether a position equals the count of configured rows.
 * The hosting activity is held weakly and set when the adapter attaches, and every action reads it
 * from there. The debug actions open dialogs that claim an incentive, write a live-trip document
 * or emit mock GPS fixes on a one-second timer, whose subscription is kept in a shared field.
 */
package com.lantetix.rf.pages.main.side

import android.annotation.SuppressLint
import android.app.Dialog
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.location.Location
import android.net.Uri
import android.os.Build
import android.os.CountDownTimer
import android.os.Debug
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.app.NotificationCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.firestore.GeoPoint
import com.lantetix.core.LanteTixCallback
import com.lantetix.core.camera.CameraRequest
import com.lantetix.core.credit.RequestCredit
import com.lantetix.core.dialog.RxDialog
import com.lantetix.core.entities.internal.CaptureResult
import com.lantetix.core.entities.geograph.RFIncentive
import com.lantetix.core.services.providers.RFIncentiveProvider
import com.lantetix.core.services.providers.RFTripProvider
import com.lantetix.core.utils.RFConstant
import com.lantetix.rf.R
import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.apis.abstracts.RFRecyclerAdapter
import com.lantetix.rf.apis.abstracts.RFRecyclerHolder
import com.lantetix.rf.databinding.CellSidemenuRowBinding
import com.lantetix.rf.entities.internal.ResPackage
import com.lantetix.rf.pages.MainActivity
import com.lantetix.rf.pages.congrats.CongratsActivity
import com.lantetix.rf.pages.debugsets.DebugFragment
import com.lantetix.rf.pages.debugsets.inspector.InspectorFragment
import com.lantetix.rf.pages.verificationquestions.VerificationQuestionsActivity
import com.lantetix.rf.services.RFNotificationScheduler
import com.lantetix.rf.services.RFServiceInteractor
import com.lantetix.rf.services.holders.RFLocationHolder
import com.lantetix.rf.services.holders.RFRouterHolder
import com.lantetix.rf.services.providers.RFFirestoreProvider
import com.lantetix.rf.services.providers.RFRegionProvider
import com.lantetix.rf.services.providers.RFUserProvider
import com.lantetix.rf.utils.RFConstant.LANG
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlin.random.Random

/**
 * The presenter supplies the debug flag read during construction and the click callbacks bound to
 * the configured rows.
 */
internal class SideMenuRecyclerAdapter(
    private val presenter: SideMenuContract.Presenter
) : RFRecyclerAdapter() {

    /**
     * Holds the subscription of the emitLocation timer. It stays null until the first Set. Set and
     * Cancel both dispose a running one, so at most one emitter started here is active.
     */
    var locationEmitDisposable: Disposable? = null

    private val sideMenuItems: List<String> = RFConstant.sideMenuItems
    /**
     * Holds one entry per configured name, in the same order. Its size is the index of the divider
     * row.
     */
    private val fixed: MutableList<SideMenuItem> = mutableListOf()
    /**
     * Holds what the list shows: a copy of fixed, then the divider, then any debug entries. It is
     * filled once in init and never changed later, so a position always maps to the same item.
     */
    private val items: MutableList<SideMenuItem>

    /**
     * A weak reference, so the adapter does not keep the activity alive. It is null until
     * onAttachedToRecyclerView runs. Actions that use ?. on it do nothing while it is unset or
     * cleared.
     */
    private var _activity: WeakReference<RFActivity>? = null
    private fun getActivity(): RFActivity? = _activity?.get()

    init {
        // Each name is resolved three times through matching when tables, so a label, icon and
        // action always come from the same key.
        for (i in sideMenuItems.indices) {
            fixed.add(SideMenuItem(getMenuName(sideMenuItems[i]), getDrawableIcon(sideMenuItems[i]), getAction(sideMenuItems[i])))
        }

        // A copy is taken so that appending here leaves fixed, and so the divider index,
        // unchanged.
        items = fixed.toMutableList().apply {
            // The divider sits at index fixed.size. DecoratorHolder never reads its label or
            // action.
            add(SideMenuItem("DECORATOR", null) { })

            // Evaluated once at construction, so a later change to the debug flag does not add or
            // remove entries.
            if (presenter.isDebugEnabled()) {
                add(SideMenuItem("Map Inspector", null) {
                    getActivity()?.router?.push(InspectorFragment(), RFRouterHolder.Animation.RIGHT_SLIDE)
                })
                add(SideMenuItem("Debug Settings", null) {
                    getActivity()?.router?.push(DebugFragment(), RFRouterHolder.Animation.RIGHT_SLIDE)
                })
                add(SideMenuItem("onOnBoardingClick", null) { presenter.onOnBoardingClick() })
                add(SideMenuItem("cameraInfinity", null, this@SideMenuRecyclerAdapter::cameraInfinity))
            }

            // These entries also need a debugger attached at the moment the adapter is built.
            if (presenter.isDebugEnabled() && Debug.isDebuggerConnected()) {
                add(SideMenuItem("addLiveTrip", null, this@SideMenuRecyclerAdapter::addLiveTrip))
                add(SideMenuItem("grantIncentive", null, this@SideMenuRecyclerAdapter::grantIncentive))
                add(SideMenuItem("emitLocation", null, this@SideMenuRecyclerAdapter::emitLocation))
            }
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // The cast throws ClassCastException if the RecyclerView's context is not itself an
        // RFActivity, for example a wrapped themed context.
        _activity = WeakReference(recyclerView.context as RFActivity)
    }

    /**
     * View type 1 is a normal menu row. Any other value, in practice 0, is the divider.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RFRecyclerHolder = if (viewType == 1) MenuItemHolder(parent) else DecoratorHolder(parent)

    /**
     * For example, with three configured names, positions 0 to 2 are rows and position 3 is the
     * divider. Positions 4 and up, the debug entries, are type 1 again.
     */
    override fun getItemViewType(position: Int): Int = if (position != fixed.size) 1 else 0

    override fun getItemCount(): Int = items.size

    /**
     * An unknown name falls back to the help text. The icon and action tables fall back the same
     * way, so an unrecognised entry behaves as a help row.
     */
    private fun getMenuName(name: String) = when (name) {
        "profile" -> LANG.getText("frag_side_menu_item_profile")
        "vehicles" -> LANG.getText("frag_car_toolbar_title")
        "statistics" -> LANG.getText("frag_side_menu_item_statistics")
        "schedule" -> LANG.getText("frag_side_menu_item_schedule")
        "matches" -> LANG.getText("frag_side_menu_item_matches")
        "onboarding" -> LANG.getText("frag_side_menu_item_on_boarding")
        "settings" -> LANG.getText("frag_side_menu_item_settings")
        "help" -> LANG.getText("frag_side_menu_item_help")
        "logout" -> LANG.getText("frag_side_menu_item_sign_out")
        "surveys" -> LANG.getText("sideMenu_surveys")
        "feedback" -> LANG.getText("frag_feedback_select_bug")

        else -> LANG.getText("frag_side_menu_item_help")
    }

    private fun getDrawableIcon(name: String) = when (name) {
        "profile" -> R.drawable.ic_profile_black
        "vehicles" -> R.drawable.ic_car
        "statistics" -> R.drawable.ic_statistics_black
        "schedule" -> R.drawable.ic_schedule_black
        "matches" -> R.drawable.ic_people_black
        "onboarding" -> R.drawable.ic_onboarding_black
        "settings" -> R.drawable.ic_settings_black
        "help" -> R.drawable.ic_help
        "logout" -> R.drawable.ic_door_exit_black
        "surveys" -> R.drawable.assignment
        "feedback" -> R.drawable.ic_feedback_black
        else -> R.drawable.ic_help
    }

    /**
     * Each branch is a bound function reference to this presenter with no arguments. It is stored
     * directly as the item's action.
     */
    private fun getAction(name: String) = when (name) {
        "profile" -> presenter::onProfileClick
        "vehicles" -> presenter::onVehiclesClick
        "statistics" -> presenter::onStatisticClick
        "schedule" -> presenter::onScheduleClick
        "matches" -> presenter::onMatchClick
        "onboarding" -> presenter::onOnBoardingClick
        "settings" -> presenter::onSettingClick
        "help" -> presenter::onHelpClick
        "logout" -> presenter::onSignOut
        "surveys" -> presenter::onSurveyClick
        "feedback" -> presenter::onFeedbackClick

        else -> presenter::onHelpClick
    }

    /**
     * Collects up to two .jpeg files from the cache directory as file URIs and passes them, the
     * current user id and the current trip id to RequestCredit. The callbacks re-read the
     * activity, so no toast is shown once it is gone.
     */
    private fun testRC() {
        val images = getActivity()?.cacheDir?.listFiles { _, n -> n.endsWith(".jpeg") }?.take(2)?.map { Uri.fromFile(it) } ?: emptyList()

        getActivity()?.let {
            RequestCredit.launch(
                it,
                RFUserProvider.currentUser().userId,
                RFTripProvider.currentTrip()?.tripId ?: " return",
                images,
                false,
                object : LanteTixCallback.Result<String> {
                    override fun onResult(result: String) {
                        Toast.makeText(getActivity() ?: return, "result: $result", Toast.LENGTH_SHORT).show()
                    }

                    override fun onFailure(error: Throwable) {
                        Toast.makeText(getActivity() ?: return, "Error", Toast.LENGTH_SHORT).show()
                    }
                }
            )
        }
    }

    /**
     * Starts a looping capture that shows values, with a timeout of 0 and a minimum detect count
     * of 5. Both callbacks are empty, so results and errors are dropped.
     */
    fun cameraInfinity() {
        val activity = getActivity() ?: return

        CameraRequest.Capture()
            .infinityLoop(true)
            .showValues(true)
            .setTimeout(0)
            .setMinimumDetect(5)
            .launch(activity, object : LanteTixCallback.Result<CaptureResult> {
                override fun onResult(result: CaptureResult) {
                }

                override fun onFailure(error: Throwable) {
                }
            }
            )
    }

    /**
     * This and the next helper need an attached activity: !! throws NullPointerException when the
     * reference is empty.
     */
    private fun congratsActivity() {
        getActivity()!!.router.push(CongratsActivity::class.java)
    }

    private fun failedVerificationQuestions() {
        getActivity()!!.router.push(VerificationQuestionsActivity::class.java)
    }

    /**
     * Shows a non-cancelable dialog from dialog_custom whose title counts down 30 seconds in
     * one-second ticks.
     */
    private fun pushNotification() {
        Log.d("SideMenuRA", "pushNotification")

        val context = getActivity()!!
        val dialog = Dialog(context)

        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_custom)

        val title = dialog.findViewById(R.id.tv_title) as AppCompatTextView

        val countDownTimer = object : CountDownTimer(30000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // toMinutes and toSeconds both truncate, and seconds % 60 keeps the remainder. For
                // example, 75000 ms gives minutes 1 and seconds 75, which prints 01:15, and 29000
                // ms prints 00:29.
                val minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)
                val seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)
                val time = String.format("%02d:%02d", minutes, seconds % 60)
                title.text = "Time Remaining: $time"
                Log.d("SideMenu", "countDownTimer - $time")
            }

            override fun onFinish() {
                Log.d("SideMenu", "countDownTimer - finish")
            }
        }
        countDownTimer.start()

        val message = dialog.findViewById(R.id.tv_message) as AppCompatTextView
        message.text = LANG.getText("ad-hoc-verify-alert")
        val positiveButton = dialog.findViewById<AppCompatTextView>(R.id.btn_positive)
        positiveButton.text = "Re-verify"
        // Because setCancelable(false) blocks back presses and outside taps, this button is the
        // way to close the dialog.
        positiveButton.setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
    }

    /**
     * Hands scheduling to RFNotificationScheduler with the activity's base context. Nothing
     * happens without an activity.
     */
    private fun scheduleNotification() {
        val rfNotificationScheduler = RFNotificationScheduler()

        getActivity()?.baseContext?.let { rfNotificationScheduler.scheduleNotification(it) }
    }

    /**
     * Posts a high-priority notification that reopens MainActivity. FLAG_ACTIVITY_SINGLE_TOP
     * reuses the activity when it is already on top.
     */
    private fun showNotification() {
        Log.d("SideMenuRA", "showNotification")

        val context = getActivity()

        @SuppressLint("UnspecifiedImmutableFlag")
        val pendingIntent: PendingIntent = PendingIntent.getActivity(
            context,
            0,
            Intent(context, MainActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // From API 31, Android requires every PendingIntent to state its mutability, so
                // FLAG_IMMUTABLE is added there.
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            } else {
                PendingIntent.FLAG_UPDATE_CURRENT
            })

        // On API 26 and later, a notification only appears if a channel with this id exists.
        val builder = NotificationCompat.Builder(getActivity()!!, "channelId").apply {
            setSmallIcon(R.drawable.peach_pass_notification)
            setContentTitle("Attention!")
            setContentText("Please keep app in foreground to get the carpool benefits!")
            priority = NotificationCompat.PRIORITY_HIGH
            // Set the intent that fires when the user taps the notification.
            setContentIntent(pendingIntent)
            setAutoCancel(true)
        }

        with(getActivity()!!.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager) {
            // A fixed id of 0 makes each call replace the previous notification rather than stack
            // a new one.
            notify(0, builder.build())
        }
    }

    @SuppressLint("UseRequireInsteadOfGet")
    fun grantIncentive() {
        // Claims an incentive for the running trip. The field is prefilled with "reward_" for the
        // id to be completed.
        val activity = getActivity() ?: return

        val currentTrip = RFTripProvider.currentTrip()
        if (currentTrip == null) {
            Toast.makeText(activity, "No trip running", Toast.LENGTH_SHORT).show()
            return
        }

        val incentiveId = AppCompatEditText(activity).apply {
            setText("reward_")
            setEms(6)
        }

        RxDialog.Builder(activity)
            .setView(incentiveId)
            .setPositiveButton("Claim") { dialog, _ ->
                dialog.dismiss()
                // With no known last location, the dialog simply closes and nothing is claimed.
                val loc = RFLocationHolder.getLastLocation() ?: return@setPositiveButton
                val incentiveProvider = RFIncentiveProvider.get()
                // Whitespace around the typed id is dropped before lookup.
                val claimId = incentiveId.text?.toString()?.trim()
                // Fall back to the incentive with the display point closest to the last location
                val incentive = claimId?.let { incentiveProvider.getIncentive(it) } ?: incentiveProvider.getIncentives().minByOrNull { iter ->
                    iter.displayPoints.minOf { loc.distanceTo(it.position.latitude, it.position.longitude) }
                } ?: return@setPositiveButton

                // This also fires when the fallback chose an incentive because the typed id
                // matched nothing, so the toast names both ids.
                if (incentive.id != claimId) {
                    Toast.makeText(activity, "Reward $claimId not found, claim closest ${incentive.id} instead", Toast.LENGTH_SHORT).show()
                }

                // The claim uses the trip captured when the dialog opened and the location read
                // when Claim was pressed.
                incentiveProvider.claimIncentive(
                    incentive,
                    currentTrip,
                    loc,
                    activity.baseContext,
                    0
                )
            }.setNegativeButton("Cancel") { dialog, _ -> dialog.dismiss() }
            .create()
            .show()
    }

    /**
     * Writes a document with the typed id into RFLiveTrip. It holds a random position, speed and
     * bearing, and the current time.
     */
    fun addLiveTrip() {
        val activity = getActivity() ?: return

        val liveTripId = AppCompatEditText(activity).apply {
            setEms(6)
        }

        RxDialog.Builder(activity)
            .setView(liveTripId)
            .setPositiveButton("Update") { dialog, _ ->
                dialog.dismiss()
                // Seeded from the clock, so each press gives different values.
                val rnd = Random(System.currentTimeMillis())
                RFFirestoreProvider.get().write(
                    "RFLiveTrip",
                    liveTripId.text?.toString() ?: return@setPositiveButton,
                    mapOf(
                        "current_location" to GeoPoint(
                            rnd.nextDouble(-90.0, 90.0),
                            rnd.nextDouble(-180.0, 180.0)
                        ),
                        "speed" to rnd.nextDouble(0.0, 150.0).toFloat(),
                        "bearing" to rnd.nextDouble(0.0, 359.9).toFloat(),
                        "last_update" to Date()
                    )
                )
            }
            .create()
            .show()
    }

    /**
     * Asks for a speed range in m/s and then feeds a mock GPS fix every second until it is
     * cancelled or replaced.
     */
    fun emitLocation() {
        val activity = getActivity() ?: return
        val minSpeed = AppCompatEditText(activity).apply {
            minEms = 4
            setHint("min")
        }
        val maxSpeed = AppCompatEditText(activity).apply {
            minEms = 4
            setHint("max")
        }

        RxDialog.Builder(activity)
            .setTitle("Set speed in m/s")
            .setView(
                LinearLayoutCompat(activity).apply {
                    addView(minSpeed)
                    addView(maxSpeed)
                }
            )
            .setPositiveButton("Set") { dialog, _ ->
                dialog.dismiss()
                // Each failed parse shows its own toast and stops. The toast's show() returns
                // Unit, which serves as the lambda's result.
                val min = minSpeed.text?.toString()?.trim()?.toDoubleOrNull() ?: return@setPositiveButton Toast.makeText(activity, "Min Speed Invalid", Toast.LENGTH_SHORT).show()
                val max = maxSpeed.text?.toString()?.trim()?.toDoubleOrNull() ?: return@setPositiveButton Toast.makeText(activity, "Max Speed Invalid", Toast.LENGTH_SHORT).show()
                // Negative speeds and inverted ranges are rejected. For example, min 2 and max 5
                // passes, while min 5 and max 2 fails.
                if (min < 0 || max < 0 || min > max) {
                    Toast.makeText(activity, "Speed Invalid", Toast.LENGTH_SHORT).show()
                    return@setPositiveButton
                }

                // Stops any earlier emitter first, so repeated Set presses do not stack timers.
                if (locationEmitDisposable?.isDisposed == false) {
                    locationEmitDisposable?.dispose()
                }

                // Each fix sits near one fixed coordinate, jittered by up to ±0.0001 degrees,
                // roughly 11 m of latitude, and is stamped with the current time.
                locationEmitDisposable = Observable.interval(1, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.computation())
                    .observeOn(Schedulers.computation())
                    .subscribe({
                        RFServiceInteractor.testSendMockLocation(
                            Location("gps").apply {
                                bearing = Random.nextDouble(0.0, 359.9).toFloat()
                                latitude = 43.779713 + Random.nextDouble(-0.0001, 0.0001)
                                longitude = -79.415945 + Random.nextDouble(-0.0001, 0.0001)
                                // Random.nextDouble(from, until) throws unless until > from. Equal
                                // bounds therefore use min directly, so min 3 and max 3 always
                                // gives 3.
                                speed = (if (max > min) Random.nextDouble(min, max) else min).toFloat()
                                time = System.currentTimeMillis()
                            }
                        )
                    }, {})
            }
            .setNegativeButton("Cancel") { dialog, _ ->
                dialog.dismiss()
                // Cancel also stops a running emitter, not only the dialog.
                if (locationEmitDisposable?.isDisposed == false) {
                    locationEmitDisposable?.dispose()
                }
            }
            .create()
            .show()
    }

    /**
     * Builds a vertical popup with an icon and a centred description. It returns null when no
     * activity is attached.
     */
    private fun incentivePopupView(incentive: RFIncentive, status: RFIncentive.Status, serverMsg: String?): View? {
        val activity = getActivity() ?: return null
        val resPack: ResPackage = RFRegionProvider.getResPack(activity)

        return LinearLayoutCompat(activity).apply {
            gravity = Gravity.CENTER_HORIZONTAL
            orientation = LinearLayoutCompat.VERTICAL
            val imageView = AppCompatImageView(activity).apply {
                scaleType = ImageView.ScaleType.CENTER_INSIDE
                when (status) {
                    // A rejected incentive shows a warning icon. Every other status loads the
                    // incentive's own bitmap on the io scheduler and sets it on the main thread.
                    RFIncentive.Status.REJECTED -> setImageResource(R.drawable.ic_warning)
                    else -> incentive.getIconObservable(activity).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : Observer<Bitmap> {
                            // Holds the image view weakly, so a pending load does not keep the
                            // popup alive.
                            private val weakView = WeakReference(this@apply)
                            private var d: Disposable? = null

                            override fun onSubscribe(d: Disposable) {
                                this.d = d
                            }

                            override fun onNext(t: Bitmap) {
                                // If the view was collected, the subscription is disposed instead
                                // of setting the image.
                                weakView.get()?.setImageBitmap(t) ?: onComplete()
                            }

                            // A failed load leaves the image empty and disposes the subscription.
                            override fun onError(e: Throwable) = onComplete()

                            override fun onComplete() {
                                d?.run {
                                    if (!isDisposed) {
                                        dispose()
                                    }
                                }
                            }
                        })
                }
            }
            // The icon is square, with both sides taken from the same dimension.
            addView(imageView, LinearLayoutCompat.LayoutParams(resources.getDimensionPixelSize(R.dimen.len_map_reward_modal_icon), resources.getDimensionPixelSize(R.dimen.len_map_reward_modal_icon)))

            val tvDesc = AppCompatTextView(activity).apply {
                // A message from the server takes priority over the first offer's description.
                text = serverMsg ?: incentive.offers.first().desc
                textAlignment = View.TEXT_ALIGNMENT_CENTER
                setTextColor(resPack.colorText.primary)
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 28f)
            }
            addView(tvDesc, LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
    }

    /**
     * A null icon marks the divider and debug entries, which show no image.
     */
    private class SideMenuItem(
        val label: String,
        val icon: Int?,
        val action: () -> Unit
    )

    /**
     * The divider is a bare View, full width, with the height of the decorator dimension. It stays
     * transparent until bound, and then takes the region's secondary background colour.
     */
    private class DecoratorHolder(parent: ViewGroup) : RFRecyclerHolder(parent, View(parent.context)) {
        init {
            itemView.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, itemView.context.resources.getDimensionPixelSize(R.dimen.decorator))
            itemView.setBackgroundColor(Color.TRANSPARENT)
        }

        override fun onBind(position: Int, inDayTheme: Boolean) {
            val resPack = RFRegionProvider.getResPack(itemView.context)
            itemView.setBackgroundColor(resPack.colorBackground.secondary)
        }
    }

    /**
     * Declared inner so it can read items and the adapter's activity.
     */
    private inner class MenuItemHolder(parent: ViewGroup) : RFRecyclerHolder(parent, R.layout.cell_sidemenu_row) {
        private val binding: CellSidemenuRowBinding = CellSidemenuRowBinding.bind(itemView)

        override fun onBind(position: Int, inDayTheme: Boolean) {
            // The activity is set in onAttachedToRecyclerView, which runs when the adapter is set,
            // before any row is bound.
            val resPack: ResPackage = RFRegionProvider.getResPack(getActivity()!!)

            binding.root.background = generateBackground(resPack)
            // Looking up by the bound position is reliable because items never changes after init.
            binding.root.setOnClickListener { items[position].action() }
            binding.cellSidemenuLabel.text = items[position].label
            binding.cellSidemenuLabel.setTextColor(resPack.colorText.primary)

            // The image is cleared first, so a recycled row does not keep an earlier icon when its
            // new item has none.
            binding.cellSidemenuIcon.setColorFilter(Color.GRAY)
            binding.cellSidemenuIcon.setImageDrawable(null)
            items[position].icon?.let { res ->
                var b: Int
                var m: Int
                // The help icon is drawn 4dp wider while each margin shrinks by 2dp. For example,
                // 24dp with 16dp margins becomes 28dp with 14dp margins, so the width of 56dp is
                // unchanged.
                if (res == R.drawable.ic_help) {
                    b = itemView.context.resources.getDimensionPixelSize(R.dimen.round_btn_xs) + 4.dp2px()
                    m = itemView.context.resources.getDimensionPixelSize(R.dimen.edge_m) - 2.dp2px()
                } else {
                    b = itemView.context.resources.getDimensionPixelSize(R.dimen.round_btn_xs)
                    m = itemView.context.resources.getDimensionPixelSize(R.dimen.edge_m)
                }
                // Size and margins are set on every bind, because a reused row must drop the help
                // icon's sizing.
                binding.cellSidemenuIcon.layoutParams = (binding.cellSidemenuIcon.layoutParams as LinearLayoutCompat.LayoutParams).apply {
                    width = b
                    height = b
                    marginStart = m
                    marginEnd = m
                }
                binding.cellSidemenuIcon.setImageResource(res)
            }
        }

        /**
         * Builds the row background from three solid fills taken from the region's colours.
         */
        private fun generateBackground(resPack: ResPackage): Drawable {
            val pres = GradientDrawable().apply { setColor(resPack.colorBrand.primaryAlpha(0.1)) }
            val enab = GradientDrawable().apply { setColor(resPack.colorBackground.primary) }
            val dabl = GradientDrawable().apply { setColor(resPack.colorBackground.secondary) }
            return StateListDrawable().apply {
                // StateListDrawable uses the first entry that matches. The pressed-and-enabled
                // entry must therefore come before the plain enabled one, or presses would never
                // show the tint.
                addState(intArrayOf(android.R.attr.state_enabled, android.R.attr.state_pressed), pres)
                addState(intArrayOf(android.R.attr.state_enabled), enab)
                addState(intArrayOf(-android.R.attr.state_enabled), dabl)
            }
        }
    }
}
