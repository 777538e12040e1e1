package com.lantetix.core

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.app.Activity
import android.content.Intent
import android.location.Location
import android.os.BatteryManager
import android.os.Environment
import com.amazonaws.mobile.client.AWSMobileClient
import com.amazonaws.mobile.client.Callback
import com.amazonaws.mobile.client.results.SignInResult
import org.robolectric.shadows.ShadowStatFs
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.lantetix.core.entities.user.RFUser
import com.lantetix.core.tipsheet.TipSheetActivity
import com.lantetix.core.services.providers.RFTripProvider
import com.lantetix.core.utils.EventTypes
import com.lantetix.core.utils.RFConstant
import io.reactivex.Scheduler
import io.reactivex.disposables.Disposable
import io.reactivex.plugins.RxJavaPlugins
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import java.util.concurrent.TimeUnit
import com.lantetix.core.camera.CameraActivity
import com.lantetix.core.entities.internal.CaptureResult
import com.lantetix.core.entities.internal.VerifyResult
import com.lantetix.core.entities.user.BioIdentityModel
import com.lantetix.core.entities.user.VehicleInfo
import com.lantetix.rf.AppDriver
import com.lantetix.rf.TestBackend
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.atomic.AtomicReference
import kotlin.random.Random

/** What the trip tests need: a signed-in user on the app's screen, camera results, waiting on LanteTix callbacks. */
object TripDriver {
    lateinit var userId: String

