/*
 * Main screen activity that the app reaches once core services and a signed-in user exist;
 * otherwise beforeFragmentAttach sends the launch extras to SplashActivity. On creation it records
 * the startup time, asks Play for an immediate update, and starts a Timer that checks power save
 * mode every five minutes and, while the activity is running, offers a dialog that leads to
 * battery settings. The router's exit hook either saves config and finishes, or, when a trip
 * exists, asks first and then closeApp shuts down the service presenter, the core and the timer.
 * lazyInitials also starts the S3 transfer service.
 */
package com.lantetix.rf.pages

import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Intent
import android.content.res.Configuration
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.os.Debug
import android.os.PowerManager
import android.provider.Settings
import android.util.Log
import androidx.fragment.app.Fragment
import com.amazonaws.mobileconnectors.s3.transferutility.TransferService
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import com.lantetix.core.LanteTix
import com.lantetix.core.dialog.RxDialog
import com.lantetix.core.services.providers.RFLog
import com.lantetix.rf.R
import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.pages.main.MainFragment
import com.lantetix.rf.pages.profile.vehicle.car.NameChangeListener
import com.lantetix.rf.services.RFServicePresenter
import com.lantetix.rf.services.providers.RFPreferenceProvider
import com.lantetix.rf.services.providers.RFUserProvider
import com.lantetix.rf.utils.RFConstant
import com.lantetix.rf.utils.command.RFCommandProvider
import java.util.Timer
import java.util.TimerTask

class MainActivity : RFActivity(), NameChangeListener {

    /**
     * Created in onCreate and cancelled in both closeApp and onDestroy; the isInitialized check in
     * onDestroy covers the case where onCreate never assigned it.
     */
    private lateinit var timer: Timer
    private lateinit var appUpdateManager: AppUpdateManager
    private var lastBackPress = 0L
    /**
     * Fixed to IMMEDIATE, so checkAppUpdates only takes the IMMEDIATE branch of its when.
     */
    private val updateType = AppUpdateType.IMMEDIATE
    private lateinit var powerManager: PowerManager
    /**
     * Set when the dialog is first shown and never reset, so the power saver dialog appears at
     * most once per activity instance.
     */
    private var isDialogShown = false
    /**
     * Read once in onCreate; if the app is exempt from battery optimization, every timer tick
     * skips the power save check for this activity's lifetime.
     */
    private var isIgnoringBatteryOptimizations = false

    /**
     * Returns true to let the first fragment attach. With no service presenter, or an empty
     * current user id, it swaps to SplashActivity with the original extras and returns false. With
     * a debugger attached it skips the swap and returns true, so the page loads in place.
     */
    override fun beforeFragmentAttach(): Boolean {

        // check if renavigate page
        if(RFServicePresenter.get() == null || RFUserProvider.currentUser().userId == "" ) {
            val intentBundle = intent.extras
            intentBundle?.let {
                it.keySet()
                it.getString("navTo")
            }
            if(!Debug.isDebuggerConnected()) //at development cause of restart
                router.swap(SplashActivity::class.java, intentBundle)
            return Debug.isDebuggerConnected()
        }

        return true
    }

    override fun setFirstPage(): Fragment = MainFragment()

