/*
 * Drives a single-vehicle screen. It turns the view's field input into calls on a lazily built
 * interactor, and submits or deletes the vehicle through Rx streams that run on the io scheduler
 * and are observed on the main thread. A blocking processing dialog shows while each request runs.
 * After a successful save it either shows a dialog chosen by the returned tvlStatus, or leaves
 * edit mode and reloads the user's vehicles, first from a cached file and then from the server,
 * whose answer is written back to that file. Every subscription goes into one CompositeDisposable
 * that onDestroy clears, and the activity is held only weakly, so many paths return early once it
 * is gone.
 */
package com.lantetix.rf.pages.profile.vehicle.one

import android.content.Context
import android.net.Uri
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.FrameLayout
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lantetix.core.dialog.RxDialog
import com.lantetix.core.entities.exceptions.PermissionDeniedException
import com.lantetix.core.entities.user.VehicleInfo
import com.lantetix.core.services.providers.RFHttpsProvider
import com.lantetix.core.services.providers.RFLog
import com.lantetix.core.utils.RFConstant.preferredVehicleId
import com.lantetix.core.utils.RFConstant.tvlAsOfFile
import com.lantetix.core.utils.RFConstant.tvlStatus
import com.lantetix.core.utils.isIOException
import com.lantetix.core.utils.isNullPointerException
import com.lantetix.rf.R
import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.databinding.CellSelectorBinding
import com.lantetix.rf.pages.MainActivity
import com.lantetix.rf.pages.display.DisplayContract
import com.lantetix.rf.pages.display.DisplayFragment
import com.lantetix.rf.pages.profile.ProfileFragment
import com.lantetix.rf.pages.profile.vehicle.car.CarFragment
import com.lantetix.rf.services.RFServicePresenter
import com.lantetix.rf.services.holders.RFNetworkHolder
import com.lantetix.rf.services.holders.RFRouterHolder
import com.lantetix.rf.services.providers.RFPreferenceProvider
import com.lantetix.rf.services.providers.RFRegionProvider
import com.lantetix.rf.services.providers.RFUserProvider
import com.lantetix.rf.services.providers.RFUserProvider.Companion.currentUser
import com.lantetix.rf.utils.RFConstant
import com.lantetix.rf.utils.RFConstant.LANG
import com.lantetix.rf.utils.hideSoftInput
import com.lantetix.rf.utils.widgets.LoadingViewCompat
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.lang.ref.WeakReference
import java.util.Locale

/**
 * Presenter for one vehicle. A null vehicleInfo means a new vehicle, so the screen starts in edit
 * mode. isFirstLaunch makes pop ask before skipping ahead to MainActivity instead of simply
 * popping.
 */