    /** The app started as a new user, an account made, and signed in to LanteTix as the app's sign-in does. */
    fun signedIn(): AppCompatActivity {
        AppDriver.grantPermissions()
        val app = RuntimeEnvironment.getApplication()
        // The device: a battery that reports its state, its id, free space on the data volume
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
            .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_TEMPERATURE, 310)
            .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING))
        android.provider.Settings.Secure.putString(app.contentResolver, android.provider.Settings.Secure.ANDROID_ID, "5e1f3a2b9c7d4e60")
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 4_000_000, 2_000_000, 2_000_000)
        val screen = AppDriver.launchToSignIn() as AppCompatActivity
        userId = AppDriver.makeAccount("404555" + Random.nextInt(1000, 9999), "Secret#2024")
        // Signed in to the sign-in service, then to LanteTix, as the app's sign-in does
        val failure = arrayOfNulls<Exception>(1)
        AWSMobileClient.getInstance().signIn(userId, "Secret#2024", null, object : Callback<SignInResult> {
            override fun onResult(result: SignInResult?) {}
            override fun onError(e: Exception?) { failure[0] = e }
        })
        failure[0]?.let { throw it }
        await<Boolean> { LanteTix.get().signInAccount(userId, it) }
        return screen
    }

    /**
     * The current trip with a reward the server granted on it and an exit audit of its riders
     * asked for, as the app has it after a restart: signed in again, the trip recovered.
     */
    fun grantRewardAndRestart() {
        val trip = com.lantetix.core.services.providers.RFTripProvider.currentTrip()!!
        val stored = TestBackend.server.state.trips[trip.tripId]!!
        stored.getAsJsonObject("rider_list").entrySet().forEach { it.value.asJsonObject.addProperty("audit_req", 2) }
        stored.getAsJsonArray("records").add(com.google.gson.JsonParser.parseString(
            """{"reward_id":"reward_i85_hov","name":"I-85 Express","offer_id":"offer_i85_hov2","claim_time":"2026-01-01T08:00Z",
               "succeed_msg":"granted","cluster_id":"reward_i85_hov","spot_id":"reward_i85_hov","claim_method":0,"granted":true}"""))
        com.lantetix.core.services.providers.RFTripProvider.clear()
        com.lantetix.core.services.providers.RFTripProvider.STATUS = com.lantetix.core.utils.EventTypes.TRIP_TERMINATED
        await<Boolean> { LanteTix.get().signInAccount(userId, it) }
        check(waitUntil { LanteTix.get().getIncentiveGranted().isNotEmpty() }) { "reward not recovered" }
    }

    /** A trip started through startTripNow with the camera check's capture of [faces] riders; the trip it made. */
    fun startTrip(screen: AppCompatActivity, location: Location = AppDriver.location(), faces: Int = 2): RFTripProvider {
        await<String> { LanteTix.get().startTripNow(screen, vehicle(), location, it, capture(faces)) }
        return RFTripProvider.currentTrip()!!
    }

    /** The end of a test: no trip, every back-end route answering, and the process state fresh. */
    fun forgetTrip() {
        RFTripProvider.clear()
        RFTripProvider.STATUS = EventTypes.TRIP_TERMINATED
        TestBackend.server.state.failing.clear()
        freshProcessState()
    }

    /** The app's state kept in memory between trips, as a new app process starts it. */
    fun freshProcessState() {
        RFConstant.lastClaimedIncentiveId = ""
        RFConstant.lastClaimIncentiveTime = 0L
        RFConstant.offerOccupancy = 2
        RFConstant.exitAuditRetryCount = 1
        RFConstant.cancelTrip = false
        com.lantetix.core.services.providers.RFIncentiveProvider.clear()
    }

    fun vehicle() = VehicleInfo().apply { id = "V1"; plateCombined = "GA-TRIP8"; transponderId = "TP-8"; nickName = "Blue car" }

    /** Calls [call] with a callback and idles the main looper until it answers; a failure is thrown. */
    fun <T> await(seconds: Long = 30, call: (LanteTixCallback.Result<T>) -> Unit): T {
        val result = AtomicReference<Any?>(NONE)
        call(object : LanteTixCallback.Result<T> {
            override fun onResult(result1: T) { result.set(result1) }
            override fun onFailure(error: Throwable) { result.set(Failure(error)) }
        })
        waitUntil(seconds) { result.get() !== NONE }
        (result.get() as? Failure)?.let { throw AssertionError("LanteTix call failed", it.error) }
        @Suppress("UNCHECKED_CAST")
        return result.get() as T
    }

    /** Idles the main looper until [done] or the time is up; returns [done]'s last answer. */
    fun waitUntil(seconds: Long = 30, done: () -> Boolean): Boolean = AppDriver.waitFor(seconds * 1000, done)

    /** The camera screen the app opened, answered as the camera does with the result [answer] gives for the riders it was asked to find. */
    fun answerCamera(answer: (candidates: List<String>) -> Any) {
        waitUntil(20) { CameraActivity.sConfig != null }
        started(CameraActivity::class.java.name)
        val config = CameraActivity.sConfig!!
        CameraActivity.sConfig = null
        config.resultListener!!.onResult(answer(config.candidates.map { (it as RFUser).userId }))
    }

    /** The last activity of this class the app started, passing over the others it started since. */
    private fun started(className: String): Intent {
        var found: Intent? = null
        while (true) {
            val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: break
            if (next.component?.className == className) found = next
        }
        return checkNotNull(found) { "$className not opened" }
    }

    /** The tip sheet the app opened, closed with its Done button as a person does. */
    fun closeTipSheet() {
        waitUntil(20) { TipSheetActivity.sRequest != null }
        val started = started(TipSheetActivity::class.java.name)
        val sheet = Robolectric.buildActivity(TipSheetActivity::class.java, started).setup().get()
        sheet.findViewById<View>(R.id.act_tipsheet_done).performClick()
    }

    /** The texts of the dialog showing now, or none. */
    fun dialogTexts(): List<String> = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let { texts(it) } ?: listOf()

    /** Taps the view of the showing dialog whose text is the language table's text for [key]. */
    fun tapDialog(key: String) {
        val text = RFConstant.LANG.getText(key)
        waitUntil(20) { text in dialogTexts() }
        val root = ShadowDialog.getLatestDialog()!!.window!!.decorView
        find(root) { it is TextView && it.text?.toString() == text }!!.performClick()
        ShadowLooper.idleMainLooper()
    }

    fun find(view: View, test: (View) -> Boolean): View? = when {
        test(view) -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), test) }
        else -> null
    }

    fun texts(view: View): List<String> = when (view) {
        is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> listOf()
    }

    /** WorkManager as the app uses it, with its work run on demand by the test driver. */
    fun testWorkManager() {
        WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication(),
            Configuration.Builder().setExecutor(SynchronousExecutor()).build())
    }

    /** Runs the app's connection worker now, as the system does once online and its delay is over; waits until it ends. */
    fun runConnectionWorker(): WorkInfo {
        val app = RuntimeEnvironment.getApplication()
        val manager = WorkManager.getInstance(app)
        waitUntil(20) { manager.getWorkInfosForUniqueWork("RFConnectionOneTimeWorker").get().isNotEmpty() }
        val work = manager.getWorkInfosForUniqueWork("RFConnectionOneTimeWorker").get().last()
        val driver = WorkManagerTestInitHelper.getTestDriver(app)!!
        driver.setAllConstraintsMet(work.id)
        driver.setInitialDelayMet(work.id)
        waitUntil(30) { manager.getWorkInfoById(work.id).get()!!.state.isFinished }
        return manager.getWorkInfoById(work.id).get()!!
    }

    /** io-scheduler time runs [factor] times faster: the app's timers (the 5-minute self-update) come early. */
    fun fastIoTimers(factor: Long) {
        RxJavaPlugins.setIoSchedulerHandler { real -> FastScheduler(real, factor) }
    }

    class FastScheduler(private val real: Scheduler, private val factor: Long) : Scheduler() {
        override fun createWorker(): Worker {
            val worker = real.createWorker()
            return object : Worker() {
                override fun schedule(run: Runnable, delay: Long, unit: TimeUnit): Disposable =
                    worker.schedule(run, unit.toNanos(delay) / factor, TimeUnit.NANOSECONDS)
                override fun dispose() = worker.dispose()
                override fun isDisposed() = worker.isDisposed
            }
        }
    }

    /** A progress callback answering [result] with its last report appended. */
    fun <T> withProgress(result: LanteTixCallback.Result<T>, reports: MutableList<Pair<Long, Long>>) = object : LanteTixCallback.Process<T> {
        override fun onProcess(process: Long, total: Long) { reports += process to total }
        override fun onResult(result1: T) = result.onResult(result1)
        override fun onFailure(error: Throwable) = result.onFailure(error)
    }

    fun frame(): Bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GRAY) }

    fun signature(seed: Int) = Random(seed).let { r -> FloatArray(512) { r.nextFloat() - 0.5f } }

    /** Samples of one real, well-lit face as the camera gives them. */
    fun face(trackingId: Int, samples: Int = 5): List<BioIdentityModel> = List(samples) {
        BioIdentityModel(trackingId, Rect(20 + trackingId * 100, 40, 100 + trackingId * 100, 120), 0.12f).apply {
            realness = 0.95f; centerLuminosity = 0.6f; laplacian = 120
            faceCrop = Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888)
            profilePicture = faceCrop
            signature = signature(trackingId)
        }
    }

    /** A capture of [faces] people, the left one first. */
    fun capture(faces: Int): CaptureResult {
        val bioIds = (0 until faces).associateWith { face(it) }
        return CaptureResult(listOf(frame()), emptyMap(), bioIds, bioIds.mapValues { signature(it.key) }, 0,
            true, false, null, 0f)
    }

    /** An exit check that recognised these riders, with [unknown] faces it could not match. */
    fun verify(riders: List<String>, unknown: Int = 0, mirrored: Boolean = false) = VerifyResult(
        listOf(), riders.withIndex().associate { it.value to face(it.index) }, riders.associateWith { 0.9f },
        List(unknown) { face(10 + it) }, listOf(frame()), riders.size + unknown, mirrored,
        Pair(frame(), frame()), 0f)

    private val NONE = Any()
    private class Failure(val error: Throwable)
}
