/*
 * Keeps one shared user object and fills it from a local cache and HTTPS calls on the io
 * scheduler. signIn puts the user id on INSTANCE and then runs signInUser. That call either
 * accepts a complete cached profile or downloads the profile and signature, and it downloads the
 * schedule alongside. The profile, signature and vehicle downloads shown here write into the
 * instance's fields and emit the same object, so callers read results from the instance rather
 * than from emitted values. The preferred vehicle is kept as an id in preferences and matched
 * against the current vehicle list on each read.
 */
package com.lantetix.rf.services.providers

import android.content.Context
import android.util.Log
import com.lantetix.core.entities.DeliverPopup
import com.lantetix.core.entities.user.ProfileHttp
import com.lantetix.core.entities.user.RFUser
import com.lantetix.core.entities.user.VehicleInfo
import com.lantetix.core.services.providers.RFLog
import com.lantetix.rf.application.RFApplication
import com.lantetix.rf.utils.RFConstant
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.util.Date

class RFUserProvider : RFUser("") {
    companion object {
        private const val TAG = "RFUserProvider"

        @JvmField
        var INSTANCE = RFUserProvider()

        @JvmStatic
        @Synchronized
        fun currentUser() = INSTANCE

        @JvmStatic
        @Synchronized
        fun signIn(
            context: Context?,
            userId: String
        ): Observable<RFUserProvider> {
            // Set when signIn is called rather than on subscribe, so the id changes even if the
            // returned stream is never subscribed.
            INSTANCE.userId = userId
            // Items from signInUser are ignored. The subscriber gets INSTANCE exactly once, on
            // completion. tryOnError avoids raising an undeliverable error once the downstream has
            // been disposed.
            return Observable.create { emitter ->
                INSTANCE.signInUser(context).observeOn(Schedulers.io())
                    .subscribe(object : Observer<RFUser> {
                        private var d: Disposable? = null
                        override fun onSubscribe(d: Disposable) {
                            this.d = d
                            // Links disposal, so disposing the returned stream cancels the inner
                            // sign-in chain.
                            emitter.setDisposable(d)
                        }

                        override fun onNext(t: RFUser) {
                        }

                        override fun onError(e: Throwable) {
                            emitter.tryOnError(e)
                        }

                        override fun onComplete() {
                            emitter.onNext(INSTANCE)
                            emitter.onComplete()
                        }
                    })
            }
        }

        @JvmStatic
        @Synchronized
        fun checkIn(userId: String, idToken: String, refreshToken: String, tokenExpire: Date?) {
            INSTANCE.userId = userId
        }
    }

    @Transient
    val deliverPopups: MutableSet<DeliverPopup> = HashSet()

    var preferredVehicle: VehicleInfo?
        set(vehicle) {
            RFPreferenceProvider.savePreferredVehicle(RFApplication.INSTANCE, userId, vehicle)
        }
        get() {
            // For example, if the stored id is "v2" but vehicles holds only "v1", the getter
            // returns null and clears the stored id.
            val preferredVehicleId = RFPreferenceProvider.loadPreferredVehicle(RFApplication.INSTANCE, userId)
            val preferredVehicle = vehicles.firstOrNull { it.id == preferredVehicleId }
            // Forget a stored preference that no longer matches any vehicle
            if (preferredVehicleId != null && null == preferredVehicle) {
                RFPreferenceProvider.savePreferredVehicle(RFApplication.INSTANCE, userId, null)
            }
            return preferredVehicle
        }
    /** Call form of preferredVehicle. */
    @JvmName("preferredVehicleOf")
    fun getPreferredVehicle() = preferredVehicle

    /**
     * Emits at most one item, the same instance, and only after the profile and schedule streams
     * both finish. If either stream fails, the result fails.
     */
    fun signInUser(context: Context? = null): Observable<RFUser> {
        val loadCacheObservable = context?.let { loadFromCacheObservable(it.applicationContext) }
            ?: Observable.just(false)
        val profileObservable = loadCacheObservable.subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .flatMap {
                // For example, a cache hit with a non-blank name, no picture,
                // profilePictureRequired false and a signature present skips the download. If any
                // one of these checks fails, the profile and signature are downloaded instead.
                if (true == it && !name.isNullOrBlank() && (profilePicture != null || !RFConstant.APP_CONFIG.profilePictureRequired) && signature != null) {
                    Observable.just(this)
                } else {
                    downloadProfileObservable(context)
                }
            }
        val scheduleObservable = downloadSchedule().subscribeOn(Schedulers.io())
        // Built but not merged into the result below
        val vehicleObservable = if (RFConstant.REGION == "ut") {
            Observable.just(this).subscribeOn(Schedulers.io())
        } else {
            downloadVehicles().subscribeOn(Schedulers.io())
        }
        return profileObservable.mergeWith(scheduleObservable)
            .reduce { _: RFUser, _: RFUser -> this }
            .toObservable()
    }