    override fun lazyInitials() {


        // leave trip alert
        router.onExit = {
            //check and message and exit
            if(LanteTix.get().isTripExist()){
                // Exiting with an active trip asks for confirmation, and confirming runs closeApp,
                // which also closes the presenter and the core; the no-trip branch below only
                // saves config and finishes.
                val theme = if(isDayTime) R.style.DialogDayTheme else R.style.DialogNightTheme
                RxDialog.Builder(this, theme)
                    .setTitle(RFConstant.LANG.getText("activity_main_exit_with_trip"))
                    .setMessage(String.format(RFConstant.LANG.getText("activity_main_exit_with_trip_desc"), RFConstant.APP_NAME))
                    .setNegativeButton(RFConstant.LANG.getText("activity_main_exit_cancel")){ di, _ -> di.dismiss()}
                    .setPositiveButton(RFConstant.LANG.getText("activity_main_exit_with_trip_close")) { di, _ ->
                        di.dismiss()
                        closeApp()
                    }.create().show()
            } else {
                RFPreferenceProvider.saveConfig(this)
                this.finish()
            }
        }


        // start transfer service
        startService(Intent(this, TransferService::class.java))

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Replaces startupTime with now minus its current value, so a start timestamp becomes
        // elapsed milliseconds; for example, a stamp 1,200 ms back gives 1200, which is logged
        // next.
        com.lantetix.core.utils.RFConstant.startupTime = (System.currentTimeMillis() - com.lantetix.core.utils.RFConstant.startupTime)
        RFLog.d("MainActivity", "App startup time: ${com.lantetix.core.utils.RFConstant.startupTime}ms")

        // Hardware volume keys adjust the media stream while this activity is in front.
        volumeControlStream = AudioManager.STREAM_MUSIC
        appUpdateManager = AppUpdateManagerFactory.create(applicationContext)
        // Must follow the appUpdateManager assignment, since checkAppUpdates reads that field.
        checkAppUpdates()

        // Must be assigned before the timer starts, because the first tick 100 ms later calls
        // checkPowerSaverMode, which reads powerManager.
        powerManager = getSystemService(POWER_SERVICE) as PowerManager
        isIgnoringBatteryOptimizations = (getSystemService(POWER_SERVICE) as PowerManager).isIgnoringBatteryOptimizations(packageName)

        // Start checking for power save mode every 5 minutes
        timer = Timer()
        // The first run is after 100 ms, then every 300000 ms. It runs on the Timer thread, so the
        // dialog is posted to the UI thread. closeApp and onDestroy cancel it.
        timer.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                // Check power save mode only if battery optimization is not ignored
                if(isIgnoringBatteryOptimizations.not()) checkPowerSaverMode()
            }
        }, 100, 300000) // 300,000 milliseconds = 5 minutes
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Only the exact extra value "abc" sets the flag; any other value, or a missing one,
        // leaves it unchanged.
        if(intent.getStringExtra("startTrip") == "abc"){
            RFConstant.startTripOnQuestionSubmit = true
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the foreground, not only after the first creation.
        RFCommandProvider.preheat()
    }

    override fun onDestroy() {
        if (::timer.isInitialized) timer.cancel()
        super.onDestroy()
    }



    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }


    /**
     * Runs on the Timer thread; it only reads state and posts the dialog to the UI thread.
     */
    private fun checkPowerSaverMode() {
        if (powerManager.isPowerSaveMode && !isDialogShown) {
            runOnUiThread {
                showPowerSaverModeDialog()
            }
        }
    }

    private fun showPowerSaverModeDialog() {
        // Checked on the UI thread. A tick that lands while the activity is not running shows
        // nothing and leaves isDialogShown false, so a later tick tries again.
        if(isRunning){

            RFLog.d("MainActivity", "showPowerSaverModeDialog")

            isDialogShown = true

            // Declining opens a second, informational dialog; accepting sends the user to battery
            // settings.
            RxDialog.Builder(this, if(isDayTime) R.style.DialogDayTheme else R.style.DialogNightTheme)
                .setTitle(RFConstant.LANG.getText("frag_main_battery_settings_title"))
                .setMessage(RFConstant.LANG.getText("frag_main_battery_settings_desc"))
                .setNegativeButton(RFConstant.LANG.getText("frag_main_battery_settings_negative")) { dialog, _ ->
                    dialog.dismiss()
                    // show keep app open message
                    RxDialog.Builder(this, if(isDayTime) R.style.DialogDayTheme else R.style.DialogNightTheme)
                        .setTitle(RFConstant.LANG.getText("frag_main_keep_app_open_title"))
                        .setMessage(RFConstant.LANG.getText("frag_main_keep_app_open_desc"))
                        .setPositiveButton(RFConstant.LANG.getText("frag_main_keep_app_open_positive")) { dialog, _ ->
                            dialog.dismiss()
                        }.create().show()
                }
                .setPositiveButton(RFConstant.LANG.getText("frag_main_battery_settings_positive")) { dialog, _ ->
                    dialog.dismiss()
                    // Direct users to battery optimization settings
                    if (Build.MANUFACTURER == "samsung") {
                        // On that manufacturer the device's own battery activity is targeted, in a
                        // package that differs above API 24 (N); if no such activity exists, the
                        // general Settings screen opens instead.
                        val intent = Intent()
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                            intent.component = ComponentName(
                                "com.samsung.android.lool",
                                "com.samsung.android.sm.ui.battery.BatteryActivity"
                            )
                        } else {
                            intent.component = ComponentName(
                                "com.samsung.android.sm",
                                "com.samsung.android.sm.ui.battery.BatteryActivity"
                            )
                        }
                        try {
                            startActivity(intent)
                        } catch (e: ActivityNotFoundException) {
                            startActivity(Intent(Settings.ACTION_SETTINGS))
                        }
                    } else {
                        // All other devices go directly to the system battery saver settings
                        // screen.
                        startActivity(Intent(Settings.ACTION_BATTERY_SAVER_SETTINGS))
                    }
                }.create().show()


        }
    }

    /**
     * Called only from the trip-exit confirmation. Config is saved first, then the presenter and
     * the core are closed, the timer is cancelled, and the activity finishes.
     */
    private fun closeApp(){

        RFPreferenceProvider.saveConfig(this)

        RFServicePresenter.close()
        LanteTix.close()
        timer.cancel()
        this.finish()
    }

    /**
     * Asynchronous: the listener fires when Play returns update info. A flow starts only if an
     * update is available and the chosen type is allowed, and request code 111 is what
     * onActivityResult matches.
     */
    private fun checkAppUpdates(){

        // checks for updates
        val appUpdateInfoTask = appUpdateManager.appUpdateInfo
        appUpdateInfoTask.addOnSuccessListener { appUpdateInfo ->
            val isUpdateAvailable = appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
            val isUpdateAllowed = when (updateType) {
                AppUpdateType.FLEXIBLE -> appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)
                AppUpdateType.IMMEDIATE -> appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)
                else -> false
            }
            if (isUpdateAvailable && isUpdateAllowed) {
                // start update
                appUpdateManager.startUpdateFlowForResult(appUpdateInfo, updateType, this, 111)
            }
        }
    }


    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Every result, whatever its request code, is re-broadcast with the returned intent's
        // action and extras.
        sendBroadcast(Intent(data?.action).replaceExtras(data?.extras))

        // A non-OK result for the update request is only logged, and the activity keeps running.
        if (requestCode == 111 && resultCode != RESULT_OK) {
            RFLog.d("MainActivity", "Unable to update app..")
        }

    }

    /**
     * NameChangeListener callback that only logs the new name.
     */
    override fun onNameChanged(newName: String) {

        Log.d("MainActivity", "onNameChanged: $newName")
    }


}