internal class VehiclePresenter(rfActivity: RFActivity, internal val viewCtrl: VehicleContract.ViewCtrl,
                       private val vehicleInfo: VehicleInfo?, private val isFirstLaunch: Boolean):
    VehicleContract.Presenter {

    /**
     * Held weakly so the presenter does not keep a finished activity alive. Every use goes through
     * the activity getter, which can return null.
     */
    private val activityWeak = WeakReference(rfActivity)
    /**
     * Built from the same stateSet list the interactor owns, so a position from this adapter
     * indexes the interactor's states too. Touching it forces the interactor to be created.
     */
    private val stateAdapter by lazy { StateAdapter(interactor.stateSet) }
    /**
     * Created on first use with the constructor's vehicleInfo, which may be null for a new
     * vehicle.
     */
    private val interactor: VehicleContract.Interactor by lazy { VehicleInteractor(vehicleInfo) }
    /**
     * Collects every request subscription. clear() in onDestroy disposes them but leaves the
     * container usable for later adds.
     */
    private val gcDisposable = CompositeDisposable()

    /**
     * True for a new vehicle. editOrSave flips it, and so does a successful save whose tvlStatus
     * is not one of the handled values.
     */
    internal var isEditMode = vehicleInfo == null
    private val TAG = "VehiclePresenter"
    internal val activity: RFActivity? get() = activityWeak.get()

    /**
     * Disposing here stops pending submit, delete and reload callbacks from touching dialogs or
     * the view after destruction.
     */
    override fun onDestroy() {
        gcDisposable.clear()
    }

    /**
     * On first launch it asks for confirmation. The neutral button only dismisses, and the
     * positive button starts the background service and replaces the screen with MainActivity.
     * Otherwise it pops one router entry.
     */
    override fun pop() {
        if (isFirstLaunch) {
            val activity = activity ?: return

            // activity is already known non-null from the line above, so the null check here only
            // feeds the day/night theme choice.
            RxDialog.Builder(activity as Context ,if(activity != null &&  activity.isDayTime()) R.style.DialogDayTheme else R.style.DialogNightTheme)
                .setTitle(LANG.getText("frag_vehicle_skip_title"))
                .setMessage(LANG.getText("frag_vehicle_skip_desc"))
                .setNeutralButton(LANG.getText("frag_vehicle_skip_neutral")) { di, _ -> di.dismiss() }
                .setPositiveButton(LANG.getText("frag_vehicle_skip_positive")) { _, _ ->
                    startRFService()
                    // Reads the weak reference again at click time, since the dialog can stay open
                    // after the captured activity is gone.
                    this.activity?.router?.swap(MainActivity::class.java)
                }.create().show()
        } else {
            activity?.router?.pop()
        }
    }

    /**
     * Opens the current user's profile in editable form, without a transition animation.
     */
    override fun showProfile() {
        val fragment = ProfileFragment().setUser(RFUserProvider.currentUser()).setEditable(true)
        activity?.router?.push(fragment, RFRouterHolder.Animation.NO_ANIM)
    }

    /**
     * In view mode it only switches to edit mode. In edit mode it saves, but only when the network
     * check passes; otherwise it offers a retry that calls editOrSave again, which repeats the
     * connectivity check.
     */
    override fun editOrSave() {
        Log.d(TAG, "editOrSave")
        if (isEditMode) {
            // Only a result equal to true takes the save path. Any other result shows the offline
            // dialog below.
            val networkConnected = RFNetworkHolder(activity!!.applicationContext).isConnected()

            // Save to server, then refresh vehicle fragment, then show toast.
            if(networkConnected == true) {
                val activity = activity ?: return
                // Builds the shared processing dialog. The message colour follows the day or night
                // palette and the spinner uses the brand colour.
                val view = View.inflate(activity as Context, R.layout.dialog_processing, null)
                val msgView = view.findViewById<AppCompatTextView>(R.id.dialog_processing_msg)
                val color = if (activity.isDayTime()) activity.resHolder.colorText else activity.resHolder.colorTextDark
                msgView.setTextColor(color.primary)
                msgView.text = LANG.getText("frag_vehicle_processing")
                val progressBar = view.findViewById<LoadingViewCompat>(R.id.dialog_processing_progress)
                progressBar.setColor(activity.resHolder.colorBrand.primary)
                // Non-cancelable so the user cannot close it while the submit runs. Both result
                // paths dismiss it.
                val dialog = RxDialog.Builder(activity as Context,if(activity.isDayTime()) R.style.DialogDayTheme else R.style.DialogNightTheme)
                    .setCancelable(false)
                    .setView(view)
                    .create()

                // verifyAndSubmit runs on the io scheduler and delivers the saved VehicleInfo on
                // the main thread, so the callbacks may touch views.
                val disposable = interactor.verifyAndSubmit()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ vehicleInfo ->

                            dialog.dismiss()
                            // The view receives the saved vehicle before any status dialog,
                            // whichever branch follows.
                            viewCtrl.onVehicleUpdated(vehicleInfo)
                            // tvlStatus is compared through a string template, so a null value
                            // prints as "null" and joins "none" and "0" in this branch. The values
                            // none/0/null, 3, 4, 5 and 6 each show an information dialog and keep
                            // edit mode without reloading. Any other value, for example "1",
                            // reaches the final else branch.
                            if("${vehicleInfo.tvlStatus}" == "none" || "${vehicleInfo.tvlStatus}" == "0" || "${vehicleInfo.tvlStatus}" == "null"  ) {

                                // Each status branch builds the same dialog shape. Only the
                                // tvl_status_N title and description keys differ, and the single
                                // button just dismisses.
                                RxDialog.Builder(
                                    activity!! as Context,
                                    if (activity != null && activity!!.isDayTime()) R.style.DialogDayTheme else R.style.DialogNightTheme
                                )
                                    .setTitle(LANG.getText("tvl_status_0_title"))
                                    .setMessage(LANG.getText("tvl_status_0_desc"))
                                    .setPositiveButton(LANG.getText("frag_congrats_done_button")) { di, _ -> di.dismiss() }
                                    .setCancelable(true)
                                    .create().show()

                            }else if("${vehicleInfo.tvlStatus}" == "3") {
                                RxDialog.Builder(
                                    activity!! as Context,
                                    if (activity != null && activity!!.isDayTime()) R.style.DialogDayTheme else R.style.DialogNightTheme
                                )
                                    .setTitle(LANG.getText("tvl_status_3_title"))
                                    .setMessage(LANG.getText("tvl_status_3_desc"))
                                    .setPositiveButton(LANG.getText("frag_congrats_done_button")) { di, _ -> di.dismiss() }
                                    .setCancelable(true)
                                    .create().show()

                            }else if("${vehicleInfo.tvlStatus}" == "4") {

                                RxDialog.Builder(
                                    activity!! as Context,
                                    if (activity != null && activity!!.isDayTime()) R.style.DialogDayTheme else R.style.DialogNightTheme
                                )
                                    .setTitle(LANG.getText("tvl_status_4_title"))
                                    .setMessage(LANG.getText("tvl_status_4_desc"))
                                    .setPositiveButton(LANG.getText("frag_congrats_done_button")) { di, _ -> di.dismiss() }
                                    .setCancelable(true)
                                    .create().show()

                            }else if("${vehicleInfo.tvlStatus}" == "5") {

                                RxDialog.Builder(
                                    activity!! as Context,
                                    if (activity != null && activity!!.isDayTime()) R.style.DialogDayTheme else R.style.DialogNightTheme
                                )
                                    .setTitle(LANG.getText("tvl_status_5_title"))
                                    .setMessage(LANG.getText("tvl_status_5_desc"))
                                    .setPositiveButton(LANG.getText("frag_congrats_done_button")) { di, _ -> di.dismiss() }
                                    .setCancelable(true)
                                    .create().show()

                            }else if("${vehicleInfo.tvlStatus}" == "6") {

                                RxDialog.Builder(
                                    activity!! as Context,
                                    if (activity != null && activity!!.isDayTime()) R.style.DialogDayTheme else R.style.DialogNightTheme
                                )
                                    .setTitle(LANG.getText("tvl_status_6_title"))
                                    .setMessage(LANG.getText("tvl_status_6_desc"))
                                    .setPositiveButton(LANG.getText("frag_congrats_done_button")) { di, _ -> di.dismiss() }
                                    .setCancelable(true)
                                    .create().show()

                            }else{
                                // Leaves edit mode and reloads the vehicle list. With false, a
                                // successful reload swaps in CarFragment and shows the update
                                // toast.
                                isEditMode = isEditMode.not()
                                viewCtrl.switchEditMode(isEditMode)
                                onCheckVehicles(false)
                            }

                        }, { error ->
                            dialog.dismiss()
                            // On failure the processing dialog closes and the error message
                            // appears in a plain dialog. isEditMode is unchanged, so the user can
                            // press save again.
                            RxDialog.Builder(activity).setMessage(error.message).create().show()

                            // A PermissionDeniedException is shown to the user but not logged as
                            // an error. Every other failure goes to RFLog.e.
                            if (error !is PermissionDeniedException) {
                                RFLog.e("save vehicle", error)
                            }
                        })

                // Showing the dialog after subscribing is fine: results are posted to the main
                // thread, which is running this method, so dismiss cannot run before show.
                gcDisposable.add(disposable)
                dialog.show()
            }else{

                // Offline dialog. Retry dismisses and re-enters editOrSave, which checks
                // connectivity again; the negative button only dismisses.
                RxDialog.Builder(activity as Context, if(activity != null && activity!!.isDayTime()) R.style.DialogDayTheme else R.style.DialogNightTheme)
                    .setTitle(LANG.getText("frag_main_list_err_network_title"))
                    .setMessage(LANG.getText("frag_main_list_err_network_desc"))
                    .setPositiveButton(LANG.getText("frag_main_list_err_network_retry")) { di, _ ->
                        di.dismiss()

                        editOrSave()
                    }
                    .setNegativeButton(LANG.getText("frag_main_list_err_network_dismiss")) { di, _ -> di.dismiss() }
                    .setCancelable(true)
                    .create().show()

            }
        } else {
            // Entering edit mode needs no network or server call.
            isEditMode = isEditMode.not()
            viewCtrl.switchEditMode(isEditMode)
        }
    }

    /**
     * First-launch variant of the save. A success clears the first-login flag before choosing the
     * status dialog, and an unhandled status leads through onCheckVehicles(true) to the
     * account-setup screen. An error turns the processing dialog into an error dialog in place
     * instead of opening a new one.
     */
    override fun onFirstSave() {
        val activity = activity ?: return

        val view = View.inflate(activity as Context, R.layout.dialog_processing, null)
        val msgView = view.findViewById<AppCompatTextView>(R.id.dialog_processing_msg)
        val color = if (activity.isDayTime()) activity.resHolder.colorText else activity.resHolder.colorTextDark
        msgView.setTextColor(color.primary)
        msgView.text = LANG.getText("frag_vehicle_processing")
        val progressBar = view.findViewById<LoadingViewCompat>(R.id.dialog_processing_progress)
        progressBar.setColor(activity.resHolder.colorBrand.primary)
        val dialog = RxDialog.Builder(activity as Context,if(activity.isDayTime()) R.style.DialogDayTheme else R.style.DialogNightTheme)
            .setCancelable(false)
            .setView(view)
            .create()

        val disposable = interactor.verifyAndSubmit()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ vehicleInfo ->
                    dialog.dismiss()
                    // Runs for every successful submit, including the status branches that stop
                    // before the reload.
                    RFPreferenceProvider.saveFirstLogin(false, activity)

                    // Same tvlStatus string matching as in editOrSave. A null status prints as
                    // "null" and takes this first branch.
                    if("${vehicleInfo.tvlStatus}" == "none" || "${vehicleInfo.tvlStatus}" == "0" || "${vehicleInfo.tvlStatus}" == "null"  ) {

                        RxDialog.Builder(activity!! as Context,if(activity  != null &&   activity!!.isDayTime()) R.style.DialogDayTheme else R.style.DialogNightTheme)
                            .setTitle(LANG.getText("tvl_status_0_title"))
                            .setMessage(LANG.getText("tvl_status_0_desc"))
                            .setPositiveButton(LANG.getText("frag_congrats_done_button")) { di, _ -> di.dismiss() }
                            .setCancelable(true)
                            .create().show()

                    }else if("${vehicleInfo.tvlStatus}" == "3") {

                        RxDialog.Builder(activity!! as Context,if(activity  != null &&   activity!!.isDayTime()) R.style.DialogDayTheme else R.style.DialogNightTheme)
                            .setTitle(LANG.getText("tvl_status_3_title"))
                            .setMessage(LANG.getText("tvl_status_3_desc"))
                            .setPositiveButton(LANG.getText("frag_congrats_done_button")) { di, _ -> di.dismiss() }
                            .setCancelable(true)
                            .create().show()

                    }else if("${vehicleInfo.tvlStatus}" == "4") {

                        RxDialog.Builder(activity!! as Context,if(activity  != null &&   activity!!.isDayTime()) R.style.DialogDayTheme else R.style.DialogNightTheme)
                            .setTitle(LANG.getText("tvl_status_4_title"))
                            .setMessage(LANG.getText("tvl_status_4_desc"))
                            .setPositiveButton(LANG.getText("frag_congrats_done_button")) { di, _ -> di.dismiss() }
                            .setCancelable(true)
                            .create().show()

                    }else if("${vehicleInfo.tvlStatus}" == "5") {

                        RxDialog.Builder(activity!! as Context,if(activity  != null &&   activity!!.isDayTime()) R.style.DialogDayTheme else R.style.DialogNightTheme)
                            .setTitle(LANG.getText("tvl_status_5_title"))
                            .setMessage(LANG.getText("tvl_status_5_desc"))
                            .setPositiveButton(LANG.getText("frag_congrats_done_button")) { di, _ -> di.dismiss() }
                            .setCancelable(true)
                            .create().show()

                    }else if("${vehicleInfo.tvlStatus}" == "6") {

                        RxDialog.Builder(activity!! as Context,if(activity  != null &&   activity!!.isDayTime()) R.style.DialogDayTheme else R.style.DialogNightTheme)
                            .setTitle(LANG.getText("tvl_status_6_title"))
                            .setMessage(LANG.getText("tvl_status_6_desc"))
                            .setPositiveButton(LANG.getText("frag_congrats_done_button")) { di, _ -> di.dismiss() }
                            .setCancelable(true)
                            .create().show()

                    }else{
                        isEditMode = isEditMode.not()
                        viewCtrl.switchEditMode(isEditMode)
                        // true makes the reload finish with showAccountSetupComplete instead of
                        // swapping to CarFragment.
                        onCheckVehicles(true)
                    }
                }, { error ->
                    progressBar.visibility = View.GONE
                    // The spinner is hidden and the error message replaces the processing text, so
                    // the same dialog now reports the failure.
                    msgView.text = error.message
                    dialog.setTitle(LANG.getText("frag_vehicle_update_failed"))
                    // Now that no request is running, the user may close it.
                    dialog.setCancelable(true)

                    // PermissionDeniedException is left out of the error log, as in editOrSave.
                    if (error !is PermissionDeniedException) {
                        RFLog.e("save vehicle", error)
                    }
                })

        gcDisposable.add(disposable)
        dialog.show()
    }

    /**
     * Clears the first-login flag and pushes a DisplayFragment with a checkmark image, a large
     * title and a smaller hint. Its complete button restores a white status bar and pops two
     * router entries.
     */
    override fun showAccountSetupComplete() {
        val activity = activity ?: return
        RFPreferenceProvider.saveFirstLogin(false, activity)
        // Each Visual takes a view class, a factory from a Context, a function that adjusts and
        // returns the layout params, and a binder that fills the view.
        DisplayFragment.newInstance()
            .setVisuals(
                DisplayContract.Visual(AppCompatImageView::class.java,
                    { AppCompatImageView(it) },
                    { it.width = FrameLayout.LayoutParams.WRAP_CONTENT; it.height = FrameLayout.LayoutParams.WRAP_CONTENT;
                        // Mutates the params it receives and returns that same object.
                        it.gravity = Gravity.CENTER; it },
                    { it.setImageResource(R.drawable.ic_checkmark_in_circle) }),
                DisplayContract.Visual(AppCompatTextView::class.java,
                    { AppCompatTextView(it) },
                    { it.width = FrameLayout.LayoutParams.MATCH_PARENT; it.height = FrameLayout.LayoutParams.WRAP_CONTENT;
                        it.gravity = Gravity.CENTER; it },
                    { view ->
                        view.text = LANG.getText("frag_vehicle_first_launch_complete_msg")
                        // getDimension returns pixels, so the size is set in COMPLEX_UNIT_PX to
                        // avoid scaling it a second time.
                        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.resources.getDimension(
                            R.dimen.text_title_xl))
                        // Colours come from the region resource pack here, not from the day/night
                        // resHolder the dialogs use.
                        view.setTextColor(RFRegionProvider.getResPack(activity).colorText.primary)
                        view.textAlignment = View.TEXT_ALIGNMENT_CENTER
                    }),
                DisplayContract.Visual(AppCompatTextView::class.java,
                    { AppCompatTextView(it) },
                    { it.width = FrameLayout.LayoutParams.MATCH_PARENT; it.height = FrameLayout.LayoutParams.WRAP_CONTENT;
                        it.gravity = Gravity.CENTER; it },
                    { view ->
                        view.text = LANG.getText("frag_vehicle_first_launch_complete_hint")
                        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.resources.getDimension(
                            R.dimen.text_s))
                        view.setTextColor(RFRegionProvider.getResPack(activity).colorText.secondary)
                        view.textAlignment = View.TEXT_ALIGNMENT_CENTER
                    }))
            .setNextStep {
                // Reads the activity again when the button is pressed. The first pop removes the
                // display fragment pushed below and the second removes the entry under it.
                this.activity?.window?.run { statusBarColor = ContextCompat.getColor(activity, R.color.white) }
                this.activity?.router?.pop()
                this.activity?.router?.pop()
            }
            .setCompleteBtn(LANG.getText("frag_vehicle_first_launch_complete_btn"))
            .let { activity.router?.push(it) }
    }

    /**
     * Hides the soft keyboard through the activity; nothing happens once the activity is gone.
     */
    override fun closeKeyboard() {
        activity?.hideSoftInput()
    }

    /**
     * Returns a file URI for the transponder placeholder image, or null when the activity or its
     * file is missing.
     */
    override fun getTransponderPlaceholder(): Uri? {
        return activity?.resHolder?.fileTransponder?.let { Uri.fromFile(it) }
    }

    override fun stateAdapter(): BaseAdapter = stateAdapter

    /**
     * Matches the state against the first item of each pair, lowercased with the English locale on
     * both sides so the device locale cannot change the letters. A null state falls back to a code
     * from REGION, and no match yields 0. Examples: "CA" finds "ca"; null with REGION "camtc"
     * looks up "ca"; "zz" finds nothing and returns 0.
     */
    override fun indexOfState(state: String?): Int {
        return interactor.stateSet.map { it.first.lowercase(Locale.ENGLISH) }
            .indexOf(state?.lowercase(Locale.ENGLISH) ?: when(RFConstant.REGION) {
                "wawsdot" -> "wa"; "camtc" -> "ca"; "ut" -> "ut"; "ga" -> "ga"; "va" -> "va"
                else -> "rf"
            }).takeIf { it != -1 } ?: 0
    }

    /**
     * Forwards the nickname to the interactor, which also accepts null.
     */
    override fun onNicknameInput(nickname: String?) {
        interactor.setNickname(nickname)
    }

    /**
     * Returns whatever the interactor reports for this plate number; the view decides what to do
     * with it.
     */
    override fun onLicensePlateInput(plateNumber: String?): Boolean {
        return interactor.setLicensePlate(plateNumber)
    }

    /**
     * Same as the plate: the interactor's boolean is handed straight back to the view.
     */
    override fun onTransponderInput(transponder: String?): Boolean {
        return interactor.setTransponder(transponder)
    }

    /**
     * Stores the index so getView colours that row with the brand colour. The adapter is not
     * notified here, so the highlight shows when rows are next drawn.
     */
    override fun onStateSelected(position: Int) {
        stateAdapter.selectedIdx = position
        interactor.selectState(position)
    }

    /**
     * Forwards to interactor.setAsPreferred. The reload's onComplete calls this too.
     */
    override fun onPreferred() {
        interactor.setAsPreferred()
    }

    /**
     * Deletes the vehicle behind the same processing dialog. The last subscribe lambda is
     * onSubscribe, so the dialog shows as soon as the request starts. On true it shows a success
     * toast and calls pop, which on first launch asks to skip instead of popping. On false it
     * shows a failure toast.
     */
    override fun onDelete() {
        val activity = activity ?: return

        val view = View.inflate(activity as Context, R.layout.dialog_processing, null)
        val msgView = view.findViewById<AppCompatTextView>(R.id.dialog_processing_msg)
        val color = if (activity.isDayTime()) activity.resHolder.colorText else activity.resHolder.colorTextDark
        msgView.setTextColor(color.primary)
        msgView.text = LANG.getText("frag_vehicle_processing")
        val progressBar = view.findViewById<LoadingViewCompat>(R.id.dialog_processing_progress)
        progressBar.setColor(activity.resHolder.colorBrand.primary)
        val dialog = RxDialog.Builder(activity as Context,if(activity.isDayTime()) R.style.DialogDayTheme else R.style.DialogNightTheme)
            .setCancelable(false)
            .setView(view)
            .create()

        // The result is a Boolean for success, delivered on the main thread.
        val disposable = interactor.deleteVehilce()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({succeed ->
                if (succeed) {
                    // If the activity is gone, the lambda returns here before pop and dismiss run.
                    Toast.makeText(this.activity ?: return@subscribe, LANG.getText("frag_vehicle_delete_succeed"), Toast.LENGTH_SHORT)
                        .show()
                    pop()
                } else {
                    Toast.makeText(this.activity ?: return@subscribe, LANG.getText("frag_vehicle_delete_failed"), Toast.LENGTH_SHORT)
                        .show()
                }
                dialog.dismiss()
            }, {error ->
                progressBar.visibility = View.GONE
                // On error the dialog stays open showing the message, with the spinner hidden and
                // cancel enabled.
                msgView.text = error.message
                dialog.setCancelable(true)

                // As with saving, permission errors are not logged.
                if (error !is PermissionDeniedException) {
                    RFLog.e("delete vehicle", error)
                }
            }, {
            }, { dialog.show() })

        gcDisposable.add(disposable)
    }

    /**
     * Loads cached vehicles from vehicles.rfv in filesDir synchronously on the calling thread,
     * then returns a server request that refreshes both the user's list and the file. A missing
     * file throws FileNotFoundException, which is an IOException, so it is only logged and the
     * user's previous list stays.
     */
    private fun checkVehicles(): Observable<ArrayList<VehicleInfo>> {
        RFLog.d(TAG, "checkVehicles")

        try {
            val path = activity!!.filesDir
            val file = File(path, "vehicles.rfv")
            val fileInputStream = FileInputStream(file)
            val objectInputStream = ObjectInputStream(fileInputStream)
            // The TypeToken keeps the generic ArrayList<VehicleInfo> type, which Gson needs to
            // build VehicleInfo elements.
            val collectType = object : TypeToken<ArrayList<VehicleInfo>?>() {}.type
            // The file holds a single Java-serialized String of Gson JSON, the same format the
            // write below produces.
            val readObject = objectInputStream.readObject() as String
            val vehicleList = Gson().fromJson<ArrayList<VehicleInfo>>(readObject, collectType)
            objectInputStream.close()
            fileInputStream.close()
            // The cached list is stored before the request starts, so if the request fails, the
            // onError fallback picks from it.
            currentUser().vehicles = vehicleList
        } catch (ex: IOException) {
            RFLog.d(TAG,"vehicleList : ${ex.printStackTrace()}")
            ex.printStackTrace()
        }

        // The map below runs on the io scheduler, so the file write stays off the main thread.
        // onCheckVehicles adds the switch to the main thread.
        return RFHttpsProvider.get().getUserVehicleCall(currentUser().userId).subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                .map { response ->
                    //UPDATE AND SAVE VEHICLES

                    currentUser().vehicles = response.vehicles ?: ArrayList()
                    // A null vehicle list becomes an empty list, so "[]" is written and the cache
                    // is emptied too.
                    val vehicleGsonList = response.vehicles ?: ArrayList()
                    val gson = Gson().toJson(vehicleGsonList)
                    val path = activity!!.filesDir
                    val file = File(path, "vehicles.rfv")
                    // A failed write is only printed; the list is still emitted and the user's
                    // vehicles are already updated.
                    try {
                        val fileOutputStream = FileOutputStream(file)
                        val objectOutputStream = ObjectOutputStream(fileOutputStream)
                        objectOutputStream.writeObject(gson)
                        objectOutputStream.close()
                        fileOutputStream.close()
                    } catch (ex: IOException) {
                        ex.printStackTrace()
                    }

                     // A response without vehicles emits an empty list, matching the list stored
                     // for the user and cached above.
                     response.vehicles ?: ArrayList()
                }
    }

    /**
     * Reloads vehicles after a save. onNext is ignored, since the user's list was already replaced
     * inside checkVehicles. onComplete marks the preferred vehicle and navigates, based on
     * isFirstSave.
     */
    override fun onCheckVehicles(isFirstSave: Boolean) {
        val disposable = checkVehicles()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

        // Only onError and onComplete act here. The Disposable handed to onSubscribe is added to
        // gcDisposable, so gcDisposable.clear() in onDestroy cancels this request.
        disposable.subscribe(object : Observer<ArrayList<VehicleInfo>> {
            override fun onSubscribe(d: Disposable) {
                gcDisposable.add(d)
            }

            override fun onNext(t: ArrayList<VehicleInfo>) {
            }

            override fun onError(error: Throwable) {

                // Logged under the tag "MainPresenter", not this class's TAG.
                RFLog.d("MainPresenter","onCheckVehicles onError: ${error}")

                // Fallback runs on every error. It picks the user's preferred vehicle, or else the
                // first listed one, and publishes its id and tvl fields as strings, so a null
                // field is stored as "null". With an empty vehicles list, no vehicle is picked.
                if(RFUserProvider.currentUser().preferredVehicle != null) {
                    //SetPrefrredVehicle GLOBALLY
                    preferredVehicleId = "${RFUserProvider.currentUser().preferredVehicle?.id}"
                    // Same as the line above: the value is stored as a string, so a null field
                    // becomes "null".
                    tvlStatus = "${RFUserProvider.currentUser().preferredVehicle?.tvlStatus}"
                    tvlAsOfFile = "${RFUserProvider.currentUser().preferredVehicle?.tvlAsOfFile}"
                }else{
                    // Fall back to the first vehicle as the preferred one
                    RFUserProvider.currentUser().preferredVehicle = RFUserProvider.currentUser().vehicles.firstOrNull()
                    //SetPrefrredVehicle GLOBALLY
                    preferredVehicleId = "${RFUserProvider.currentUser().preferredVehicle?.id}"
                    tvlStatus = "${RFUserProvider.currentUser().preferredVehicle?.tvlStatus}"
                    tvlAsOfFile = "${RFUserProvider.currentUser().preferredVehicle?.tvlAsOfFile}"
                }

                when {
                    // Network failure. The dialog text depends on whether Wi-Fi is connected. On
                    // Wi-Fi it uses the general_error_wifi_* keys, otherwise
                    // general_error_network_*.
                    error.isIOException() -> {
                        // Evaluated before the activity check below, so with no activity it is
                        // false and the method returns without a dialog.
                        val isWifiConnected = activity?.let { RFNetworkHolder(it).isWifiConnected() } == true
                        val activity = activity ?: return
                        RxDialog.Builder(activity as Context, if (activity.isDayTime()) R.style.DialogDayTheme else R.style.DialogNightTheme)
                            .setTitle(LANG.getText(if(isWifiConnected) "general_error_wifi_title" else "general_error_network_title"))
                            .setMessage(LANG.getText(if(isWifiConnected) "general_error_wifi_desc" else "general_error_network_desc"))
                            .setPositiveButton(LANG.getText("frag_main_list_err_network_dismiss")) { di, _ -> di.dismiss() }
                            .setCancelable(true)
                            .create().show()
                    }
                    // Null pointer failures and every other kind are only logged, with no dialog
                    // and no navigation.
                    error.isNullPointerException() -> {
                        RFLog.d(TAG, "onCheckVehicles - isNullPointerException")

                    }
                    else -> {
                        RFLog.d(TAG, "onCheckVehicles - else")
                    }
                }
            }

            // Runs after the single server response has updated the user's vehicles and the cache
            // file.
            override fun onComplete() {
                Log.d(TAG, "onCheckVehicles onComplete: ${currentUser().vehicles}")

                onPreferred()

                if (!isFirstSave) {

                    // Replaces the current screen with CarFragment without animation. The toast is
                    // skipped if the activity is gone by then.
                    activity?.router?.swap(CarFragment(), RFRouterHolder.Animation.NO_ANIM)
                    Toast.makeText(activity ?: return, LANG.getText("frag_vehicle_update_succeed"), Toast.LENGTH_SHORT).show()
                } else {
                    // First-save path: ends the account setup flow instead of returning to the car
                    // list.
                    showAccountSetupComplete()
                }
            }
        })
    }


    /**
     * Starts the app's background service with the current activity. It does nothing once the
     * activity is gone.
     */
    private fun startRFService() {
        val activity = activity ?: return
        RFServicePresenter.start(activity)
    }

    /**
     * Adapter for the state picker. Each pair holds a label and a description. selectedIdx -1
     * means no row is highlighted yet.
     */
    private inner class StateAdapter(private val stateSet: List<Pair<String, String>>) : BaseAdapter() {
        var selectedIdx = -1

        override fun getItem(position: Int) = stateSet[position]
        override fun getItemId(position: Int) = position.toLong()
        override fun getCount() = stateSet.size

        /**
         * Reuses convertView by binding it, or inflates a new cell. The selector image is hidden
         * only at inflation, which covers reused rows because they were created here.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val resPack = RFRegionProvider.getResPack(parent!!.context)
            val binding = convertView?.let { CellSelectorBinding.bind(it) } ?: CellSelectorBinding.inflate(LayoutInflater.from(parent.context), parent, false).also {
                it.cellSelectorImg.visibility = View.GONE
            }
            val item = stateSet[position]
            val (label, desc) = item
            binding.run {
                root.setBackgroundColor(resPack.colorContainerBackground.primary)
                // The selected row's label uses the brand colour, and every other row uses the
                // primary text colour.
                cellSelectorLabel.setTextColor(if (selectedIdx == position) resPack.colorBrand.primary
                else resPack.colorText.primary)
                // A blank label moves the description into the label slot and hides the
                // description line. For ("", "B") only "B" shows; for ("A", "B") both lines show.
                cellSelectorLabel.text = label.takeIf(String::isNotBlank) ?: desc
                cellSelectorDesc.text = desc.takeIf { label.isNotBlank() }
                cellSelectorDesc.visibility = if (label.isNotBlank()) View.VISIBLE else View.GONE
                cellSelectorDesc.setTextColor(resPack.colorText.secondary)
            }
            return binding.root
        }
    }
}