    fun signInUserVehicle(context: Context? = null): Observable<RFUser> {
        val loadCacheObservable = context?.let { loadFromCacheObservable(it.applicationContext) }
            ?: Observable.just(false)
        // Built but not merged into the result below
        val profileObservable = loadCacheObservable.subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .flatMap {
                // Unlike signInUser, a missing signature is also excused when
                // profilePictureRequired is false.
                if (true == it && !name.isNullOrBlank() && (profilePicture != null || !RFConstant.APP_CONFIG.profilePictureRequired) && (signature != null || !RFConstant.APP_CONFIG.profilePictureRequired)) {
                    Observable.just(this)
                } else {
                    downloadProfileObservable(context)
                }
            }
        val scheduleObservable = downloadSchedule().subscribeOn(Schedulers.io())
        val vehicleObservable = if (RFConstant.REGION == "ut") {
            Observable.just(this).subscribeOn(Schedulers.io())
        } else {
            downloadVehicles().subscribeOn(Schedulers.io())
        }
        // The result depends on the schedule and vehicle streams. For REGION "ut" no vehicle call
        // is made.
        return scheduleObservable.mergeWith(vehicleObservable)
            .reduce { _: RFUser, _: RFUser -> this }
            .toObservable()
    }

    override fun downloadProfileObservable(context: Context?): Observable<RFUser> {
        val profileCall = RFHttpsProvider.get().getUserProfileCall(userId)
        // Compared by identity below, so only this failure stops sign-in. Other errors keep the
        // current fields.
        val notVerified = Throwable("User Not Verified")
        val profileObservable = profileCall.subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .map { r: ProfileHttp.Response.Download ->
                if (r.isNotValid != false) throw notVerified
                name = r.name
                email = r.email
                phone = r.phone
                createdDate = r.createDate
                // Drops popups whose message and messageId are both blank.
                deliverPopups += r.deliverPopups?.filter { deliverPopup -> !deliverPopup.message.isNullOrBlank() || !deliverPopup.messageId.isNullOrBlank() }
                    .orEmpty()
                context?.let {
                    // Only the last device in the list is saved.
                    r.deviceList?.lastOrNull()?.deviceId?.let { deviceId ->
                        RFPreferenceProvider.saveDeviceId(
                            it, deviceId
                        )
                    }
                }
                // For example, "  ab  " trims to a length of 2, so the stored utEP is kept. Only
                // more than four non-space characters replace it.
                if (r.utEP?.trim().orEmpty().length > 4) utEP = r.utEP
                // Cleared unless the response both reports a photo and carries its data.
                profilePicture = if (r.hasPhoto == true && null != r.profilePictureBase64) base64ToBitmap(r.profilePictureBase64!!) else null
                this
            }.onErrorResumeNext(Function { e: Throwable ->
                if (e === notVerified) Observable.error<RFUserProvider>(e) else Observable.just(this)
            })
        val signatureObservable = RFHttpsProvider.get().getSignatureCall(userId)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .map { r: ProfileHttp.Response.DownloadSignature ->
                signature = r.signature
                this
            }.onErrorReturnItem(this)
        // reduce waits for both the profile and signature calls, so the cache is written only
        // after both have updated the fields. Nothing is cached without a context.
        return profileObservable
            .mergeWith(signatureObservable)
            .reduce { _: RFUserProvider, _: RFUserProvider -> this }.toObservable()
            .observeOn(Schedulers.io())
            .flatMap {
                Log.d(
                    TAG,
                    "offline_login return profile ob profilePictureRequired: ${RFConstant.APP_CONFIG.profilePictureRequired}"
                )
                Observable.just(this)
            }
            .map {
                context?.let { saveToCache(context) }
                it
            }
    }

    /**
     * Runs the download without returning it. Errors are only logged and no caller can cancel it.
     */
    private fun downloadProfile(context: Context?) {
        downloadProfileObservable(context).subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe(object : Observer<RFUser> {
                private var d: Disposable? = null
                override fun onSubscribe(d: Disposable) {
                    this.d = d
                }

                override fun onNext(t: RFUser) {
                }

                override fun onError(e: Throwable) {
                    RFLog.e(TAG, "downloadProfile", e)
                }

                override fun onComplete() {
                }
            })
    }

    private fun downloadVehicles(): Observable<out RFUser> {
        val vehicleCall = RFHttpsProvider.get().getUserVehicleCall(userId)
        return vehicleCall.subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .map { r: ProfileHttp.Response.DownloadVehicles ->
                vehicles = r.vehicles ?: ArrayList()
                this
            }.onErrorReturn {
                RFLog.e(TAG, "::downloadVehicles", it)
                vehicles = ArrayList()
                this
            }
    }
}
