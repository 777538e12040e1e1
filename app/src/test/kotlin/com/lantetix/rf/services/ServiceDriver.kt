package com.lantetix.rf.services

import android.app.Service
import android.content.Intent
import android.os.BatteryManager
import android.provider.Settings
import com.lantetix.rf.AppDriver
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import stubs.backend.BackendState

/** What the service tests need of the device and the app, beyond [AppDriver]. */
object ServiceDriver {

    /** The device as it would be: an id and a battery state the system keeps sticky. */
    fun prepareDevice() {
        val app = RuntimeEnvironment.getApplication()
        AppDriver.grantPermissions()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718")
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100)
            .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING))
    }

    /**
     * Runs the work enqueued for job services (needs [JobWorkShadow]) as the system does: the job's
     * service is created and handed each work item.
     */
    fun runJobs() {
        while (true) {
            val (job, work) = synchronized(JobWorkShadow.enqueued) { JobWorkShadow.enqueued.removeFirstOrNull() } ?: break
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(job.service.className) as Class<Service>
            val service = Robolectric.buildService(type).create().get()
            val handle = generateSequence(type as Class<*>) { it.superclass }
                .mapNotNull { c -> c.declaredMethods.firstOrNull { it.name == "onHandleWork" && it.parameterCount == 1 } }.first()
            handle.isAccessible = true
            handle.invoke(service, work.intent)
            service.onDestroy()
        }
    }

    /**
     * Ends the services this test started, as the system does when the app's process ends, so the
     * next test of the class starts from a new app (the app keeps its service in a static field).
     */
    fun stopServices() {
        AppDriver.services.values.forEach { runCatching { it.onDestroy() } }
        AppDriver.services.clear()
        synchronized(JobWorkShadow.enqueued) { JobWorkShadow.enqueued.clear() }
    }

    /** Waits (idling the main looper) until the stand-in server has received [count] posts to [route]. */
    fun awaitReceived(route: String, count: Int = 1, millis: Long = 15000): List<BackendState.Received> {
        val state = com.lantetix.rf.TestBackend.server.state
        val end = System.currentTimeMillis() + millis
        while (state.received(route).size < count && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(50)
        }
        return state.received(route)
    }

    /** The first value of [source], idling the main looper while it runs. */
    fun <T : Any> result(source: io.reactivex.Observable<T>, millis: Long = 30000): T {
        val out = java.util.concurrent.atomic.AtomicReference<Any>()
        val disposable = source.firstOrError().subscribe({ out.set(it) }, { out.set(it) })
        await(millis) { out.get() != null }
        disposable.dispose()
        val value = out.get() ?: throw AssertionError("no result within $millis ms")
        if (value is Throwable) throw value
        @Suppress("UNCHECKED_CAST")
        return value as T
    }

    /** The app's speech engine (TTSProvider's). */
    private fun speechEngine(): android.speech.tts.TextToSpeech? =
        com.lantetix.rf.services.providers.TTSProvider::class.java.getDeclaredField("tts").apply { isAccessible = true }
            .get(com.lantetix.rf.services.providers.TTSProvider.get()) as android.speech.tts.TextToSpeech?

    /** The device's speech engine has connected (the platform calls the app's init listener). */
    fun speechEngineReady() {
        val tts = speechEngine() ?: return
        org.robolectric.Shadows.shadowOf(tts).onInitListener.onInit(android.speech.tts.TextToSpeech.SUCCESS)
    }

    /** Texts the app has spoken through the device's speech engine. */
    fun spoken(): List<String> = speechEngine()?.let { org.robolectric.Shadows.shadowOf(it).spokenTextList } ?: listOf()

    /** The core's event listeners (the service's among them), told of an event as the core tells them. */
    fun coreEvents(): List<com.lantetix.core.LanteTixCallback.Events> {
        val core = com.lantetix.core.LanteTix.get()
        val field = core.javaClass.getDeclaredField("eventCallbacks").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        return ArrayList(field.get(core) as java.util.Vector<com.lantetix.core.LanteTixCallback.Events>)
    }

    /** The core's hook for live trip positions, as the current trip calls it on each qualified fix. */
    @Suppress("UNCHECKED_CAST")
    fun liveTripUpdater(): (String, Double, Double, Float, Float, Float, Int) -> Unit {
        val core = com.lantetix.core.LanteTix.get()
        return core.javaClass.getDeclaredField("realtimeLocationUpdater").apply { isAccessible = true }
            .get(core) as (String, Double, Double, Float, Float, Float, Int) -> Unit
    }

    /** The core's hook for the end of a live trip. */
    @Suppress("UNCHECKED_CAST")
    fun liveTripConcluder(): (String) -> Unit {
        val core = com.lantetix.core.LanteTix.get()
        return core.javaClass.getDeclaredField("realtimeLocationConcluder").apply { isAccessible = true }
            .get(core) as (String) -> Unit
    }

    /** The task the service's timer runs five minutes after the core reports a trip not moving. */
    fun notMovingTimerTask(service: Service): java.util.TimerTask {
        val type = (1..20).mapNotNull { runCatching { Class.forName("${RFServicePresenter::class.java.name}\$preProcessEvent\$$it") }.getOrNull() }
            .first { java.util.TimerTask::class.java.isAssignableFrom(it) }
        return type.declaredConstructors.first().apply { isAccessible = true }.newInstance(service) as java.util.TimerTask
    }

    /**
     * Waits until the running service listens to its interactor: it subscribes on an io thread,
     * and core events sent before then are not seen.
     */
    fun awaitListening() = await {
        val service = RFServicePresenter.get() ?: return@await false
        val interactor = RFServicePresenter::class.java.getDeclaredField("interactor").apply { isAccessible = true }.get(service)
        (com.lantetix.core.apis.abstracts.EmitableClass::class.java.getDeclaredField("subject").apply { isAccessible = true }
            .get(interactor) as io.reactivex.subjects.Subject<*>).hasObservers()
    }

    /** Waits (idling the main looper) until [check] holds; returns whether it did. */
    fun await(millis: Long = 15000, check: () -> Boolean): Boolean = AppDriver.waitFor(millis, check)
}

