/*
 * Drives the side menu. Most actions push a fragment onto the current activity's router with a
 * right-slide animation and then collapse the menu; the rest open a system settings screen or
 * another activity. The activity is held only through a weak reference, so each action has to
 * handle it being gone. RxJava subscriptions for profile updates, feedback and help share one
 * CompositeDisposable. Sign-out asks for confirmation in a dialog, wipes local data and then swaps
 * to the auth screen; onDestroy releases the subscriptions and the activity reference.
 */
package com.lantetix.rf.pages.main.side

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.util.Log
import androidx.recyclerview.widget.RecyclerView
import com.lantetix.core.LanteTix
import com.lantetix.core.dialog.RxDialog
import com.lantetix.core.services.providers.RFLog
import com.lantetix.core.services.providers.RFTripProvider
import com.lantetix.rf.R
import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.entities.OnboardingAsset
import com.lantetix.rf.entities.internal.FeedbackMethod
import com.lantetix.rf.pages.AuthActivity
import com.lantetix.rf.pages.FeedbackActivity
import com.lantetix.rf.pages.chat.list.ChatListFragment
import com.lantetix.rf.pages.entry.onboardassets.OnBoardAssetsFragment
import com.lantetix.rf.pages.match.list.MatchListFragment
import com.lantetix.rf.pages.profile.ProfileFragment
import com.lantetix.rf.pages.profile.vehicle.car.CarFragment
import com.lantetix.rf.pages.schedule.list.ScheduleListFragment
import com.lantetix.rf.pages.setting.SettingFragment
import com.lantetix.rf.pages.survey.SurveyFragment
import com.lantetix.rf.pages.trips.triphistory.TripHistoryFragment
import com.lantetix.rf.services.RFServicePresenter
import com.lantetix.rf.services.holders.RFRouterHolder
import com.lantetix.rf.services.providers.RFPreferenceProvider
import com.lantetix.rf.services.providers.RFUserProvider
import com.lantetix.rf.utils.RFConstant
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.lang.ref.WeakReference

