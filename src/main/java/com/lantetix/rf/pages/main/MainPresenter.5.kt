package com.lantetix.rf.pages.main

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import com.google.gson.Gson
import com.lantetix.core.dialog.RxDialog
import com.lantetix.core.entities.exceptions.DataDoNotExistException
import com.lantetix.core.entities.user.VehicleInfo
import com.lantetix.core.services.providers.GsonProvider
import com.lantetix.core.services.providers.RFLog
import com.lantetix.core.utils.RFConstant
import com.lantetix.core.utils.isIOException
import com.lantetix.core.utils.isNullPointerException
import com.lantetix.rf.R
import com.lantetix.rf.pages.profile.vehicle.one.VehicleFragment
import com.lantetix.rf.services.holders.RFNetworkHolder
import com.lantetix.rf.services.holders.RFRouterHolder
import com.lantetix.rf.services.providers.RFHttpsProvider
import com.lantetix.rf.services.providers.RFPreferenceProvider
import com.lantetix.rf.services.providers.RFUserProvider
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.ArrayList

class MainPresenter(application: Application) : AndroidViewModel(application), MainContract.Presenter {
    /**
     * Directory name under the app cache dir used by userCacheDir(); the name is fixed per
     * presenter instance.
     */
    private val USER_CACHE_DIR: String
    var viewCtrl:MainContract.ViewCtrl? = null
    /**
     * Built once at construction, so it keeps whatever application context existed then (null if
     * getContext() returned null).
     */
    private val interactor:MainContract.Interactor =  MainInteractor(
            getContext()?.applicationContext,
            this@MainPresenter
        )


