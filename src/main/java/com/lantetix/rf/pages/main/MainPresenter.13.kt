package com.lantetix.rf.pages.main

import android.app.Application
import android.content.DialogInterface
import android.util.Log
import android.widget.TextView
import androidx.lifecycle.AndroidViewModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lantetix.core.dialog.RxDialog
import com.lantetix.core.entities.exceptions.DataDoNotExistException
import com.lantetix.core.entities.geograph.RFIncentive
import com.lantetix.core.entities.user.VehicleInfo
import com.lantetix.core.services.providers.AWSProvider
import com.lantetix.core.services.providers.RFHttpsProvider
import com.lantetix.core.services.providers.RFLog
import com.lantetix.rf.R
import com.lantetix.rf.pages.profile.vehicle.one.VehicleFragment
import com.lantetix.rf.services.providers.RFUserProvider
import com.lantetix.rf.services.providers.RFUserProvider.Companion.currentUser
import com.lantetix.rf.utils.RFConstant
import com.lantetix.rf.utils.widgets.SimpleListView
import com.lantetix.rf.utils.widgets.VideoDialogDismissListener
import com.lantetix.rf.utils.widgets.VideoDialogFragment

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.util.ArrayList
import java.util.Locale

private const val TAG = "MainPresenter"

class MainPresenter(application: Application, val interactor: MainContract.Interactor) : AndroidViewModel(application), MainContract.Presenter {

    private var instance: RFUserProvider? = null

    /**
     * Emits true once the server accepts the call, so callers learn only success or failure.
     */
    private fun updateProfileLanguage(): Observable<Boolean> {
        RFLog.d(TAG, "updateProfileLanguage for ${currentUser().userId} to ${Locale.getDefault().language}")
        return RFHttpsProvider.get().updateProfileLanguageCall(currentUser().userId, Locale.getDefault().language).subscribeOn(
            Schedulers.io()).observeOn(Schedulers.io()).map { true }
    }

    private fun signUpUserNextRound(): Observable<Boolean> {
        RFLog.d(TAG, "signUpUserNextRound for ${currentUser().userId}")
        return RFHttpsProvider.get().signUpUserNextRound(currentUser().userId).subscribeOn(
            Schedulers.io()).observeOn(Schedulers.io()).map { true }
    }

