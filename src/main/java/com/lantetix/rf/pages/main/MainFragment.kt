/*
 * Drives the main trip screen. It renders the state a presenter pushes to it: rider count,
 * incentive panel, reverification prompt and the main action button. It also handles the side
 * drawer, orientation-specific layout, speech recognition and back-press exit. onAttach fetches
 * the activity-scoped MainPresenter and registers this view, onCreateView inflates the binding,
 * and onViewCreated wires the click handlers and draws an idle state. After that the presenter
 * calls presentStatus and the other view methods. The binding is null outside the view's lifetime,
 * which is why callbacks reach views through safe calls. The main action's colours and suppression
 * timestamp are shared between presentStatus, suppressMainAction and renderMainActionBackground.
 */
package com.lantetix.rf.pages.main

import android.annotation.SuppressLint
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import com.lantetix.core.LanteTix
import com.lantetix.core.dialog.RxDialog
import com.lantetix.core.entities.geograph.RFIncentive
import com.lantetix.core.services.providers.RFLog
import com.lantetix.core.services.providers.RFPreferenceProvider
import com.lantetix.rf.R
import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.apis.abstracts.RFFragment
import com.lantetix.rf.databinding.FragmentMainBinding
import com.lantetix.rf.entities.internal.ResPackage
import com.lantetix.rf.pages.MainActivity
import com.lantetix.rf.pages.main.side.SideMenuFragment
import com.lantetix.rf.pages.profile.vehicle.car.NameChangeListener
import com.lantetix.rf.services.RFServicePresenter
import com.lantetix.rf.services.providers.RFRegionProvider
import com.lantetix.rf.services.providers.RFUserProvider
import com.lantetix.rf.services.providers.TTSProvider
import com.lantetix.rf.utils.RFConstant

import de.hdodenhof.circleimageview.CircleImageView

import io.reactivex.Emitter
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.Locale
import java.util.concurrent.TimeUnit

import kotlin.math.min

class MainFragment : RFFragment(), MainContract.ViewCtrl, NameChangeListener {

    override val reportName: String = "MainFragment"

    /**
     * Builder-style setter that returns the fragment for chaining. The stored value is not used
     * right away: showCarChangePopup hands it to the presenter on the next onResume.
     */
    fun updateCarName(setValue: Int) = this.apply { updateCarName = setValue }

    /**
     * Pending car-name value for the presenter. It is reset to 0 once showCarChangePopup has
     * forwarded it.
     */
    private var updateCarName = 0

    /**
     * Replaces only the label text. Colour, underline and visibility stay as the last
     * setVehicleName call left them.
     */
    override fun onNameChanged(newName: String) {
        Log.d(reportName, "onNameChanged: $newName")
        binding?.tvCarName?.setText("$newName")
    }

