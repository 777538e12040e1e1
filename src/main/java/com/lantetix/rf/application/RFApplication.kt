/*
 * Application class that holds process-wide state: it publishes itself through the static
 * INSTANCE, counts resumed activities with an activity lifecycle callback, and flips
 * foreground/background flags through the process lifecycle observer. onCreate sets things up in a
 * fixed order: auth config, night mode, the activity callback, analytics, the support SDK, and
 * finally the process observer. The static getters read the counters and system services through
 * INSTANCE, so they work only once the application object exists. Memory trim events are logged
 * with a memory summary.
 */
package com.lantetix.rf.application

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.app.KeyguardManager
import android.os.Bundle
import android.os.PowerManager

import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.multidex.MultiDexApplication

import com.google.firebase.analytics.FirebaseAnalytics
import com.lantetix.core.services.providers.RFLog
import com.lantetix.rf.R
import com.lantetix.rf.pages.MainActivity
import com.lantetix.rf.services.providers.RFAuthProvider
import com.lantetix.rf.utils.RFConstant

import io.reactivex.exceptions.UndeliverableException
import io.reactivex.plugins.RxJavaPlugins

import zendesk.core.JwtIdentity
import zendesk.core.Zendesk
import zendesk.support.Support

class RFApplication: MultiDexApplication(), LifecycleObserver {
    companion object {
        const val TAG = "RFApplication"

        /**
         * Assigned in both init and onCreate; because it is lateinit, reading it before the
         * application object is constructed throws.
         */
        @SuppressLint("StaticFieldLeak")
        lateinit var INSTANCE: RFApplication

        @JvmStatic
        val activityCount: Int
            get() {
                // Number of activities that have been resumed and not yet paused, as kept by the
                // callback registered in initLifeCycleListener.
                return INSTANCE.activityFrontendCount
            }

        @JvmStatic
        val onMainActivity: Boolean
            get() {
                // True only if the last MainActivity event was a resume and at least one activity
                // is still counted as resumed.
                return INSTANCE.isMainActivity && (INSTANCE.activityFrontendCount > 0)
            }

        @JvmStatic
        val isDeviceLocked: Boolean
            get() {
                // A missing KeyguardManager counts as not locked and a missing PowerManager counts
                // as interactive, so the result is false unless a service reports otherwise.
                val keyguardManager = ContextCompat.getSystemService(INSTANCE, KeyguardManager::class.java)
                val isKeyguardLocked = keyguardManager?.isKeyguardLocked ?: false

                val powerManager = ContextCompat.getSystemService(INSTANCE, PowerManager::class.java)
                val isScreenOff = !(powerManager?.isInteractive ?: true)
                return isScreenOff || isKeyguardLocked
            }
    }

    private var lifeCycleListener:Application.ActivityLifecycleCallbacks? = null
    private var activityFrontendCount: Int = 0
    private var isMainActivity = false