class SideMenuPresenter(rfActivity: RFActivity, private val viewCtrl: SideMenuContract.ViewCtrl) :
    SideMenuContract.Presenter {
    /**
     * Sign-out and the debug checks are delegated to this interactor, which is built from the same
     * activity passed to the constructor.
     */
    private val interactor: SideMenuContract.Interactor = SideMenuInteractor(rfActivity)

    override val recyclerAdapter: RecyclerView.Adapter<*> by lazy {
        SideMenuRecyclerAdapter(this)
    }
    /**
     * Once the activity is collected or onDestroy clears this reference, currentActivity returns
     * null, and the router calls below are skipped.
     */
    private val activityWeak = WeakReference(rfActivity)
    private val currentActivity
        get() = activityWeak.get()

    /**
     * The disposable is created on the first add. onDestroy calls clear, not dispose, so it can
     * still accept subscriptions afterwards.
     */
    private val gcDisposable by lazy {
        CompositeDisposable()
    }

    /**
     * Listens for updates to the current user on the io scheduler and hands each one to the view
     * on the main thread. Errors are swallowed, and the subscription lives until onDestroy.
     */
    override fun requestProfile() {
        RFUserProvider.currentUser().getOnUpdate().subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe({
                viewCtrl.setUserInfo(it)
            }, {
            }).let { gcDisposable.add(it) }
    }

    /**
     * If the activity is gone, the push is skipped but the menu still collapses.
     */
    override fun onProfileClick() {
        currentActivity?.router?.push(
            ProfileFragment().setUser(RFUserProvider.currentUser()).setEditable(true),
            RFRouterHolder.Animation.RIGHT_SLIDE
        )
        viewCtrl.collapseMenu()
    }

    override fun onVehiclesClick() {
        currentActivity?.router?.push(
            CarFragment().updateCarName(0), RFRouterHolder.Animation.RIGHT_SLIDE
        )
        viewCtrl.collapseMenu()
    }

    override fun onStatisticClick() {
        currentActivity?.router?.push(TripHistoryFragment(), RFRouterHolder.Animation.RIGHT_SLIDE)
        viewCtrl.collapseMenu()
    }

    override fun onScheduleClick() {
        currentActivity?.router?.push(
            ScheduleListFragment().setUser(RFUserProvider.currentUser()),
            RFRouterHolder.Animation.RIGHT_SLIDE
        )
        viewCtrl.collapseMenu()
    }

    override fun onMatchClick() {
        currentActivity?.router?.push(MatchListFragment(), RFRouterHolder.Animation.RIGHT_SLIDE)
        viewCtrl.collapseMenu()
    }

    override fun onConversations() {
        currentActivity?.router?.push(ChatListFragment(), RFRouterHolder.Animation.RIGHT_SLIDE)
        viewCtrl.collapseMenu()
    }

    /**
     * Waits for the collapse observable and launches the bug-report feedback screen only on a
     * false emission. Any error is logged instead of crashing.
     */
    override fun onFeedbackClick() {
        viewCtrl.collapseMenuObservable().subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread()).subscribe({
                if (!it) {
                    val activity = currentActivity ?: return@subscribe
                    FeedbackActivity.launch(activity, FeedbackMethod.REPORT_BUG)
                }
            }, {
                RFLog.e(javaClass.simpleName, "onFeedbackClick", it)
            }).let { gcDisposable.add(it) }
    }

    /**
     * Follows the same flow as feedback, but launches FeedbackActivity with its default method.
     */
    override fun onHelpClick() {
        viewCtrl.collapseMenuObservable().subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread()).subscribe({
                if (!it) {
                    val activity = currentActivity ?: return@subscribe
                    FeedbackActivity.launch(activity)
                }
            }, {
                RFLog.e(javaClass.simpleName, "onFeedbackClick", it)
            }).let { gcDisposable.add(it) }
    }

    override fun onOnBoardingClick() {
        // Unlike the other push actions, this returns before collapsing the menu when the activity
        // is gone, because OnboardingAsset.load needs the activity.
        val activity = currentActivity ?: return
        activity.router.push(
            OnBoardAssetsFragment().setContents(OnboardingAsset.load(activity)),
            RFRouterHolder.Animation.RIGHT_SLIDE
        )
        viewCtrl.collapseMenu()
    }

    override fun batteryOptimizations() {
        // Opens the system list of battery-optimization settings rather than a per-app prompt.
        val intent = Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)
        currentActivity!!.startActivity(intent)
        viewCtrl.collapseMenu()
    }

    override fun appPermissions() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // Builds a package URI so the settings intent opens this app's own details page.
        val uri = Uri.fromParts("package", currentActivity?.applicationInfo?.packageName.toString(), null)
        intent.data = uri
        currentActivity!!.startActivity(intent)
        viewCtrl.collapseMenu()
    }

    override fun onSettingClick() {
        currentActivity?.router?.push(SettingFragment(), RFRouterHolder.Animation.RIGHT_SLIDE)
        viewCtrl.collapseMenu()
    }

    override fun onSurveyClick() {
        currentActivity?.router?.push(SurveyFragment(), RFRouterHolder.Animation.RIGHT_SLIDE)
        viewCtrl.collapseMenu()
    }

    /**
     * The menu is collapsed before the activity check, so it closes even when no dialog can be
     * shown.
     */
    override fun onSignOut() {
        viewCtrl.collapseMenu()
        val activity = currentActivity ?: return
        // The night dialog theme is used only when isDayTime is false; true or a missing activity
        // gives the day theme. The message and the positive button text both depend on whether a
        // trip exists.
        val rxBuilder =
            RxDialog.Builder(
                activity,
                if (currentActivity?.isDayTime == false) R.style.DialogNightTheme else R.style.DialogDayTheme
            ).setTitle(RFConstant.LANG.getText("frag_side_menu_sign_out")).setNeutralButton(
                RFConstant.LANG.getText("frag_side_menu_sign_out_cancel")
            ) { dialog, _ ->
                dialog.dismiss()
            }
                .setMessage(if (LanteTix.get().isTripExist()) RFConstant.LANG.getText("frag_side_menu_sign_out_has_trip") else RFConstant.LANG.getText(
                    "frag_side_menu_sign_out_confirm"
                ))
                .setPositiveButton(if (LanteTix.get().isTripExist()) RFConstant.LANG.getText("frag_side_menu_sign_out_force") else RFConstant.LANG.getText(
                    "frag_side_menu_sign_out"
                )) { _, _ ->
                    if (interactor.signOut()) {
                        // This teardown runs only when interactor.signOut() returns true. It
                        // closes the service presenter, then recursively deletes the cached and
                        // stored data directories.
                        RFServicePresenter.close()
                        File(currentActivity?.cacheDir, "rf_sig").deleteRecursively()
                        File(currentActivity?.filesDir, "rf_offline").deleteRecursively()
                        File(currentActivity?.filesDir, "rf_trips").deleteRecursively()
                        File(currentActivity?.cacheDir, "rf_users").deleteRecursively()
                        // Clears the trip provider after its files have been deleted.
                        RFTripProvider.clear()
                        val vehicleFile = File(currentActivity?.filesDir, "vehicles.rfv")
                        // The vehicle file is deleted and logged only if it exists.
                        if (vehicleFile.exists()) {
                            vehicleFile.delete()
                            Log.d(
                                "MainPresenter", "Deleted file: ${vehicleFile.absolutePath}"
                            )
                        }
                        // Clears every key in this preference file; apply writes asynchronously.
                        currentActivity
                            ?.getSharedPreferences("RFPreference_Key", Context.MODE_PRIVATE)
                            ?.edit()?.clear()?.apply()

                        // Both flags are set to true only after the preference file above has been
                        // cleared.
                        com.lantetix.core.utils.RFConstant.isFirstOpen = true
                        RFPreferenceProvider.saveFirstLogin(true, currentActivity!!)

                        // Swapping to AuthActivity is the last step, after all local data has been
                        // removed.
                        currentActivity?.router?.swap(AuthActivity::class.java)
                    }
                }.create().show()
    }

    override fun isDebugEnabled(): Boolean {
        // The checks still run, but debug mode stays disabled regardless of their results.
        if (!interactor.isAppFromGoolePlay()) {
            // Its result is discarded.
            interactor.isAdministrator()
        }
        return false
    }

    /**
     * Clearing disposes the live subscriptions, and clearing the reference makes later menu
     * actions see a null activity.
     */
    override fun onDestroy() {
        gcDisposable.clear()
        activityWeak.clear()
    }
}
