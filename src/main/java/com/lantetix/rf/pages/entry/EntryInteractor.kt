/*
 * A ViewModel that runs the entry screen's start-up work and publishes its results through
 * LiveData. getRegionConfig returns a cold Observable, so the caller starts it by subscribing. It
 * reads the device location, initialises LanteTix localisation for that location, then switches
 * the region and the brand colours. initialiseAfterRegion and the private helpers subscribe on
 * their own. They sign in the stored account, fetch region assets, and check or download the face
 * model. Their subscriptions are collected in gcDisposable and cleared in onCleared.
 */
package com.lantetix.rf.pages.entry

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.lantetix.core.LanteTix
import com.lantetix.core.LanteTixCallback
import com.lantetix.core.entities.exceptions.NetworkWarningThrowable
import com.lantetix.core.entities.exceptions.NotEnoughPylonException
import com.lantetix.core.entities.geograph.RFLocation
import com.lantetix.core.utils.isIOException
import com.lantetix.rf.entities.OnboardingItem
import com.lantetix.rf.entities.RegionAssetsHttp
import com.lantetix.rf.entities.exceptions.LocationException
import com.lantetix.rf.services.holders.RFFileHolder
import com.lantetix.rf.services.holders.RFLocationHolder
import com.lantetix.rf.services.holders.RFNetworkHolder
import com.lantetix.rf.services.intent.RFJISPresenter
import com.lantetix.rf.services.providers.RFAuthProvider
import com.lantetix.rf.services.providers.RFHttpsProvider
import com.lantetix.rf.services.providers.RFPreferenceProvider
import com.lantetix.rf.services.providers.RFRegionProvider
import com.lantetix.rf.services.providers.RFUserProvider
import com.lantetix.rf.utils.RFConstant
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.HashMap
import java.util.concurrent.TimeUnit
import zendesk.core.JwtIdentity
import zendesk.core.Zendesk

class EntryInteractor(app: Application) : AndroidViewModel(app), EntryContract.Interactor {
    /**
     * Holds every subscription this class starts itself. clear() keeps the container usable,
     * unlike dispose().
     */
    private val gcDisposable: CompositeDisposable by lazy { CompositeDisposable() }
    /**
     * Progress pairs from model loading. A single 0L to 0L is posted when no download is needed.
     */
    override val modelPercentageLive = MutableLiveData<Pair<Long, Long>>()
    /**
     * Receives the AND of both sign-ins. It receives false when no user is stored or a sign-in
     * fails without an IO error. Nothing is posted when an IO error occurs.
     */
    override val signInStatusLive = MutableLiveData<Boolean>()
    override val onboardingLive = MutableLiveData<List<OnboardingItem>>()

    /**
     * getApplication returns the Application, so reading it here never holds an Activity.
     */
    private val context: Context
        get() = getApplication()

    /**
     * Ends asset downloads and model loading that are still running when the screen's ViewModel is
     * destroyed.
     */
    override fun onCleared() {
        gcDisposable.clear()
        super.onCleared()
    }

    override fun getRegionConfig(): Observable<Boolean> {
        // Any location error, including the 30-second timeout, is replaced by LocationException,
        // so callers can tell it apart from localisation failures. Those failures pass through
        // unchanged. Each location emission starts one localisation call.
        return RFLocationHolder.getLastLocationObservable(context)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .timeout(30, TimeUnit.SECONDS)
                .onErrorResumeNext { _: Throwable ->
                    Observable.error<RFLocation>(LocationException())
                }
                .flatMap { location ->
                    Observable.create<Boolean> { source ->
                        LanteTix.get().initialiseLocalisation(context,
                                location.latitude,
                                location.longitude, object : LanteTixCallback.Result<Boolean> {
                            override fun onResult(result: Boolean) {
                                // Runs for any result, true or false. The region switch and the
                                // colour update therefore happen before the result is emitted.
                                RFRegionProvider.changeRegion(context, RFConstant.REGION)
                                LanteTix.setColor(RFRegionProvider.getResPack(context).colorBrand.primary,
                                        RFRegionProvider.getResPack(context).colorBrand.secondary)
                                source.onNext(result)
                                source.onComplete()
                            }

                            override fun onFailure(error: Throwable) {
                                source.onError(error)
                            }
                        })

                    }

                }
    }