    /**
     * Loads the vehicles cached in vehicles.rfv into the current user first, so they are available
     * before the network reply. A missing or unreadable file raises an IOException, which is
     * logged and skipped.
     */
    private fun checkVehicles(): Observable<ArrayList<VehicleInfo>> {
        RFLog.d(TAG, "checkVehicles")
        val dir = context!!.filesDir
        val file = File(dir, "vehicles.rfv")
        try {
            val fileIn = FileInputStream(file)
            val `in` = ObjectInputStream(fileIn)
            // A TypeToken keeps the generic element type, which would otherwise be lost to
            // erasure, so Gson builds VehicleInfo items.
            val type = object: TypeToken<ArrayList<VehicleInfo?>?>(){}.type
            val vehicleList = Gson().fromJson<ArrayList<VehicleInfo>>(`in`.readObject() as String, type)
            `in`.close()
            fileIn.close()
            currentUser().setVehicles(vehicleList)
        } catch (i: IOException) {
            RFLog.d(TAG, "vehicleList : ${i.printStackTrace()}")
            i.printStackTrace()
        }

        // The network list replaces the cached one in memory and on disk. Null vehicles are stored
        // as an empty list.
        return RFHttpsProvider.get().getUserVehicleCall(currentUser().userId).subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
            .map { vehicleListResponse ->
                currentUser().setVehicles(vehicleListResponse.vehicles?:ArrayList())
                // The file holds the Gson JSON as one serialized String, the same format that is
                // read back when the cache is loaded.
                val gson = Gson().toJson(vehicleListResponse.vehicles?:ArrayList<VehicleInfo>())
                val dir = context!!.filesDir
                val file = File(dir, "vehicles.rfv")
                try {
                    val fileOut = FileOutputStream(file)
                    val out = ObjectOutputStream(fileOut)
                    out.writeObject(gson)
                    out.close()
                    fileOut.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                vehicleListResponse.vehicles
            }
    }

    /**
     * Without an activity this emits nothing and reports true, so the caller's chain can go on.
     * Only popups whose trigger equals where and whose type is "text" count.
     */
    private fun checkDeliverMsg(where:String): Observable<Boolean> {
        if(activity == null) {
            return Observable.just(true)
        }

        return Observable.create<Boolean> { emitter ->
            RFLog.d(TAG, "check delivery message")
            val matching = currentUser().deliverPopups.filter { it.trigger==where }
            val filteredTextTypes = matching.filter { it.type == "text"}
            if (filteredTextTypes.isNotEmpty()) {
                RFLog.d(TAG, "display delivery message")

                val onDismissListener = object : DialogInterface.OnDismissListener {
                    override fun onDismiss(dialog: DialogInterface?) {
                        signUpUserNextRound().subscribe(object : Observer<Boolean> {
                            override fun onSubscribe(d: Disposable) {/*Not Used*/
                            }

                            override fun onError(e: Throwable) {
                                RFLog.e(
                                    TAG,
                                    "failed to sign up to the program"
                                )
                            }

                            override fun onNext(t: Boolean) {
                                // A successful sign-up runs this check again for the "SIGNUP"
                                // trigger, so popups tied to signing up follow in a chain.
                                if (currentUser().isSignedUp) {
                                    checkDeliverMsg("SIGNUP").subscribe(
                                        object : Observer<Boolean> {
                                            override fun onSubscribe(d: Disposable) {/*Not Used*/
                                            }

                                            override fun onError(e: Throwable) {
                                                RFLog.e(
                                                    TAG,
                                                    "failed to sign up to the program"
                                                )
                                            }

                                            override fun onNext(t: Boolean) {/*Not Used*/
                                            }

                                            override fun onComplete() {/*Not Used*/
                                            }
                                        })
                                }
                            }

                            override fun onComplete() {/*Not Used*/
                            }
                        })
                    }
                }

                // The dismiss handler is called right away with a null dialog, so the sign-up
                // request starts as soon as a matching text popup is found.
                onDismissListener.onDismiss(null)
            } else {
                emitter.onNext(true)
                emitter.onComplete()
            }
        }
    }

    /**
     * An empty list shows a prompt to add a vehicle and fails with DataDoNotExistException. One
     * vehicle is emitted with no dialog. Several vehicles open a non-cancelable picker, so the
     * stream completes only after a pick.
     */
    private fun selectVehicle(): Observable<VehicleInfo> {
        return interactor.vehicles
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).flatMap {
                    vehicles ->
                when {
                    vehicles.isEmpty() -> {
                        RxDialog.Builder(activity!!)
                            .setMessage(RFConstant.LANG.getText("frag_main_verify_hov_missing_vehicle"))
                            .setPositiveButton(RFConstant.LANG.getText("frag_main_verify_hov_missing_vehicle_proceed")) { dialogInterface: DialogInterface, _: Int ->
                                activity?.router?.push(VehicleFragment())
                                dialogInterface.dismiss()
                            }
                            .setNegativeButton(RFConstant.LANG.getText("frag_main_verify_hov_missing_vehicle_cancel")) { dialogInterface: DialogInterface, _: Int ->
                                dialogInterface.dismiss()
                            }.create().show()
                        return@flatMap Observable.error(DataDoNotExistException("no vehicle"))
                    }
                    vehicles.size == 1 -> return@flatMap Observable.just(vehicles.first())
                    else -> return@flatMap Observable.create { emitter: ObservableEmitter<VehicleInfo> ->
                            val context = this.activity ?: run {
                                emitter.onNext(vehicles.first())
                                emitter.onComplete()
                                return@create
                            }

                            // A one-slot array lets the row click handler reach the dialog that
                            // the same expression is still building.
                            val selectVehicleDialog: Array<RxDialog?> = arrayOfNulls(1)
                            selectVehicleDialog[0] = RxDialog.Builder(context)
                                .setTitle(RFConstant.LANG.getText("frag_main_list_start_select_vehicle_title"))
                                .setView(SimpleListView(context)
                                    .attachData(vehicles) { SimpleListView_itemView, i ->
                                        SimpleListView_itemView.findViewById<TextView>(R.id.dialog_simple_list_item_txt).text = RFUserProvider.currentUser().vehicles?.get(i)?.plate
                                        SimpleListView_itemView.setOnClickListener {
                                            selectVehicleDialog[0]!!.dismiss()
                                            emitter.onNext(vehicles[i])
                                            emitter.onComplete()
                                        }
                                    })
                                .setCancelable(false)
                                .create()
                            selectVehicleDialog[0]!!.show()
                        }
                }
            }
    }