/** Sign-in and service start as LoadingInteractor.attemptSignIn and LoadingPresenter do, from the sign-in page. */
object SignedInService {

    const val PASSWORD = "Secret#2024"

    /** The page the user signed in from. */
    lateinit var screen: android.app.Activity

    /**
     * A new user signs in on the sign-in page, as [AppDriver.signIn] does, and the app goes on (its
     * services created and started) until its service runs; the main screen it then asks for is
     * not opened. Returns the user id.
     */
    fun signInOnThePage(phone: String = "4045550123"): String {
        ServiceDriver.prepareDevice()
        screen = AppDriver.launchToSignIn()
        val userId = AppDriver.makeAccount(phone, PASSWORD)
        screen.findViewById<android.widget.EditText>(com.lantetix.rf.R.id.frag_signin_userid_input).setText(phone)
        screen.findViewById<android.widget.EditText>(com.lantetix.rf.R.id.frag_signin_password_input).setText(PASSWORD)
        screen.findViewById<android.view.View>(com.lantetix.rf.R.id.frag_signin_sign_in_btn).performClick()
        ServiceDriver.await(30000) { AppDriver.runStartedServices(); RFServicePresenter.get() != null }
        ServiceDriver.awaitListening()
        return userId
    }

    /** A new account signed in as the app signs in a returning user, with the app's service started; returns the user id. */
    fun start(phone: String = "4045550123"): String {
        ServiceDriver.prepareDevice()
        screen = AppDriver.launchToSignIn()
        val userId = AppDriver.makeAccount(phone, PASSWORD)
        ServiceDriver.result(com.lantetix.rf.services.providers.RFAuthProvider.signIn(userId, PASSWORD))
        ServiceDriver.result(com.lantetix.rf.services.providers.RFUserProvider.signIn(screen, userId))
        ServiceDriver.result(io.reactivex.Observable.create<Boolean> { emitter ->
            com.lantetix.core.LanteTix.get().signInAccount(userId, object : com.lantetix.core.LanteTixCallback.Result<Boolean> {
                override fun onResult(result: Boolean) { emitter.onNext(result); emitter.onComplete() }
                override fun onFailure(error: Throwable) { emitter.tryOnError(error) }
            })
        })
        RFServicePresenter.start(screen)
        AppDriver.runStartedServices()
        ServiceDriver.awaitListening()
        return userId
    }
}