    override fun initialiseAfterRegion() {
        // Fire-and-forget: sign-in and asset retrieval run at the same time, and the empty error
        // handler swallows failures. If sign-in ends the merge with an IO error, the asset
        // downloads keep going. They were subscribed separately inside retrieveVisualAssets.
        signInAccount()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map {
                    // Posts from an IO thread, which is why postValue is used instead of setting
                    // value.
                    signInStatusLive.postValue(it)
                    return@map it
                }.mergeWith(
                        retrieveVisualAssets(RFConstant.REGION)
                                .subscribeOn(Schedulers.io())
                )
                .observeOn(Schedulers.io())
                .subscribe({}, {})
                .let { gcDisposable.add(it) }
    }

    private fun signInAccount(): Observable<Boolean> {
        return RFAuthProvider.isSignedIn(context)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map {
                    val userId = RFAuthProvider.currentUserId
                    // A bare Throwable is not an IO error, so a missing token or user id ends in
                    // onErrorReturn as false.
                    if (it.isEmpty().or(userId.isEmpty())) throw Throwable()
                    return@map userId
                }
                .flatMap { userId ->
                    RFJISPresenter.boundFCMToken(context, userId)
                    // The FCM token and the Zendesk identity are bound before either sign-in runs.
                    // They stay bound even if the sign-ins later fail.
                    Zendesk.INSTANCE.setIdentity(JwtIdentity(userId))
                    // The user-provider sign-in and the LanteTix sign-in run in parallel. The
                    // reduce ANDs their values, so the result is true only if both emit true, and
                    // an error from either fails the whole result.
                    val authNode = RFUserProvider.signIn(context, userId)
                            .subscribeOn(Schedulers.io())
                            .map { true }
                            .onErrorResumeNext { t: Throwable -> Observable.error(t) }
                            .mergeWith(
                                    Observable.create<Boolean> {
                                        LanteTix.get().signInAccount(userId, object : LanteTixCallback.Result<Boolean> {
                                            override fun onResult(result: Boolean) {
                                                it.onNext(result)
                                                it.onComplete()
                                            }

                                            override fun onFailure(error: Throwable) {
                                                // tryOnError drops a failure that arrives after the
                                                // emitter is already disposed or terminated. It does
                                                // not send it to the global RxJava error handler.
                                                it.tryOnError(error)
                                            }
                                        })
                                    }.subscribeOn(Schedulers.io())
                            )
                            .reduce { o: Boolean, t: Boolean ->
                                o.and(t)
                            }
                            .toObservable()
                            .onErrorResumeNext { t: Throwable -> Observable.error(t) }
                    return@flatMap authNode
                }
                .onErrorReturn { t ->
                    if (t.isIOException()) throw t
                    false
                }


    }

