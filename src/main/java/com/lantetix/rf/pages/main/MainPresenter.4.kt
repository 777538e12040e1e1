package com.lantetix.rf.pages.main

import android.annotation.SuppressLint
import android.app.Application
import android.provider.Settings
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.PolyUtil
import com.lantetix.core.dialog.RxDialog
import com.lantetix.core.services.providers.RFLog
import com.lantetix.core.utils.isIOException
import com.lantetix.core.utils.isJsonSyntaxException
import com.lantetix.core.utils.isNullPointerException
import com.lantetix.rf.R
import com.lantetix.rf.services.holders.RFNetworkHolder
import com.lantetix.rf.services.providers.RFHttpsProvider
import com.lantetix.rf.services.providers.RFPreferenceProvider
import com.lantetix.rf.utils.RFConstant.APP_NAME
import com.lantetix.rf.utils.RFConstant.LANG
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.annotations.NonNull
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.math.RoundingMode
import java.text.DecimalFormat
import java.util.Locale

class MainPresenter(application: Application) : AndroidViewModel(application), MainContract.Presenter {

    internal var viewCtrl: MainContract.ViewCtrl? = null
    internal lateinit var interactor: MainContract.Interactor

    private val gcDisposable = CompositeDisposable()
    var polyPath: List<LatLng> = ArrayList()

    private var deviceLanguageOnCheckProfile: String? = null