    override fun onCheckVehicles() {
        checkVehicles()!!.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<ArrayList<VehicleInfo>> {
                private var d: Disposable? = null
                override fun onComplete() {
                    RFLog.d("MainPresenter", "onCheckVehicles onComplete: "+RFUserProvider.currentUser().vehicles.size)
                    // Opens the vehicle screen only when the user has no vehicles and this is a
                    // first login; a null context makes the comparison false, so nothing is
                    // pushed.
                    if(RFUserProvider.currentUser().vehicles.size == 0 && getContext()?.let { it ->
                            RFPreferenceProvider.isFirstLogin(
                                it
                            )
                        } == true) {
                        this@MainPresenter.getActivity()?.router?.push(VehicleFragment(), RFRouterHolder.Animation.RIGHT_SLIDE)
                    }
                    viewCtrl?.setVehicleName()
                    // Keeps RFConstant.preferredVehicleId in step with the user. With no preferred
                    // vehicle, the first vehicle is stored as preferred, so later calls take the
                    // first branch.
                    if(RFUserProvider.currentUser().preferredVehicle!=null){
                        RFConstant.preferredVehicleId = RFUserProvider.currentUser().preferredVehicle?.id.toString()
                    }else if(RFUserProvider.currentUser().vehicles.isNotEmpty()){
                        RFUserProvider.currentUser().preferredVehicle = RFUserProvider.currentUser().vehicles[0]
                        RFConstant.preferredVehicleId = RFUserProvider.currentUser().preferredVehicle?.id.toString()
                    }
                }

                override fun onSubscribe(disposable: Disposable) {
                    d = disposable
                }

                override fun onNext(vehicleInfo: ArrayList<VehicleInfo>) {

                }

                override fun onError(throwable: Throwable) {
                    RFLog.d("MainPresenter", "onCheckVehicles onError: $throwable")
                    // The error path re-enables the main action and hides the spinner; onComplete
                    // leaves both untouched.
                    viewCtrl?.setMainAction(true)
                    viewCtrl?.presentProcessing(false)
                    viewCtrl?.setVehicleName()
                    // Same preferred-vehicle fallback as onComplete, but it also copies the TVL
                    // status and as-of-file values into RFConstant.
                    if(RFUserProvider.currentUser().preferredVehicle!=null){
                        RFConstant.preferredVehicleId = RFUserProvider.currentUser().preferredVehicle?.id.toString()
                        RFConstant.tvlStatus = RFUserProvider.currentUser().preferredVehicle?.tvlStatus.toString()
                        RFConstant.tvlAsOfFile = RFUserProvider.currentUser().preferredVehicle?.tvlAsOfFile.toString()
                    }else if(RFUserProvider.currentUser().vehicles.isNotEmpty()){
                        RFUserProvider.currentUser().preferredVehicle = RFUserProvider.currentUser().vehicles[0]
                        RFConstant.preferredVehicleId = RFUserProvider.currentUser().preferredVehicle?.id.toString()
                        RFConstant.tvlStatus = RFUserProvider.currentUser().preferredVehicle?.tvlStatus.toString()
                        RFConstant.tvlAsOfFile = RFUserProvider.currentUser().preferredVehicle?.tvlAsOfFile.toString()
                    }

                    if (throwable.isIOException()) {
                        val title: String?
                        val message: String?
                        val isWifi = getContext()?.let { RFNetworkHolder(it).isWifiConnected() } ?: false
                        if (isWifi) {
                            title = com.lantetix.rf.utils.RFConstant.LANG.getText("general_error_wifi_title")
                            message = com.lantetix.rf.utils.RFConstant.LANG.getText("general_error_wifi_desc")
                        } else {
                            title = com.lantetix.rf.utils.RFConstant.LANG.getText("general_error_network_title")
                            message = com.lantetix.rf.utils.RFConstant.LANG.getText("general_error_network_desc")
                        }
                    } else if (throwable.isNullPointerException()) {
                        RFLog.d("MainPresenter", "onCheckVehicles - isNullPointerException")
                    } else {
                        RFLog.d("MainPresenter", "onCheckVehicles - else")
                    }
                }
            })
    }



    override fun onSignInTripRecovery() {
        assetsCheckAndSignIn().subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object: Observer<Boolean> {
                var d: Disposable? = null
                override fun onComplete() {
                    // Both completion and error restore the main action and stop the processing
                    // indicator, so the UI is not left locked either way.
                    viewCtrl?.setMainAction(true)
                    viewCtrl?.presentProcessing(false)
                    RFLog.d("MainPresenter", "onSignInTripRecovery onComplete")
                }
                override fun onNext(aBoolean: Boolean) {}
                override fun onSubscribe(disposable: Disposable) { d = disposable }
                override fun onError(throwable: Throwable) {
                    RFLog.d("MainPresenter", "onSignInTripRecovery onError: $throwable")

                    viewCtrl?.setMainAction(true)
                    viewCtrl?.presentProcessing(false)
                    if (throwable.isIOException()) {
                        val title: String?
                        val message: String?
                        val isWifi = getContext()?.let { RFNetworkHolder(it).isWifiConnected() } ?: false
                        if (isWifi) {
                            title = com.lantetix.rf.utils.RFConstant.LANG.getText("general_error_wifi_title")
                            message = com.lantetix.rf.utils.RFConstant.LANG.getText("general_error_wifi_desc")
                        } else {
                            title = com.lantetix.rf.utils.RFConstant.LANG.getText("general_error_network_title")
                            message = com.lantetix.rf.utils.RFConstant.LANG.getText("general_error_network_desc")
                        }
                    } else {
                        RFLog.d("MainPresenter", "onSignInTripRecovery else:")
                    }
                }
            })
    }

    internal fun assetsCheckAndSignIn(): Observable<Boolean> {
        Log.d("MainPresenter", "assetsCheckAndSignIn()")
        RFLog.d("MainPresenter", "asset_check")
        // Turns every failure into a dialog-driven stream, so subscribers see an error only if a
        // handler below throws.
        return interactor.verifyAssetsAndSignIn()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

            .onErrorResumeNext { err: Throwable ->
                val context = getActivity() ?: run{
                    // With no activity there is nothing to show a dialog on; the app closes and
                    // the stream completes without emitting.
                    closeApp()
                    return@onErrorResumeNext Observable.empty<Boolean>()
                }
                val errorDialog = RxDialog.Builder(
                    context,
                    if(getActivity()!=null && !getActivity()?.isDayTime!!) R.style.DialogNightTheme else R.style.DialogDayTheme)
                    .setCancelable(false)
                when {
                    err is DataDoNotExistException -> {
                        // The dialog observable is built but never subscribed; the stream just completes
                        Observable.create<Boolean> { emitter ->
                            errorDialog
                                .setTitle(com.lantetix.rf.utils.RFConstant.LANG.getText<CharSequence>("frag_loading_region_not_supported_title"))
                                .setMessage(java.lang.String.format(
                                    com.lantetix.rf.utils.RFConstant.LANG.getText("frag_loading_region_not_supported_desc"),
                                    com.lantetix.rf.utils.RFConstant.APP_NAME)
                                )
                                .create()
                                .show()
                        }
                        Observable.empty<Boolean>()
                    }
                    err.isIOException() -> {
                        Observable.create<Boolean> { emitter ->
                            errorDialog
                                .setTitle(com.lantetix.rf.utils.RFConstant.LANG.getText<CharSequence>("frag_loading_error_network_title"))
                                .setIcon(R.drawable.ic_offline)
                                .setMessage(com.lantetix.rf.utils.RFConstant.LANG.getText<CharSequence>("frag_loading_error_network_desc"))
                                .setPositiveButton(com.lantetix.rf.utils.RFConstant.LANG.getText<CharSequence>("frag_loading_error_network_retry")) { dialog, _ ->
                                    run {
                                        dialog.dismiss()
                                        // Retry emits true and is then mapped through
                                        // dummyResponse before reaching the subscriber.
                                        emitter.onNext(true);
                                        emitter.onComplete()
                                    }
                                }
                                .create()
                                .show()
                        }
                            .flatMap { dummyResponse(it) }
                    }
                    else -> {
                        RFLog.e(this::class.java.simpleName, err)
                        Observable.create<Boolean> { emitter ->
                            errorDialog
                                .setTitle(com.lantetix.rf.utils.RFConstant.LANG.getText<CharSequence>("frag_loading_error_internal_title"))
                                .setMessage(com.lantetix.rf.utils.RFConstant.LANG.getText<CharSequence>("frag_loading_error_internal_desc"))
                                .setPositiveButton(com.lantetix.rf.utils.RFConstant.LANG.getText<CharSequence>("frag_loading_error_btn_close")) { dialog, _ ->
                                    run {
                                        // Completes the stream before closing the app, so the
                                        // subscriber's onComplete runs first.
                                        dialog.dismiss()
                                        emitter.onComplete()
                                        closeApp()
                                    }
                                }
                                .create()
                                .show()
                        }
                    }
                }
            }
            .map { it as Boolean }
    }

    /**
     * Never fails: errors are swallowed and always emit this presenter after the vehicle list is
     * replaced.
     */
    private fun downloadVehicles(): Observable<out MainPresenter> {
        Log.d("MainPresenter", "downloadVehicles in main")
        return RFHttpsProvider.get()
            .getUserVehicleCall(RFUserProvider.currentUser().userId)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .map {
                Log.d("MainPresenter", "downloadVehicles--: ${it.vehicles?:ArrayList<VehicleInfo>().toString()}")
                // A null vehicle list from the response is stored as an empty list, so callers can
                // read size without a null check.
                RFUserProvider.currentUser().vehicles = it.vehicles?: ArrayList()
                return@map this@MainPresenter
            }
            .onErrorReturn {
                RFLog.e("MainPresenter", "::downloadVehicles", it)
                // On any network or parse error the user's vehicles are cleared, not left stale.
                RFUserProvider.currentUser().vehicles=ArrayList()
                return@onErrorReturn this@MainPresenter
            }
    }


    protected fun base64ToBitmap( base64: String): Bitmap {
        val st = System.currentTimeMillis()
        // Drops everything up to the first comma, e.g. "data:image/png;base64,AAAA" becomes
        // "AAAA". With no comma, indexOf gives -1, so the substring starts at 0 and the whole
        // string is kept.
        val encodedImage = base64.substring(base64.indexOf(",") + 1)
        val decodedString = Base64.decode(encodedImage, Base64.NO_WRAP)
        val image = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size)
        RFLog.d(this::class.java.simpleName, "base64ToBitmap() -$- ${System.currentTimeMillis() - st}ms, ${RFUserProvider.currentUser().userId} profile generated")
        // decodeByteArray returns null for bytes it cannot decode, so this throws a
        // NullPointerException in that case.
        return image!!
    }

    /**
     * Synchronized so that concurrent callers do not race between delete, mkdir and the file
     * sweep.
     */
    @Synchronized
    private fun Context.userCacheDir() = cacheDir.run {
        return@run File(this, USER_CACHE_DIR)
    }.also {
        //Create Directory if is a File obj
        if (it.exists() && !it.isDirectory) it.delete()
        if (!it.exists()) it.mkdir()
        // Every call empties the directory of .jpeg and .rfsig files. listFiles returns null if
        // the path is still not a directory, hence the safe call.
        val listFiles = it.listFiles { _, name ->
            (name.endsWith(".jpeg") || name.endsWith(".rfsig"))
        }
        listFiles?.forEach { file -> file.delete() }
    }

    /**
     * A new Gson instance is built on each call.
     */
    private fun cacheGson(): Gson = GsonProvider.create()

}