    private fun retrieveVisualAssets(region: String): Observable<Boolean> {
        // Fetches the region's asset manifest, then either reuses the stored files or downloads
        // splash, banners and transponder at the same time. Emits a single true once they are
        // ready and the onboarding items are posted.
        return RFHttpsProvider.get()
                .getAssetsCall(region)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap { response: RegionAssetsHttp.Response ->
                    return@flatMap Observable.create<Boolean> { observableInstance ->
                        val fileHolder = RFFileHolder(context)
                        val disposable = HashMap<Long, Long>()
                        val disposableObs =
                                if (RFPreferenceProvider.evaluateAssetsVersion(context, region, response.assetsVersion)
                                        && fileHolder.getBanners(region).isNotEmpty()
                                        && fileHolder.getSplashScreens(region).isNotEmpty()
                                        && fileHolder.getTransponder(region) != null
                                ) {
                                    // A single dummy pair that completes at once. The completion
                                    // branch below still loads onboarding and emits true.
                                    Observable.just(0L to 0L)
                                } else {
                                    // Needs at least two banner URLs. An IndexOutOfBoundsException
                                    // thrown here is caught by Observable.create and delivered as
                                    // onError.
                                    val bannerUrls = response.assetsUrls.getBannerUrls(context)
                                    fileHolder.downloadSplash(region, response.assetsUrls.getSplashUrls(context))
                                            .subscribeOn(Schedulers.io())
                                            .mergeWith(
                                                    fileHolder.downloadBanners(
                                                            region,
                                                            bannerUrls[0],
                                                            bannerUrls[1]
                                                    ).subscribeOn(Schedulers.io())
                                            ).mergeWith(
                                                    fileHolder.downloadTransponder(region, response.assetsUrls.transponderImageUrl)
                                                            .subscribeOn(Schedulers.io())
                                            )
                                }
                        // The download subscription goes to gcDisposable, not to the emitter.
                        // Disposing the returned Observable does not stop the downloads; only
                        // onCleared does.
                        disposableObs.subscribeOn(Schedulers.io())
                                .observeOn(Schedulers.io())
                                .subscribe(
                                        { pair ->
                                            disposable[pair.first] = pair.second
                                        },
                                        {
                                            observableInstance.onError(it)
                                        },
                                        {
                                            // Onboarding items are loaded only after every
                                            // download has completed, so they can read the stored
                                            // files.
                                            onboardingLive.postValue(OnboardingItem.load(context))
                                            observableInstance.onNext(true)
                                            observableInstance.onComplete()
                                        }
                                ).let {
                                    gcDisposable.add(it)
                                }
                    }
                }
    }

    private fun verifyMLModel(ignoreWifi : Boolean): Observable<Boolean> {
        // Tries to load the face model. On success, lite mode is turned off. On failure, the error
        // decides the outcome. NotEnoughPylonException is passed on. If lite mode is enabled in
        // the app config, lite mode is accepted without downloading. Without Wi-Fi, and unless
        // ignoreWifi is set, NetworkWarningThrowable("wifi") is emitted. Otherwise the model is
        // downloaded with progress reports.
        return Observable.create { observableInstance ->
            val fileHolder = RFFileHolder(context)
            val disposable = fileHolder.getFacenetModelObservable()
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .map {
                        RFConstant.attributes.isLiteVersion = false
                        return@map 0L to 0L
                    }
                    .onErrorResumeNext { err: Throwable ->
                        val networkHolder = RFNetworkHolder(context)
                        // Set before branching, so every failure path except the download leaves
                        // lite mode on.
                        RFConstant.attributes.isLiteVersion = true
                        if (err is NotEnoughPylonException)
                            return@onErrorResumeNext Observable.error<Pair<Long, Long>>(err)
                        else {
                            if (RFConstant.APP_CONFIG.liteVersionEnabled)
                                return@onErrorResumeNext Observable.just(0L to 0L)
                            else {
                                if (!networkHolder.isWifiConnected && !ignoreWifi) {
                                    return@onErrorResumeNext Observable.error<Pair<Long, Long>>(
                                            NetworkWarningThrowable("wifi"))
                                } else {
                                    RFConstant.attributes.isLiteVersion = false
                                    return@onErrorResumeNext fileHolder.downloadFacenet().map { percentage ->
                                        return@map if (percentage.second <= 0L) 0L to 0L else percentage
                                    }
                                }
                            }
                        }
                    }.subscribe({
                        modelPercentageLive.postValue(it)
                    }, {
                        observableInstance.onError(it)
                    }, {
                        // On completion, the last applied pair is re-posted with both values set
                        // to its first value. For example, 40L to 100L becomes 40L to 40L. If no
                        // value was ever applied, nothing is re-posted.
                        modelPercentageLive.value?.run {
                            val percentage = first
                            modelPercentageLive.postValue(percentage to percentage)
                        }
                        observableInstance.onNext(true)
                        observableInstance.onComplete()
                    })
            // Tied to gcDisposable rather than the emitter, so only onCleared cancels the model
            // load or download.
            gcDisposable.add(disposable)
        }
    }
}