    /**
     * Shows the current user's preferred vehicle as an underlined label in the trip-start primary
     * colour, together with the change-car icon. A vehicle whose displayName is null is shown with
     * empty text. When there is no preferred vehicle, both views are hidden; the surrounding
     * rlChangeCar row is left as it is.
     */
    override fun setVehicleName() {
        val preferredVehicleCar = RFUserProvider.currentUser().preferredVehicle
        Log.d(reportName, "setVehicleName(): ${preferredVehicleCar?.displayName}")
        if (preferredVehicleCar != null) {
            Log.d(
                reportName,
                "preferredVehicle not null : setVehicleName(): ${preferredVehicleCar.displayName}"
            )
            binding?.tvCarName?.setTextColor(resHolder.colorTripStart.primary)
            binding?.tvCarName?.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG)
            binding?.tvCarName?.setText(preferredVehicleCar.displayName ?: "")
            binding?.tvCarName?.visibility = View.VISIBLE
            binding?.ivChangeCar?.visibility = View.VISIBLE
        } else {
            binding?.tvCarName?.visibility = View.GONE
            binding?.ivChangeCar?.visibility = View.GONE
        }
    }

    /**
     * Sets the status bar to transparent by day and black by night, then recolours the screen's
     * views from the new resource package. The binding!! requires the view to exist, so calls
     * before onCreateView or after onDestroyView throw.
     */
    override fun onThemeChange(resPack: ResPackage, inDayTime: Boolean) {
        Log.d(reportName, "onThemeChange")
        if (inDayTime) {
            activity?.window?.statusBarColor =
                ContextCompat.getColor(requireContext(), R.color.transparent)
        } else {
            activity?.window?.statusBarColor =
                ContextCompat.getColor(requireContext(), R.color.black)
        }
        with(binding!!) {
            fragMainProcessSpinner.setColor(resPack.colorBrand.primary)
            fragMainDrawerBtn.background = generateDrawerBtnBackground(resPack)
            fragMainDrawerBtn.setColorFilter(resPack.colorIcon.secondary)
            fragMainStatusOccupancy.setTextColor(resPack.colorButtonText.primary)
            fragMainStatusOccupancyIcon.setColorFilter(resPack.colorIcon.secondary)
            fragMainIncentiveSpace.setBackgroundColor(resPack.colorIcon.secondary)
            fragMainIncentiveLabelUpper.setTextColor(resPack.colorButtonText.primary)
            fragMainIncentiveLabelLower.setTextColor(resPack.colorButtonText.primary)
            fragMainIncentiveStatus.setTextColor(resPack.colorBtnText.secondary)
            fragMainAction.setTextColor(resPack.colorButtonText.primary)
            fragMainAuditSlider.setBackgroundColor(resPack.colorBackground.primary)
            fragMainAuditMsg.setTextColor(resPack.colorText.primary)
        }
        // Remembered so onResume can restore the matching status bar colour and the back-press
        // dialog can pick its day or night theme.
        isDayTime = inDayTime
    }

    /**
     * Created anew by startSpeechRecognizer. stopSpeechRecognizer creates one only if none exists
     * yet, so that cancel has a target.
     */
    private lateinit var speechRecognizer: SpeechRecognizer
    /**
     * Set true right after startListening. It is cleared by onError, by onResults and by
     * stopSpeechRecognizer.
     */
    override var isSpeechRecognizerActive = false
    private lateinit var speechRecognizerIntent: Intent

    companion object {
        /**
         * Builds the fragment with the given name stored under ARG_NAME in its arguments bundle.
         */
        fun newInstance(name: String): MainFragment {
            val frag = MainFragment()
            val args = Bundle()
            args.putString(ARG_NAME, name)
            frag.arguments = args
            return frag
        }

        const val ARG_NAME = "name"
    }

    private lateinit var mContext: Context
    private lateinit var presenter: MainContract.Presenter
    /**
     * One listener instance, created on first access. It is shared by the drawer registration, its
     * removal in onDestroyView, and the observables handed to SideMenuFragment.
     */
    private val drawerListener: DrawerListener by lazy(DrawerListenerInitializer)
    /**
     * Incentive recorded by the last two branches of presentStatus. Its id is compared with the
     * next incentive to decide whether an icon load still in progress is disposed.
     */
    private var incentiveInRange: RFIncentive? = null
    private var incentiveIconDisposable: Disposable? = null

    /**
     * Whether the last drawn background was the grey suppressed one. Together with
     * mainActionColorsDisplayed, it lets renderMainActionBackground skip redraws when nothing
     * changed.
     */
    private var mainActionIsSuppressed: Boolean = false
    /**
     * Time of the last suppressMainAction(true) call. The button counts as suppressed for 3200 ms
     * after it; 0 means the button has never been suppressed.
     */
    private var mainActionSuppressLast: Long = 0L
    /**
     * Target colours for the normal and pressed states, chosen by presentStatus according to trip
     * state.
     */
    private var mainActionColors: Pair<Int, Int> = Pair(0, 0)
    /**
     * Colours last applied to the button. They start equal to mainActionColors, so nothing is
     * drawn until presentStatus picks real colours.
     */
    private var mainActionColorsDisplayed: Pair<Int, Int> = Pair(0, 0)
    /**
     * Periodic re-render started once by suppressMainAction. It is disposed and cleared in
     * onDestroyView.
     */
    private var mainActionSuppressDisposable: Disposable? = null
    /**
     * When true, the start action is hidden: it is made INVISIBLE, so it still keeps its space in
     * the layout.
     */
    private var adHocOnly: Boolean = RFConstant.APP_CONFIG.adHocOnly
    private var isDayTime = false
    /**
     * Ensures the reverification prompt is spoken, and possibly notified, once per exit. It is
     * reset only by the idle branch of presentStatus.
     */
    private var isAudiblePlayed = false

    var binding: FragmentMainBinding? = null

    /**
     * The presenter comes from a ViewModelProvider scoped to the activity, so it is shared with
     * the activity and kept across fragment recreation. The context must be an RFActivity, or the
     * cast throws.
     */
    override fun onAttach(context: Context) {
        Log.d(reportName, "onAttach")
        super.onAttach(context)
        presenter = ViewModelProvider(context as RFActivity).get(MainPresenter::class.java)
        presenter.onAttach(context, this)
        mContext = context
    }

    /**
     * Starts with a white status bar. onResume and onThemeChange later replace it according to
     * isDayTime.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        Log.d(reportName, "onCreateView")
        activity?.window?.statusBarColor = ContextCompat.getColor(requireContext(), R.color.white)
        binding = FragmentMainBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    /**
     * Wires the drawer, main action, change-car row and audit slider. It then renders an empty,
     * no-trip status and applies the current orientation's layout.
     */
    @SuppressLint("SuspiciousIndentation")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Log.d(reportName, "onViewCreated")
        super.onViewCreated(view, savedInstanceState)
        with(binding!!) {
            fragMainLayout.setTouchInterceptor(presenter.onTouchInterceptor())

            fragMainDrawer.addDrawerListener(drawerListener)
            fragMainDrawerBtn.setOnClickListener { binding?.fragMainDrawer?.openDrawer(Gravity.START) }
            if (adHocOnly) {
                fragMainAction.visibility = View.INVISIBLE
            } else {
                RFConstant.LANG.getText("frag_main_action_main_start").also {
                    fragMainAction.text = it
                }
            }
            // The button disables itself on tap to block repeat taps. The presenter re-enables it
            // through setMainAction.
            fragMainAction.setOnClickListener {
                it.isEnabled = false
                presenter.onMainAction()
                RFLog.d("MainFragment", "fragMainAction: ${binding!!.fragMainAction.text}")
            }

            binding?.rlChangeCar?.setOnClickListener {
                presenter.onShowVehicles()
            }
            // rlChangeCar's initial visibility comes from the inflated layout, so the vehicle
            // label is filled here only when the layout shows that row.
            if (binding?.rlChangeCar?.visibility == View.VISIBLE) {
                setVehicleName()
            }
            fragMainAuditSlider.setOnClickListener(generateSliderOnClick())

            // An empty listener makes the processing overlay clickable, so it consumes taps
            // instead of letting them reach the views beneath it.
            fragMainProcess.setOnClickListener { /* no action */ }
        }
        // No trip, zero riders and no incentives: this takes the idle branches. The status is
        // grey, the label reads start unless adHocOnly, the incentive panel and audit slider are
        // hidden, and isAudiblePlayed is cleared.
        presentStatus(false, 0, listOf(), null, null, null, null)
        // Without this call, the first layout would keep the inflated XML geometry rather than the
        // orientation-specific sizes.
        remeasureDimensions()
    }

    /**
     * Gives SideMenuFragment a factory that makes a new observable on each call. Subscribing runs
     * CloseDrawerAction, and the observable then emits the drawer's next open or closed state once
     * and completes. subscribeOn keeps the emitter registration on the main thread, where the
     * drawer callbacks also run.
     */
    @Deprecated("Deprecated in Java")
    override fun onAttachFragment(childFragment: Fragment) {
        Log.d(reportName, "onAttachFragment")
        super.onAttachFragment(childFragment)
        when (childFragment) {
            is SideMenuFragment -> {
                childFragment.setMenuCollapseActionObservable {
                    drawerListener.getStatusOnChange()
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(CloseDrawerAction(this)::invoke)
                }
            }
        }
    }

    /**
     * Turns drawer open and close callbacks into one-shot observables. Only one emitter is held,
     * so a new subscription replaces the previous one.
     */
    internal class DrawerListener : DrawerLayout.DrawerListener {

        private var emitter: Emitter<Boolean>? = null

        override fun onDrawerSlide(drawerView: View, slideOffset: Float) {}
        override fun onDrawerStateChanged(newState: Int) {}
        /**
         * Emits, completes and clears the emitter, so later drawer movements are not delivered to
         * a finished subscriber. onDrawerClosed does the same with false.
         */
        override fun onDrawerOpened(drawerView: View) {
            emitter?.onNext(true)
            emitter?.onComplete()
            emitter = null
        }

        override fun onDrawerClosed(drawerView: View) {
            emitter?.onNext(false)
            emitter?.onComplete()
            emitter = null
        }

        /**
         * Each subscription stores its emitter. Nothing is emitted until the drawer next opens or
         * closes.
         */
        fun getStatusOnChange(): Observable<Boolean> = Observable.create {
            emitter = it
        }
    }

    /**
     * Runs on every onResume. It passes the pending value to the presenter and resets it to 0, so
     * a value set by updateCarName is delivered once and later resumes pass 0.
     */
    @SuppressLint("SuspiciousIndentation")
    override fun showCarChangePopup() {
        Log.d(reportName, "showCarChangePopup")
        presenter.updateCarNameValue(updateCarName)
        updateCarName = 0
    }

    /**
     * Re-applies the day or night status bar colour, because onCreateView set it to white. It then
     * lets the presenter resume before the pending car-name value is forwarded.
     */
    @SuppressLint("SuspiciousIndentation")
    override fun onResume() {
        Log.d(reportName, "onResume updateCarName: $updateCarName")
        if (isDayTime) {
            activity?.window?.statusBarColor =
                ContextCompat.getColor(requireContext(), R.color.transparent)
        } else {
            activity?.window?.statusBarColor =
                ContextCompat.getColor(requireContext(), R.color.black)
        }
        super.onResume()
        presenter.onResume()
        showCarChangePopup()
    }

    /**
     * Re-runs the orientation layout when the configuration changes without the fragment being
     * recreated.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        RFLog.d(reportName, "onConfigurationChanged")
        Log.d(reportName, "onConfigurationChanged")
        super.onConfigurationChanged(newConfig)
        remeasureDimensions()
    }

    /**
     * Stops the presenter, the icon load and the periodic button re-render, and detaches the
     * drawer listener before the binding is dropped. Clearing mainActionSuppressDisposable lets
     * the next suppressMainAction start a new interval.
     */
    override fun onDestroyView() {
        Log.d(reportName, "onDestroyView")
        presenter.onDestroy()
        incentiveIconDisposable?.takeUnless { it.isDisposed }?.dispose()
        mainActionSuppressDisposable?.takeUnless { it.isDisposed }?.dispose()
        mainActionSuppressDisposable = null
        binding?.fragMainDrawer?.removeDrawerListener(drawerListener)
        binding = null
        super.onDestroyView()
    }

    /**
     * An in-range incentive takes priority over the closest one, for both the incentive shown and
     * its status. The method sets the occupancy label, picks colours and label for the main
     * action, fills the incentive panel, and then chooses one of four audit states.
     */
    override fun presentStatus(
        hasTrip: Boolean,
        riderQuantity: Int,
        auditCandidates: List<Bitmap?>,
        closestIncentive: RFIncentive?,
        closestIncentiveStatus: RFIncentive.Status?,
        inRangeIncentive: RFIncentive?,
        inRangeIncentiveStatus: RFIncentive.Status?
    ) {
        val incentive = inRangeIncentive ?: closestIncentive
        Log.d(
            reportName,
            "presentStatus - hasTrip: $hasTrip, riderQuantity: $riderQuantity, auditCandidates: $auditCandidates, " +
                    "inRangeIncentive: $inRangeIncentive, isPolygonExited: ${com.lantetix.core.utils.RFConstant.isPolygonExited}"
        )
        Log.d(reportName, "inRangeIncentive: $inRangeIncentive")
        val incentiveStatus = inRangeIncentiveStatus ?: closestIncentiveStatus
        val resPack: ResPackage = RFRegionProvider.getResPack(mContext)

        binding?.fragMainStatus?.visibility = View.VISIBLE

        val occLowestThreshold = RFPreferenceProvider.loadOfferLowestOccupancy(context)

        // Counts below 2 are shown as the number itself. Otherwise the stored lowest offer
        // occupancy is shown with a plus: 3 riders with a threshold of 2 displays "2+", not "3".
        binding?.fragMainStatusOccupancy?.text =
            riderQuantity.takeUnless { it >= 2 }?.toString()
                ?: "${occLowestThreshold}+"

        // Active trip with riders. The label is reverify when audit candidates exist or the
        // polygon was exited, provided no non-parking incentive is in range. Otherwise it is end.
        // Example: candidates present and an in-range toll incentive of a non-parking type gives
        // end.
        if (hasTrip && riderQuantity > 0) {
            binding?.fragMainStatus?.background = generateStatusContainerBackground(resPack, null)
            mainActionColors = Pair(
                resPack.colorAccent.primary,
                resPack.colorAccent.secondary
            )

            binding?.fragMainAction?.visibility = View.VISIBLE
            binding?.fragMainAction?.text =
                if (auditCandidates.isNotEmpty() && (inRangeIncentive == null || inRangeIncentive.type == RFIncentive.TYPE_PARKING)) {
                    RFConstant.LANG.getText("frag_main_action_main_reverify")
                } else if (auditCandidates.isNotEmpty()) {
                    RFConstant.LANG.getText("frag_main_action_main_end")
                } else if (com.lantetix.core.utils.RFConstant.isPolygonExited && (inRangeIncentive == null || inRangeIncentive.type == RFIncentive.TYPE_PARKING)) {
                    RFConstant.LANG.getText("frag_main_action_main_reverify")
                } else {
                    RFConstant.LANG.getText("frag_main_action_main_end")
                }

        } else {
            // No trip or no riders: grey status container, trip-start colours, and the start label
            // unless adHocOnly hides the button.
            binding?.fragMainStatus?.background = generateStatusContainerBackground(
                resPack,
                Color.GRAY
            )

            mainActionColors = Pair(
                resPack.colorButtonTripStart.primary,
                resPack.colorButtonTripStart.secondary
            )

            if (!adHocOnly) {
                binding?.fragMainAction?.visibility = View.VISIBLE
                binding?.fragMainAction?.text = RFConstant.LANG.getText("frag_main_action_main_start")
            } else {
                binding?.fragMainAction?.visibility = View.INVISIBLE
            }
        }
        // Applies the colours just chosen. While suppression is active, the colour change waits
        // until the window ends.
        renderMainActionBackground(mContext)

        // Disposes the pending icon load only when the incentive's id changes. A null on both
        // sides counts as the same.
        if (incentive?.id != incentiveInRange?.id) {
            incentiveIconDisposable?.takeUnless { it.isDisposed }?.dispose()
        }
        // The incentive panel is shown only during a trip, even when an incentive was passed in.
        if (incentive != null && hasTrip) {
            binding?.fragMainIncentiveContainer?.visibility = View.VISIBLE
            binding?.fragMainIncentiveSpace?.visibility = View.VISIBLE

            binding?.fragMainIncentiveIcon?.apply {
                // Loads the icon off the main thread and sets it on the main thread. Errors are
                // only logged, and the disposable is replaced on every call.
                incentiveIconDisposable = incentive.getIconObservable(mContext)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        this::setImageBitmap,
                        { RFLog.e(reportName, it) }
                    )
            }

            binding?.fragMainIncentiveLabelUpper?.text =
                RFConstant.LANG.getText("frag_main_carpool_verified")

            // Shows the banner of the richest offer the current riders qualify for. With offers
            // needing 1, 2 and 3 riders and riderQuantity 2, the offer needing 2 wins. When none
            // qualify, the text becomes null.
            binding?.fragMainIncentiveLabelLower?.apply {
                text = incentive.offers
                    .filter { it.occReq <= riderQuantity }
                    .maxByOrNull { it.occReq }
                    ?.banner
            }

            // A granted status removes the bottom padding, shows a badge in the warning colour,
            // and overrides the label chosen above. Example: a trip with 0 riders first gets
            // start, then end here, or reverify if the polygon was exited.
            if (incentiveStatus == RFIncentive.Status.GRANTED) {
                RFLog.d("MainFragment", "incentiveTriggered - incentive granted (yellow)")

                binding?.fragMainStatus?.setPadding(0, 0, 0, 0)

                binding?.fragMainIncentiveStatus?.visibility = View.VISIBLE
                binding?.fragMainIncentiveStatus?.text =
                    RFConstant.LANG.getText("frag_main_incentive_status_granted")
                binding?.fragMainIncentiveStatus?.background = generateIncentiveStatusBackground(
                    RFRegionProvider.getResPack(mContext).colorWarning.primary
                )
                if (com.lantetix.core.utils.RFConstant.isPolygonExited) {
                    binding?.fragMainAction?.text =
                        RFConstant.LANG.getText("frag_main_action_main_reverify")
                } else {
                    binding?.fragMainAction?.text = RFConstant.LANG.getText("frag_main_action_main_end")
                }
            } else {
                // Without a granted status, the bottom padding is restored to edge_m and the badge
                // is hidden.
                val marginPx =
                    dimensionCompat(R.dimen.edge_m)
                binding?.fragMainStatus?.setPadding(0, 0, 0, marginPx)

                binding?.fragMainIncentiveStatus?.visibility = View.GONE
            }
        } else {
            // No incentive or no trip: the incentive panel, its spacer and its badge are all
            // hidden.
            val marginPx =
                resources.getDimensionPixelSize(R.dimen.edge_m)
            binding?.fragMainStatus?.setPadding(0, 0, 0, marginPx)

            binding?.fragMainIncentiveContainer?.visibility = View.GONE
            binding?.fragMainIncentiveSpace?.visibility = View.GONE
            binding?.fragMainIncentiveStatus?.visibility = View.GONE
        }

        // First audit state: a trip with audit candidates and no non-parking incentive in range.
        // The reverify slider and change-car row are shown, and the picture strip is rebuilt from
        // scratch on each call.
        if (hasTrip && auditCandidates.isNotEmpty() && (inRangeIncentive == null || inRangeIncentive.type == RFIncentive.TYPE_PARKING)) {
            binding?.fragMainAuditSlider?.visibility = View.VISIBLE
            binding?.fragMainAuditMsg?.text =
                RFConstant.LANG.getText("frag_main_action_main_reverify_msg")
            binding?.rlChangeCar?.visibility = View.VISIBLE
            setVehicleName()

            // Image-less configuration hides the toggle and the pictures. The slider then shows
            // only the message.
            binding?.fragMainAuditToggle?.visibility =
                RFConstant.APP_CONFIG.imageless.takeUnless { it }?.let {
                    View.VISIBLE
                } ?: View.GONE

            binding?.fragMainAuditPics?.apply {
                this.visibility = RFConstant.APP_CONFIG.imageless
                    .takeUnless { it }?.let { View.VISIBLE }
                    ?: View.GONE
                removeAllViews()

                // When every candidate is null, the strip and its toggle are hidden instead of
                // showing empty circles.
                if (auditCandidates.filterNotNull().isNotEmpty()) {
                    val sizePixels =
                        requireContext().resources.getDimensionPixelSize(R.dimen.round_img_l)
                    // Each picture is a round_img_l square with edge_s margins on every side. One
                    // LayoutParams object is used for all the pictures.
                    val layoutPixels =
                        LinearLayoutCompat.LayoutParams(sizePixels, sizePixels).also {
                            val marginPixels = dimensionCompat(R.dimen.edge_s)
                            it.setMargins(
                                marginPixels,
                                marginPixels,
                                marginPixels,
                                marginPixels
                            )
                        }

                    // removeAllViews returns Unit, which is non-null, so the forEach after the
                    // elvis runs only when imageless is false. It adds one circle per candidate,
                    // in list order.
                    RFConstant.APP_CONFIG.imageless
                        .takeIf {it}?.let {
                            this.removeAllViews()
                        } ?: auditCandidates.forEach {
                        val imageView = CircleImageView(mContext)
                        imageView.setImageBitmap(it)
                        addView(imageView, layoutPixels)
                    }
                } else {
                    this.visibility = View.GONE
                    binding?.fragMainAuditToggle?.visibility = View.GONE
                }

            }
        } else if (hasTrip && com.lantetix.core.utils.RFConstant.isPolygonExited && (inRangeIncentive == null || inRangeIncentive.type == RFIncentive.TYPE_PARKING)) {
            binding?.fragMainAuditSlider?.visibility = View.VISIBLE
            binding?.fragMainAuditMsg?.text =
                RFConstant.LANG.getText("frag_main_action_main_reverify_msg")
            binding?.rlChangeCar?.visibility = View.VISIBLE
            setVehicleName()

            binding?.fragMainAuditToggle?.visibility =
                RFConstant.APP_CONFIG.imageless.takeUnless { it }?.let {
                    View.VISIBLE
                } ?: View.GONE
            if(!isAudiblePlayed) {
                TTSProvider.get().speak(RFConstant.LANG.getText("frag_main_action_main_reverify_msg"))
                if(RFConstant.isAppInBackground()) {
                    showNotification()
                }
                isAudiblePlayed = true
            }
            binding?.fragMainAuditPics?.apply {
                this.visibility = RFConstant.APP_CONFIG.imageless
                    .takeUnless { it }?.let { View.VISIBLE }
                    ?: View.GONE
                removeAllViews()

                if (auditCandidates.filterNotNull().isNotEmpty()) {
                    val sizePixels =
                        requireContext().resources.getDimensionPixelSize(R.dimen.round_img_l)
                    val layoutPixels =
                        LinearLayoutCompat.LayoutParams(sizePixels, sizePixels).also {
                            val marginPixels = dimensionCompat(R.dimen.edge_s)
                            it.setMargins(
                                marginPixels,
                                marginPixels,
                                marginPixels,
                                marginPixels
                            )
                        }

                    RFConstant.APP_CONFIG.imageless
                        .takeIf {it}?.let {
                            this.removeAllViews()
                        } ?: auditCandidates.forEach {
                        val imageView = CircleImageView(mContext)
                        imageView.setImageBitmap(it)
                        addView(imageView, layoutPixels)
                    }
                } else {
                    this.visibility = View.GONE
                    binding?.fragMainAuditToggle?.visibility = View.GONE
                }
            }
        } else if (hasTrip && auditCandidates.isNotEmpty()) {
            this@MainFragment.incentiveInRange = incentive
        } else {
            incentiveInRange = incentive
            binding?.fragMainAuditSlider?.visibility = View.GONE
            setVehicleName()
            binding?.rlChangeCar?.visibility = View.GONE
            isAudiblePlayed = false
        }
    }

    /**
     * Posts the reverify message as a high-priority notification that reopens MainActivity.
     * SINGLE_TOP reuses the instance when it is already on top. Fixed id 0 and request code 0 mean
     * each call replaces the previous notification and updates the same pending intent.
     */
    private fun showNotification() {
        RFLog.d("MainFragment", "showNotification: ${RFConstant.LANG.getText("frag_main_action_main_reverify_msg")}")
        val intent = Intent(getActivity(), MainActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        // Android 12 and later require PendingIntent mutability to be declared, so FLAG_IMMUTABLE
        // is added there.
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        } else PendingIntent.FLAG_UPDATE_CURRENT
        val pendingIntent: PendingIntent = PendingIntent.getActivity(getActivity(), 0, intent, flags)

        // The notification is posted to the "lanteTix_channel_prior" channel. On Android 8 and
        // later, a notification to a channel that does not exist is not shown.
        val builder =
            NotificationCompat.Builder(requireActivity(), "lanteTix_channel_prior")
                .setSmallIcon(R.drawable.peach_pass_notification)
                .setContentTitle(RFConstant.APP_NAME)
                .setContentText(RFConstant.LANG.getText("frag_main_action_main_reverify_msg"))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)

        val notificationManager =
            requireActivity().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify(0, builder.build())
    }

    /**
     * Shows or hides the processing overlay, which blocks taps while it is visible.
     */
    override fun presentProcessing(isProcessing: Boolean) {
        binding?.fragMainProcess?.visibility =
            isProcessing.takeIf { it }?.let { View.VISIBLE } ?: View.GONE
    }

    /**
     * Re-enables the main action after its click handler disabled it, or disables it at the
     * presenter's request.
     */
    override fun setMainAction(isEnabled: Boolean) {
        binding?.fragMainAction?.isEnabled = isEnabled
    }

    /**
     * Reflects the last presentStatus call. The slider is made visible by the two reverify states,
     * hidden by the idle state and left unchanged by the third state.
     */
    override fun isReverificationRequired(): Boolean {
        return (binding?.fragMainAuditSlider?.visibility == View.VISIBLE)
    }

    override fun setSatelliteStrength(level: Int) {
    }

    /**
     * Shares the fragment's monitor with renderMainActionBackground. Passing true stamps the time,
     * while false leaves the stamp in place, so suppression still lasts 3200 ms after the last
     * true. Example: suppression at t=0 leaves the ticks at 2000 ms still grey, and the tick at
     * 4000 ms restores the colours.
     */
    @Synchronized
    override fun suppressMainAction(isSuppress: Boolean) {
        isSuppress.takeIf { it }?.let {
            mainActionSuppressLast = System.currentTimeMillis()
        }
        renderMainActionBackground(mContext)

        // Only one interval is ever started per view. It keeps re-rendering every 2 seconds until
        // onDestroyView disposes it.
        if (mainActionSuppressDisposable == null) {
            Observable.interval(2L, TimeUnit.SECONDS, Schedulers.computation())
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { renderMainActionBackground(mContext) },
                    { RFLog.e(reportName, "main_action_suppression", it) }
                ).let { mainActionSuppressDisposable = it }
        }
    }

    /**
     * Returns early when the fragment has no context. Landscape lays the map and slider side by
     * side and pins a narrower button to the bottom end; any other orientation stacks them
     * vertically with a full-width button.
     */
    private fun remeasureDimensions() {
        val conf = context?.resources?.configuration ?: return
        when (conf.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> {
                with(binding) {
                    this?.fragMainMapCombined?.orientation = LinearLayout.HORIZONTAL
                    this?.fragMainAuditSlider?.orientation = LinearLayout.HORIZONTAL
                    this?.fragMainAuditSlider?.apply {
                        val params = layoutParams
                        // The slider width fits two round_img_xl pictures plus six edge_m gaps.
                        // With 100 px pictures and 16 px edges, that is 200 + 96 = 296 px.
                        params.width = requireContext().resources.getDimensionPixelSize(R.dimen.round_img_xl) * 2 +
                                requireContext().resources.getDimensionPixelSize(R.dimen.edge_m) * 2 * 3
                        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
                        layoutParams = params
                    }
                    // The arrow points toward the pictures' collapse direction: right while they
                    // are shown, left while they are hidden. The portrait branch uses down and up
                    // instead.
                    this?.fragMainAuditToggle?.setImageResource(
                        this?.fragMainAuditPics?.visibility
                            ?.takeIf { it == View.VISIBLE }
                            ?.let { R.drawable.ic_navigate_right } ?: R.drawable.ic_navigate_left
                    )

                    this?.fragMainAuditWidth?.apply {
                        val params = layoutParams
                        val margin =
                            requireContext().resources.getDimensionPixelSize(R.dimen.edge_s)
                        val button =
                            requireContext().resources.getDimensionPixelSize(R.dimen.round_btn_s)
                        val displayMetrics = mContext.resources.displayMetrics
                        // The shorter screen side minus two edge_s margins and one round_btn_s
                        // button. On a 1080x2280 screen with 8 px margins and a 48 px button, this
                        // gives 1080 - 64 = 1016 px.
                        params.width = min(
                            displayMetrics.widthPixels,
                            displayMetrics.heightPixels
                        ) - (margin * 2 + button)
                        layoutParams = params
                    }

                    this?.fragMainAction?.apply {
                        // The button must sit in a FrameLayout, or this cast throws.
                        val params = layoutParams.let { it as FrameLayout.LayoutParams }
                        val marginPix =
                            requireContext().resources.getDimensionPixelSize(R.dimen.edge_m)
                        val displayMetrics = mContext.resources.displayMetrics
                        params.width = min(
                            displayMetrics.widthPixels,
                            displayMetrics.heightPixels
                        ) - (marginPix * 2)
                        params.gravity = Gravity.BOTTOM or Gravity.END
                        params.setMargins(marginPix, marginPix, marginPix, marginPix)
                        layoutParams = params
                    }

                    this?.fragMainAction?.apply {
                        val paddingHor =
                            context.resources.getDimensionPixelSize(R.dimen.edge_m)
                        val paddingVer =
                            context.resources.getDimensionPixelSize(R.dimen.edge_m)
                        setPadding(paddingHor, paddingVer, paddingHor, paddingVer)
                    }

                    // The change-car row is hidden in landscape, although a later reverify
                    // presentStatus can show it again.
                    binding?.rlChangeCar?.visibility = View.GONE
                }

            }

            else -> {
                with(binding) {
                    this?.fragMainMapCombined?.orientation = LinearLayout.VERTICAL
                    this?.fragMainAuditSlider?.orientation = LinearLayout.VERTICAL
                    this?.fragMainAuditSlider?.apply {
                        val params = layoutParams
                        params.width = ViewGroup.LayoutParams.MATCH_PARENT
                        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
                        layoutParams = params
                    }
                    this?.fragMainAuditToggle?.setImageResource(
                        this?.fragMainAuditPics?.visibility
                            ?.takeIf { it == View.VISIBLE }
                            ?.let { R.drawable.ic_navigate_down } ?: R.drawable.ic_navigate_up
                    )
                    this?.fragMainAuditMsg?.apply {
                        // Newlines in the message are turned into spaces so the portrait slider
                        // shows it on one line.
                        this.text = this.text.replace("\n".toRegex(), " ")
                    }

                    this?.fragMainAuditWidth?.apply {
                        val params = layoutParams
                        params.width = ViewGroup.LayoutParams.WRAP_CONTENT
                        layoutParams = params
                    }

                    this?.fragMainAction?.apply {
                        val params = layoutParams.let { it as FrameLayout.LayoutParams }
                        val marginHor =
                            requireContext().resources.getDimensionPixelSize(R.dimen.edge_s)
                        val marginVer =
                            requireContext().resources.getDimensionPixelSize(R.dimen.edge_xl)
                        // Portrait puts the button full width at the bottom centre, with a larger
                        // edge_xl bottom margin than its side margins.
                        params.width = ViewGroup.LayoutParams.MATCH_PARENT
                        params.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                        params.setMargins(marginHor, marginHor, marginHor, marginVer)
                        layoutParams = params
                    }

                    this?.fragMainAction?.apply {
                        val paddingHor =
                            context.resources.getDimensionPixelSize(R.dimen.edge_xl)
                        val paddingVer =
                            context.resources.getDimensionPixelSize(R.dimen.edge_m)
                        setPadding(paddingHor, paddingVer, paddingHor, paddingVer)
                    }

                    binding?.rlChangeCar?.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Does nothing in image-less mode. Otherwise it expands or collapses the picture strip and its
     * width holder together, and sets the arrow according to orientation.
     */
    private fun generateSliderOnClick(): View.OnClickListener {
        return View.OnClickListener {

            if (RFConstant.APP_CONFIG.imageless) {
                return@OnClickListener
            }
            binding?.apply {
                when (fragMainAuditPics.visibility) {
                    View.GONE, View.INVISIBLE -> {
                        fragMainAuditPics.visibility = View.VISIBLE
                        fragMainAuditWidth.visibility = View.VISIBLE
                        fragMainAuditToggle.setImageResource(
                            it.context.resources.configuration
                                .takeIf { it.orientation == Configuration.ORIENTATION_LANDSCAPE }
                                ?.let { R.drawable.ic_navigate_right } ?: R.drawable.ic_navigate_down
                        )
                        // Expanding also flattens newlines in the message into spaces. Collapsing
                        // leaves the text as it is.
                        fragMainAuditMsg.apply {
                            this.text = this.text.replace("\n".toRegex(), " ")
                        }
                    }

                    View.VISIBLE -> {
                        fragMainAuditPics.visibility = View.GONE
                        fragMainAuditWidth.visibility = View.GONE
                        fragMainAuditToggle.setImageResource(
                            it.context.resources.configuration
                                .takeIf { it.orientation == Configuration.ORIENTATION_LANDSCAPE }
                                ?.let { R.drawable.ic_navigate_left } ?: R.drawable.ic_navigate_up
                        )
                    }
                }
            }
        }
    }

    /**
     * Layer 0 of bg_incentive_container receives the fill and layer 1 a 2 dp stroke. A null
     * colorOverride falls back to the trip-start primary colour, and layers that are not
     * GradientDrawable are skipped.
     */
    private fun generateStatusContainerBackground(resPack: ResPackage, colorOverride: Int?): Drawable {
        val drawable = ResourcesCompat
            .getDrawable(mContext.resources, R.drawable.bg_incentive_container, null)!!
            .let { it as LayerDrawable }

        (drawable.getDrawable(0) as? GradientDrawable)?.apply {
            setColor(colorOverride ?: resPack.colorButtonTripStart.primary)
        }
        (drawable.getDrawable(1) as? GradientDrawable)?.apply {
            setStroke(2.dp2px(), resPack.colorIcon.secondary)
        }
        return drawable
    }

    /**
     * The bg_incentive_status resource must be a GradientDrawable, or the cast throws.
     */
    private fun generateIncentiveStatusBackground(color: Int): Drawable {
        return ResourcesCompat
            .getDrawable(mContext.resources, R.drawable.bg_incentive_status, null)!!
            .apply { (this as GradientDrawable).setColor(color) }
    }

    private fun generateDrawerBtnBackground(resPack: ResPackage): Drawable {

        val normal = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(resPack.colorButtonTripStart.primary)
        }
        val pressed = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(resPack.colorButtonTripStart.secondary)
        }
        val disabled = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(Color.TRANSPARENT)
        }

        // A StateListDrawable uses the first state set that matches, so pressed-and-enabled has to
        // come before enabled alone.
        return StateListDrawable().apply {
            addState(intArrayOf(android.R.attr.state_enabled, android.R.attr.state_pressed), pressed)
            addState(intArrayOf(android.R.attr.state_enabled), normal)
            addState(intArrayOf(-android.R.attr.state_enabled), disabled)
        }
    }

    /**
     * Works out whether the button is inside the 3200 ms suppression window. It skips the redraw
     * when neither suppression nor colours changed, or when the button is still suppressed and was
     * already drawn grey. Colour changes made during suppression are therefore applied when it
     * ends, because mainActionColorsDisplayed is not updated while waiting.
     */
    @Synchronized
    private fun renderMainActionBackground(context: Context) {
        val suppressed = System.currentTimeMillis() - mainActionSuppressLast < 3200L

        if(
            suppressed == mainActionIsSuppressed &&
            mainActionColors.first == mainActionColorsDisplayed.first &&
            mainActionColors.second == mainActionColorsDisplayed.second)
            return
        else if(suppressed && suppressed == mainActionIsSuppressed)
            return
        else
            mainActionIsSuppressed = suppressed

        mainActionColorsDisplayed = mainActionColors

        // Both states turn grey while the button is suppressed. Example: accent colours arriving
        // at t=1000 after a suppression at t=0 stay grey until the first tick past 3200 ms.
        val color01 = mainActionColorsDisplayed.first.takeUnless { suppressed } ?: Color.GRAY
        val color02 = mainActionColors.second.takeUnless { suppressed } ?: Color.GRAY

        // Falls back to a 20-pixel radius when the fragment has no activity.
        val dimension = activity?.resources?.getDimension(R.dimen.main_action_corner)
            ?: 20f

        // mutate() gives each state its own copy, so recolouring one does not change other users
        // of btn_border.
        val normal = ContextCompat.getDrawable(context, R.drawable.btn_border)
            ?.mutate()?.let { it as? GradientDrawable }?.apply {
                setStroke(0, Color.TRANSPARENT)
                cornerRadii = floatArrayOf(
                    dimension, dimension, // top-left
                    dimension, dimension, // top-right
                    dimension, dimension, // bottom-right
                    dimension, dimension  // bottom-left
                )
                setColor(color01)
            }
        val pressed = ContextCompat.getDrawable(context, R.drawable.btn_border)
            ?.mutate()?.let { it as? GradientDrawable }?.apply {
                setStroke(0, Color.TRANSPARENT)
                cornerRadii = floatArrayOf(
                    dimension, dimension, // top-left
                    dimension, dimension, // top-right
                    dimension, dimension, // bottom-right
                    dimension, dimension  // bottom-left
                )
                setColor(color02)
            }
        val disabled = ContextCompat.getDrawable(context, R.drawable.btn_border)
            ?.mutate()?.let { it as? GradientDrawable }?.apply {
                setStroke(0, Color.TRANSPARENT)
                cornerRadii = floatArrayOf(
                    dimension, dimension, // top-left
                    dimension, dimension, // top-right
                    dimension, dimension, // bottom-right
                    dimension, dimension  // bottom-left
                )
                setColor(Color.GRAY)
            }

        // Same state order as the drawer button. A disabled button is always grey.
        StateListDrawable().apply {
            addState(intArrayOf(android.R.attr.state_enabled, android.R.attr.state_pressed), pressed)
            addState(intArrayOf(android.R.attr.state_enabled), normal)
            addState(intArrayOf(-android.R.attr.state_enabled), disabled)
        }.let { binding?.fragMainAction?.apply { background = it } }
    }

    /**
     * Destroys any earlier recognizer so that only one listens, then starts free-form recognition
     * in the device's default locale.
     */
    override fun startSpeechRecognizer() {
        if (::speechRecognizer.isInitialized) {
            speechRecognizer.destroy()
        }
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this.context)
        speechRecognizerIntent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
        speechRecognizerIntent.putExtra(
            RecognizerIntent.EXTRA_LANGUAGE_MODEL,
            RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
        speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault())

        speechRecognizer.setRecognitionListener(object : RecognitionListener {
            override fun onReadyForSpeech(params: Bundle?) {
            }

            override fun onBeginningOfSpeech() {
            }

            override fun onRmsChanged(rmsdB: Float) {
            }

            override fun onBufferReceived(buffer: ByteArray?) {
            }

            override fun onEndOfSpeech() {
            }

            override fun onError(error: Int) {
                isSpeechRecognizerActive = false
            }

            // Forwards only the first, most likely, match to the presenter. A missing result list
            // is ignored.
            override fun onResults(bundle: Bundle) {
                isSpeechRecognizerActive = false
                val matches = bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
                matches?.let {
                    RFLog.d("startSpeechRecognizer", "result: ${it[0]}")
                    presenter.speechRecognizerResult(it[0].toString())
                }
            }

            override fun onPartialResults(bundle: Bundle) {

            }

            override fun onEvent(eventType: Int, params: Bundle?) {
            }

        })
        speechRecognizer.startListening(speechRecognizerIntent)
        isSpeechRecognizerActive = true
    }

    /**
     * Cancels listening and clears the active flag.
     */
    override fun stopSpeechRecognizer() {
        Log.d("MainFragment", "stopSpeechRecognizer..")
        if (!::speechRecognizer.isInitialized) {
            speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this.context)
        }
        speechRecognizer.cancel()
        isSpeechRecognizerActive = false
    }

    /**
     * Time of the last back press that showed the exit hint. It is compared against the next
     * press.
     */
    private var lastBackPress: Long = 0
    /**
     * Stays null until onAttach has set the presenter, so the default back handling applies before
     * then. With a trip running, back opens a confirmation dialog whose confirm button closes the
     * app. Otherwise the config is saved, and a second press within 2000 ms closes the app:
     * presses at 10000 and 11500 ms are 1500 ms apart, so the app closes.
     */
    override val backPressOverride: (() -> Unit)? get() = this.takeIf { ::presenter.isInitialized }?.let {
        {
            if (LanteTix.get().isTripExist()) {
                RxDialog.Builder(requireContext(), if(isDayTime) R.style.DialogDayTheme else R.style.DialogNightTheme)
                    .setTitle(RFConstant.LANG.getText("activity_main_exit_with_trip"))
                    .setMessage(
                        String.format(
                            RFConstant.LANG.getText("activity_main_exit_with_trip_desc"),
                            RFConstant.APP_NAME
                        )
                    )
                    .setNegativeButton(
                        RFConstant.LANG.getText("activity_main_exit_cancel")
                    ) { dialogInterface, _ -> dialogInterface.dismiss() }
                    .setPositiveButton(
                        RFConstant.LANG.getText("activity_main_exit_with_trip_close")
                    ) { dialogInterface, _ ->
                        dialogInterface.dismiss()
                        closeApp()
                    }.create().show()
            } else {
                com.lantetix.rf.services.providers.RFPreferenceProvider.saveConfig(requireContext())
                val now = System.currentTimeMillis()
                if (now - lastBackPress < 2000) {
                    closeApp()
                } else {
                    lastBackPress = now
                    Toast.makeText(
                        requireContext(),
                        String.format(
                            RFConstant.LANG.getText("activity_press_back_close"),
                            RFConstant.APP_NAME
                        ),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

    /**
     * Saves the config and shuts down the service presenter and LanteTix core before finishing the
     * activity.
     */
    private fun closeApp() {
        com.lantetix.rf.services.providers.RFPreferenceProvider.saveConfig(requireContext())
        RFServicePresenter.close()
        LanteTix.close()
        requireActivity().finish()
    }
}
