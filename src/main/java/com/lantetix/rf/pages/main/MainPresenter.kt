package com.lantetix.rf.pages.main

import android.app.Application
import android.app.Dialog
import android.content.Context
import android.graphics.Rect
import androidx.lifecycle.AndroidViewModel
import com.google.android.gms.maps.model.LatLng
import com.lantetix.core.dialog.RxDialog
import com.lantetix.core.entities.Device
import com.lantetix.core.entities.EmitableEvent
import com.lantetix.core.entities.geograph.RFLocation
import com.lantetix.core.entities.internal.CaptureResult
import com.lantetix.core.entities.trip.TripHttp
import com.lantetix.core.entities.user.BioIdentityModel
import com.lantetix.core.services.providers.RFLog
import com.lantetix.core.utils.RFConstant
import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.services.holders.RFResourceHolder
import com.lantetix.rf.services.providers.RFUserProvider
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference
import java.util.Timer

class MainPresenter(
    application: Application
) : AndroidViewModel(application), MainContract.Presenter {

    companion object {
        const val TAG = "MainPresenter"

        @JvmField
        internal var INSTANCE = RFUserProvider()
    }

    private val _context: WeakReference<Context?> = WeakReference(application)
    /**
     * Held weakly so this ViewModel, which can outlive its activity, does not keep it alive. It
     * stays empty until onAttach runs.
     */
    private var _activity: WeakReference<RFActivity?> = WeakReference(null)
    internal val gcDisposable = CompositeDisposable()
    private var frames: Void? = null
    internal val context: Context?
        get() = _context.get()
    internal val activity: RFActivity?
        get() = _activity.get()
    private var deviceLanguageOnCheckProfile: String? = null

    /**
     * The cast is to a non-null type, so reading this before onAttach, or after the activity is
     * collected, throws.
     */
    protected val resHolder: RFResourceHolder
        get() = (activity as RFActivity).resHolder

    internal val interactor: MainContract.Interactor
    internal var viewCtrl: MainContract.ViewCtrl? = null
    internal var timeDistanceTimer: Timer? = null
    internal var timerIncentiveAvailable: Timer? = null
    internal var showingDialog: RxDialog? = null
    internal var isStatusCheckedOnAdHoc = false
    internal var isTimeDistanceTimerRunning = false
    internal var isDialogShowing = false
    var isEndAdHocTripDialogShowing = false
    internal var closeAdHocTripDialog: Dialog? = null
    internal var closeAdHocConfirmTripDialog: Dialog? = null
    private var warningDialog: RxDialog? = null
    internal var lastDismissTimeCloseDialog: Long = 0
    private var lastDismissTimeForSnoozeDialog: Long = 0
    private var enableDialogSnooze = false
    private var isPromoAchieved = false
    private var isDailyLimitAchieved = false
    private var confirmCloseTripDialog: Dialog? = null

    private var isProgramExpired = false
    private var isNextProgramSignedUp = false

    //region for AdHoc
    var startAdHocTrip = false
    private var isAdHocTripStatusDialogShown = false
    private var updateCarName: Int = 0

    //region  Time Vehicle Idle Timer(Alert Warning Messages)
    private var connectivityTimer: Timer? = null
    private var isConnectivityTimerRunning = false
    //endregion

    //region Time Spend in Polygon Area
    private var enterPolygonDialog: RxDialog? = null
    private var exitAuditNotified: Boolean = false
    //endregion


    var activeTrip = false
    private var isInTrip = false

    var isAdHocDialogShowing = false
    private var lastTouchEpoc: Long = 0
    private var oldLocation: RFLocation? = null
    /**
     * This is read once at construction, so later changes to APP_CONFIG do not reach this
     * instance.
     */
    private var faceSimilarityThreshold: Float = RFConstant.APP_CONFIG.faceSimilarityThreshold
    private val USER_CACHE_DIR = "rf_users"
    private val USER_CACHE_EXTENSION = ".rfu"
    var polyPath = listOf<LatLng>()
    var polyPath2 = listOf<LatLng>()
    var polyPath3 = listOf<LatLng>()
    val locations = mutableListOf<RFLocation>()

    private val tempSignature: FloatArray = stringToFloatArray(RFConstant.temporarySignature)
    private val tempSignature2: FloatArray = stringToFloatArray(RFConstant.tempSignature2)
    private val tempSignature3: FloatArray = stringToFloatArray(RFConstant.tempSignature3)

    /**
     * Keys 0 and 1 match the keys of bioIds, which pairs each signature with an identity entry by
     * index.
     */
    private val signatures = mapOf(
        0 to tempSignature,
        1 to tempSignature2
    )


    val bioIds = mapOf(
        0 to listOf(BioIdentityModel(0, Rect(0, 0, 0, 0), 0f, 0f, 0f, 0f, 0f, 0f)),
        1 to listOf(BioIdentityModel(1, Rect(0, 0, 0, 0), 0f, 0f, 0f, 0f, 0f, 0f))
    )
    val dummyCameraCaptureResult = CaptureResult(
        null,
        emptyMap(), bioIds, signatures,
        0, true, false, null, 0.56f
    )
    var tripDateModifiedOn = ""
    //endregion

    private var startLocationFromTripRecovery = DoubleArray(0)
    private var currentLocationFromTripRecovery = DoubleArray(0)

    var lastDevice: Device? = null
    var recoveryData: TripHttp.Response.SurveyStatus.RecoveryData? = null
    private var isInactiveUser = false
    private var isSurveyPopupVisible = false
    private var showSurveyPopup:Boolean = true
    private var surveyLink = ""
    private var surveyBody = ""
    private var surveyTitle = ""

    init {
        // The interactor is subscribed before being stored, so events can start arriving during
        // init. Work runs on the io scheduler and results are delivered on the main thread.
        val mainInteractor = MainInteractor(application)
        val i = mainInteractor
            .toObservable()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturnItem(EmitableEvent.EMPTY)
        val d1 = i.subscribe(
            { onNextEvent(it) },
            { it.printStackTrace() })
        // Disposing gcDisposable stops delivery to onNextEvent.
        gcDisposable.add(d1)

        interactor = mainInteractor
    }

    /**
     * Each attach replaces the previous weak activity reference. viewCtrl, unlike the activity, is
     * held strongly.
     */
    override fun onAttach(activity: RFActivity, viewCtrl: MainContract.ViewCtrl) {
        RFLog.d(TAG, "trigger on attach")
        _activity = WeakReference(activity)
        this.viewCtrl = viewCtrl
    }
}