    init {
        INSTANCE = this
        // Installed in init, so it is active before onCreate runs. Every error is logged first; an
        // UndeliverableException is then swallowed (its cause is read and discarded), while any
        // other throwable is rethrown.
        RxJavaPlugins.setErrorHandler{
            RFLog.e(TAG, "RxJavaPlugins", it)

            when (it) {
                is UndeliverableException -> it.cause
                else -> {
                    throw it
                }
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        INSTANCE = this
        RFAuthProvider.loadConfig(this)
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        initLifeCycleListener()
        initCrashlytics()
        initZenDesk()
        // Registered last, so the foreground/background flags start updating only after the setup
        // above has finished.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }
    override fun onTerminate() {
        closeLifeCycleCallback()
        super.onTerminate()
    }

    override fun onTrimMemory(level: Int) {
        // Determine which lifecycle or system event was raised.
        when (level) {

            // Only these seven levels are logged, each tagged with its constant's name; any other
            // level is not logged.
            TRIM_MEMORY_RUNNING_MODERATE -> RFLog.d("TRIM_MEMORY_RUNNING_MODERATE", memoryStatus())

            TRIM_MEMORY_RUNNING_LOW -> RFLog.d("TRIM_MEMORY_RUNNING_LOW", memoryStatus())

            TRIM_MEMORY_RUNNING_CRITICAL -> RFLog.d("TRIM_MEMORY_RUNNING_CRITICAL", memoryStatus())

            TRIM_MEMORY_UI_HIDDEN -> RFLog.d("TRIM_MEMORY_UI_HIDDEN", memoryStatus())

            TRIM_MEMORY_BACKGROUND -> RFLog.d("TRIM_MEMORY_BACKGROUND", memoryStatus())

            TRIM_MEMORY_MODERATE -> RFLog.d("TRIM_MEMORY_MODERATE", memoryStatus())

            TRIM_MEMORY_COMPLETE -> RFLog.d("TRIM_MEMORY_COMPLETE", memoryStatus())
        }
        // super is called for every level, whether or not it was logged.
        super.onTrimMemory(level)
    }

    private fun initCrashlytics() {
        FirebaseAnalytics.getInstance(this)
    }

    private fun initZenDesk() {
        Zendesk.init(
            this,
            resources.getString(R.string.zendesk_url),
            resources.getString(R.string.zendesk_app_id),
            resources.getString(R.string.zendesk_client_id)
        )

        // The anonymous JWT identity is set only when no identity exists, so an existing one is
        // kept.
        if (Zendesk.getIdentity() == null) {
            Zendesk.setIdentity(JwtIdentity("anonymous"))
        }

        // Runs after Zendesk.init and the identity check, and is given the configured Zendesk
        // singleton.
        Support.init(Zendesk)
    }

    private fun initLifeCycleListener() {
        lifeCycleListener = object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

            override fun onActivityStarted(activity: Activity) {}

            override fun onActivityDestroyed(activity: Activity) {
                if (activity is MainActivity) {
                    RFLog.d("Lifecycle", "Main Activity destroyed, close Barcode/Face ML")
                }
            }

            override fun onActivityResumed(activity: Activity) {
                // The count goes up on resume and down on pause, so it tracks activities that are
                // resumed but not yet paused; isMainActivity follows only MainActivity's own
                // resume and pause.
                activityFrontendCount++
                if (activity is MainActivity) {
                    isMainActivity = true
                }
            }

            override fun onActivityPaused(activity: Activity) {
                activityFrontendCount--
                if (activity is MainActivity) {
                    isMainActivity = false
                }
            }

            override fun onActivityStopped(activity: Activity) {}

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        }

        registerActivityLifecycleCallbacks(lifeCycleListener)
    }

    private fun closeLifeCycleCallback() {
        // Removes the same callback object that initLifeCycleListener registered.
        unregisterActivityLifecycleCallbacks(lifeCycleListener)
    }

    private fun memoryStatus(): String {
        val sb: StringBuilder = StringBuilder()

        val rt = Runtime.getRuntime()
        val maxMemory = rt.maxMemory();
        sb.append("App memory: ${rt.totalMemory()} / $maxMemory, ${rt.freeMemory()} left.")

        // App memory for 3P app is smaller, so this really won't tell you if you're experiencing memory failure.
        // Getting memory info from the platform is a good idea.
        val info = ActivityManager.MemoryInfo()
        // If the service is null, info keeps its default values and the device figures below are
        // computed from them.
        val am = ContextCompat.getSystemService(this, ActivityManager::class.java);
        am?.getMemoryInfo(info);

        // Bytes are converted to megabytes: an availMem of 2147483648 gives "2048.00 mb", and 2 GB
        // available out of 8 GB total gives a percentFree of "25.00".
        val freeMem = String.format("%.2f mb", info.availMem / 1024f / 1024f)
        val totMem = String.format("%.2f mb", info.totalMem / 1024f / 1024f)
        val percentFree = String.format("%.2f", info.availMem.toFloat() / info.totalMem.toFloat() * 100f)
        sb.append("\n\tDevice memory: $freeMem left, $totMem total ($percentFree%)")

        return sb.toString()
    }
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onAppInForeground() {
        RFLog.d(TAG, "***** App in Foreground *****")
        RFConstant.isAppInBackground = false
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onAppInBackground() {
        // This sets the flag on the core module's RFConstant, which is a different object from the
        // imported rf.utils RFConstant; onAppInForeground does not reset it.
        com.lantetix.core.utils.RFConstant.dismissProgressBar = true

        RFLog.d(TAG, "***** App in Background ******")
        RFConstant.isAppInBackground = true

    }
}