    override
    fun onCheckProfile() {
        context!!.let {
            // 1073741824 is 2^30 bytes per GB. CEILING rounding to three decimals rounds values
            // up, so 1.23412 GB free is logged as "1.235GB".
            val totalSpace = (File(it.filesDir.absolutePath).totalSpace).toDouble() / 1073741824.0
            val freeSpace = (File(it.filesDir.absolutePath).freeSpace).toDouble() / 1073741824.0
            val format = DecimalFormat("#.###")
            format.roundingMode = RoundingMode.CEILING
            RFLog.d("MainPresenter", "Storage - Available / Total : " + format.format(freeSpace) + "GB / " + format.format(totalSpace) + "GB")
        }

        Log.d("MainPresenter", "onCheckProfile:>>>")

        checkProfile()

                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Float> {

                    private var subscription: Disposable? = null

                    @SuppressLint("HardwareIds")
                    override fun onSubscribe(@NonNull d: Disposable) {
                        this.subscription = d
                    }

                    // Emitted values are ignored; only completion or an error drives the UI.
                    override fun onNext(last: Float) {
                    }

                    override fun onError(@NonNull error: Throwable) {

                        RFLog.d("MainPresenter", "onCheckProfile onError: " + error)
                        Log.d("MainPresenter", "onCheckProfile onError: " + error)

                        // Every error path re-enables the main action and hides the progress view
                        // before the error type is examined.
                        viewCtrl?.setMainAction(true)
                        viewCtrl?.presentProcessing(false)

                        if (isIOException(error)) {

                            val isWifiConnected = context?.let { RFNetworkHolder(it).isWifiConnected() } ?: false
                            LANG.getText(if (isWifiConnected) "general_error_wifi_title" else "general_error_network_title")
                            LANG.getText(if (isWifiConnected) "general_error_wifi_desc" else "general_error_network_desc")

                        } else if (isNullPointerException(error)) {

                            RFLog.d("MainPresenter", "onCheckProfile - isNullPointerException: " + error.message)

                        } else if (isJsonSyntaxException(error)) {
                            RFLog.d("MainPresenter", "onCheckProfile - isJsonSyntaxException: " + error.message)
                            Log.d("MainPresenter", "onCheckProfile - isJsonSyntaxException")

                            val errorOutput = "error: " + error.message

                            // Malformed-response feedback is sent only while an activity is
                            // attached. Otherwise nothing is sent and nothing is added to
                            // gcDisposable.
                            val act = activity
                            val appCtx = act?.applicationContext
                            appCtx?.let {
                                // The four lambdas are onNext, onError, onComplete and
                                // onSubscribe. Only completion is logged, and errors from sending
                                // feedback are dropped.
                                interactor.sendFeedback("get_profile malformed response.", errorOutput, it)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(
                                                { },
                                                { },
                                                { RFLog.d("MainPresenter", "onCheckProfile - sendFeedback - ::onSubmit success") },
                                                { }
                                        )
                            }?.run { gcDisposable.add(this) }

                        } else {
                            RFLog.d("MainPresenter", "onCheckProfile - else")
                        }
                    }

                    override fun onComplete() {

                        // The profile language is pushed whenever the saved value differs from the
                        // current locale language. A null saved value also counts as different.
                        // This runs before the device check, so its result cannot affect the
                        // dialog below.
                        if (deviceLanguageOnCheckProfile != Locale.getDefault().language) {
                            onUpdateProfileLanguage()
                        }


                        // context!! throws if the view model has no context at completion;
                        // ANDROID_ID is read here only to compare it with the stored id.
                        val androidId = Settings.Secure.getString(context!!.contentResolver, Settings.Secure.ANDROID_ID)
                        val deviceId = RFPreferenceProvider.loadDeviceId(context!!)
                        // With no stored device id the check is skipped and no alert is shown.
                        // With a stored id, a different ANDROID_ID shows the new-device alert on
                        // every completed profile check.
                        if (deviceId != null) {
                            if (deviceId == androidId) {
                                Log.d("MainPresenter", "deviceId matches")
                            } else {
                                Log.d("MainPresenter", "deviceId different")
                                RFLog.d("MainPresenter", "deviceId different")
                                // If the activity is gone, onComplete ends here without showing
                                // the alert.
                                val ctx = activity ?: return
                                var theme = R.style.DialogDayTheme
                                // Only an explicit false from isDayTime selects the night theme;
                                // anything else keeps the day theme.
                                if (activity?.isDayTime==false) theme = R.style.DialogNightTheme
                                RxDialog.Builder(ctx, theme)
                                        .setTitle(LANG.getText("new_device_alert_title"))
                                        .setMessage(LANG.getText("new_device_alert_desc"))
                                        .setPositiveButton(LANG.getText("confirm_understanding_action")) { d, _ -> d.dismiss() }.create().show()
                            }
                        }

                    }
                })
    }

    private fun graphHopperRoute(startPoint: String, endPoint: String): Observable<List<LatLng>> {
        RFLog.d("MainPresenter", "graphHopperRoute()")
        val obs = RFHttpsProvider.get().getGraphHopperRouteCall(startPoint, endPoint)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())

        // Only paths[0] is returned. A second path fills polyPath2, and polyPath3 is filled only
        // when there are exactly three paths, so with four or more only the first two are kept. A
        // response whose info is null yields an empty list and leaves polyPath unchanged.
        return obs.map { response ->
            if (response.info != null) {
                // This assignment runs on an io thread because of the observeOn above, so the main
                // thread may read polyPath while it is being replaced.
                polyPath = PolyUtil.decode(response.paths[0].points)
                RFLog.d("MainPresenter", "points: " + response.paths[0].points)
                if (response.paths.size >= 2) {
                    polyPath2 = PolyUtil.decode(response.paths[1].points)
                    RFLog.d("MainPresenter", "points2: " + response.paths[1].points)
                }
                if (response.paths.size == 3) {
                    polyPath3 = PolyUtil.decode(response.paths[2].points)
                    RFLog.d("MainPresenter", "points3: " + response.paths[2].points)
                }
                polyPath
            } else emptyList()
        }
    }


    override
    fun onUpdateProfileLanguage() {

        updateProfileLanguage()

                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Boolean> {

                    private var subscription: Disposable? = null

                    override fun onSubscribe(@NonNull d: Disposable) {
                        this.subscription = d
                    }

                    // The update flag is ignored; completion is what gets logged.
                    override fun onNext(isUpdated: Boolean) {
                    }

                    override fun onError(@NonNull error: Throwable) {

                        RFLog.d("MainPresenter", "onUpdateProfileLanguage onError: " + error)

                        // This matches the error handling in onCheckProfile, so a failed language
                        // update also restores the main action.
                        viewCtrl?.setMainAction(true)
                        viewCtrl?.presentProcessing(false)

                        if (isIOException(error)) {

                            val isWifiConnected = context?.let { RFNetworkHolder(it).isWifiConnected() } ?: false
                            LANG.getText(if (isWifiConnected) "general_error_wifi_title" else "general_error_network_title")
                            LANG.getText(if (isWifiConnected) "general_error_wifi_desc" else "general_error_network_desc")

                        } else if (isNullPointerException(error)) {

                            RFLog.d("MainPresenter", "onUpdateProfileLanguage - isNullPointerException")
                        } else {
                            RFLog.d("MainPresenter", "onUpdateProfileLanguage - else")
                        }
                    }

                    override fun onComplete() {

                        RFLog.d("MainPresenter", "onUpdateProfileLanguage language updated")

                    }
                })
    }

    override
    fun onSignUpUserForNextRound() {

        signUpUserNextRound()

                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Boolean> {

                    private var subscription: Disposable? = null

                    override fun onSubscribe(@NonNull d: Disposable) {
                        this.subscription = d
                    }

                    override fun onNext(isUpdated: Boolean) {}

                    override fun onError(@NonNull error: Throwable) {

                        Log.d("MainPresenter", "onSignUpUserForNextRound onError: " + error)

                        // The main action is restored here as well, so the user can retry signing
                        // up.
                        viewCtrl?.setMainAction(true)
                        viewCtrl?.presentProcessing(false)

                        if (isIOException(error)) {

                            val isWifiConnected = context?.let { RFNetworkHolder(it).isWifiConnected() } ?: false
                            LANG.getText(if (isWifiConnected) "general_error_wifi_title" else "general_error_network_title")
                            LANG.getText(if (isWifiConnected) "general_error_wifi_desc" else "general_error_network_desc")

                        } else if (isNullPointerException(error)) {

                            Log.d("MainPresenter", "onSignUpUserForNextRound - isNullPointerException")
                        } else {
                            Log.d("MainPresenter", "onSignUpUserForNextRound - else")
                        }
                    }

                    override fun onComplete() {

                        Log.d("MainPresenter", "onSignUpUserForNextRound onComplete..")

                            // The app name is substituted into the localized description with
                            // String.format, so the text needs a matching placeholder. Using
                            // activity!! throws if the activity is detached when completion
                            // arrives.
                            RxDialog.Builder(activity!!)
                        .setCancelable(true)
                        .setTitle(LANG.getText("next_round_signed_up_title"))
                        .setMessage(
                            String.format(
                                LANG.getText("next_round_signed_up_desc"), APP_NAME))
                        .setPositiveButton(LANG.getText("frag_congrats_done_button")) { d, _ ->
                            d.dismiss()}
                        .create().show()
                    }
                })
    }

}