    /**
     * Progress arrives as a Pair of Longs and is only logged. Errors are logged and not passed on.
     */
    private fun uploadFileToS3(file: File, tripId:String, fileName:String) {
        Log.d(TAG, "S3UploadLogs - uploadFileToS3 called... ")
        AWSProvider.get(context!!).uploadEntryAuditFailFileObservable(this.context!!, tripId, file, fileName)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Pair<Long,Long>> {
                override fun onSubscribe(d: Disposable) {/*Not Used*/
                }

                override fun onNext(upProgress: Pair<Long,Long>) {
                    Log.d(TAG, "S3UploadLogs - onNext - $upProgress")
                }

                override fun onError(e: Throwable) {
                    Log.d(TAG, "S3UploadLogs - onError - ${e.message}")
                }

                override fun onComplete() {
                    Log.d(TAG, "S3UploadLogs - onComplete. ")
                }
            })
    }

    /**
     * The rate dialog appears only after the video is dismissed with showRate2hrs true, the user
     * is a driver, an address and a current vehicle exist, and the incentive constraints pass.
     */
    private fun playVideo(incentive: RFIncentive):Boolean {
        var shouldShowRate2hr = false
        val videoDialog = VideoDialogFragment()
        videoDialog.show(activity!!.supportFragmentManager, "VideoDialogFragment")
        videoDialog.setDismissListener(object: VideoDialogDismissListener {
            override fun onDismiss(showRate2hrs: Boolean?, dismissFragment: Boolean?) {
                // A null showRate2hrs throws here.
                shouldShowRate2hr = showRate2hrs!!
                if(shouldShowRate2hr) {
                    if (instance?.isDriver!!) {
                        if ((AWSProvider.get(context!!).address != null && instance?.currentVehicle != null)) {
                            if (incentive.rateIncentive?.constraints?.check(
                                    AWSProvider.get(context!!).location,
                                    instance?.currentVehicle,
                                    instance?.geohash,
                                    RFHttpsProvider.get()
                                ) == true
                            ) {
                                RxDialog.Builder(
                                    activity!!,
                                    0
                                )
                                    .setTitle("")
                                    .setView(
                                        SimpleListView(activity!!)
                                            .attachData(listOf("")) { view, _ ->
                                                view.findViewById<TextView>(R.id.dialog_common_fragment_view_simple_list_item_txt).text =
                                                    incentive.rateIncentive!!.checkRate(
                                                        AWSProvider.get(context!!).address,
                                                        instance?.currentVehicle,
                                                        RFHttpsProvider.get()
                                                    ).toString()
                                            })
                                    .setCancelable(false)
                                    .create()
                                    .show()
                            }
                        }
                    }
                }
            }
        })
        return shouldShowRate2hr
    }

    /**
     * Splits on commas and trims each part, so "1.5, 2 ,3" gives [1.5, 2.0, 3.0]. An empty string
     * or a non-numeric part throws NumberFormatException.
     */
    fun stringToFloatArray(input: String): FloatArray {
        return input.split(",").map { it.trim().toFloat() }.toFloatArray()
    }
}
