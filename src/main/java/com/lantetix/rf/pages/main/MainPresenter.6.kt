package com.lantetix.rf.pages.main

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import com.lantetix.core.entities.exceptions.DataDoNotExistException
import com.lantetix.core.entities.user.RFUser
import com.lantetix.rf.pages.profile.ProfileFragment
import com.lantetix.rf.services.holders.RFRouterHolder
import com.lantetix.rf.services.providers.RFHttpsProvider
import com.lantetix.rf.services.providers.RFUserProvider
import com.lantetix.rf.utils.RFConstant
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream
import java.util.UUID

class MainPresenter(application: Application) : AndroidViewModel(application), MainContract.Presenter {
    private val USER_CACHE_EXTENSION: String

    fun saveToCache(context: Context) {
        Observable.just(context.applicationContext)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map { appContext ->
                    val directory = appContext.userCacheDir()
                    // The file name comes from a name-based UUID of the user id with dashes turned
                    // into underscores, so the same user always maps to the same cache file and
                    // the raw id is never part of the path.
                    val filename = RFUserProvider.currentUser().userId
                            .toByteArray(Charsets.UTF_8).let { UUID.nameUUIDFromBytes(it).toString() }
                            .replace('-', '_')
                            .plus(USER_CACHE_EXTENSION)
                    val file = File(directory, filename)
                    // Any earlier cache for this user is replaced, never appended to.
                    if (file.exists()) {
                        file.delete()
                    }
                    file.createNewFile()
                    val cachedData = cacheGson().toJson(this)
                    val outputStream = FileOutputStream(file, false)
                    // The stream is closed whether or not the write succeeds, and a failure is
                    // rethrown so it reaches onError.
                    try {
                        outputStream.write(cachedData.toByteArray(Charsets.UTF_8))
                        outputStream.close()
                    } catch (e: Throwable) {
                        outputStream.close()
                        throw e
                    }
                    return@map true
                }.subscribe(object : Observer<Boolean> {
                    override fun onSubscribe(d: Disposable) {}
                    override fun onNext(t: Boolean) {}
                    override fun onError(e: Throwable) {}
                    override fun onComplete() {}
                })
    }

    override fun downloadProfileObservable(context: Context): Observable<RFUser> {
        val downloadProfileObservable = RFHttpsProvider.get().getUserProfileCall(RFUserProvider.currentUser().userId)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map { response ->
                    when (response.isNotValid() ?: true) {
                        // Throwing skips all the field updates below, and a null from isNotValid
                        // counts as not valid. onErrorReturnItem turns the failure into a normal
                        // emission.
                        true -> throw Throwable("User Not Verified")
                        else -> {}
                    }

                    RFUserProvider.currentUser().name = response.name
                    RFUserProvider.currentUser().email = response.email
                    RFUserProvider.currentUser().phone = response.phone
                    RFUserProvider.currentUser().createdDate = response.createDate
                    // Popups whose message and messageId are both blank are dropped.
                    RFUserProvider.currentUser().deliverPopups.addAll(
                            response.deliverPopups?.filter { !(it.message.isNullOrBlank() && it.messageId.isNullOrBlank()) }
                                    ?: listOf()
                    )
                    // utEP is only replaced when its trimmed length is over 4. For example, " abc
                    // " trims to 3 and keeps the previous value.
                    if ((response.utEP?.trim()?.length ?: 0) > 4) {
                        RFUserProvider.currentUser().utEP = response.utEP
                    }

                    // The picture is cleared unless hasPhoto is true and base64 data is present.
                    RFUserProvider.currentUser().profilePicture = if (
                            response.hasPhoto == true && response.profilePictureBase64 != null
                    ) base64ToBitmap(response.profilePictureBase64!!) else null

                    return@map this
                }
                .onErrorReturnItem(this)

        val downloadSignatureObservable = RFHttpsProvider.get().getSignatureCall(RFUserProvider.currentUser().userId)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map { response ->
                    RFUserProvider.currentUser().signature = response.signature
                    return@map this
                }
                .onErrorReturnItem(this)

        val downloadVehicleObservable = if (RFConstant.REGION == "ut")
            Observable.just(this as RFUser).subscribeOn(Schedulers.io())
        else
            downloadVehicles().subscribeOn(Schedulers.io())

        // reduce collapses the profile emissions into one. An empty source completes without
        // emitting anything.
        return downloadProfileObservable.reduce { _, _ ->
            return@reduce this
        }.toObservable()
                .observeOn(Schedulers.io())
                .flatMap {
                    // A missing signature is only an error when the config requires a profile
                    // picture.
                    when (RFUserProvider.currentUser().signature == null && RFConstant.APP_CONFIG.profilePictureRequired) {
                        true -> Observable.error(DataDoNotExistException("no signature or profile picture"))
                        else -> Observable.just(this)
                    }
                }.map<RFUser> {
                    RFUserProvider.currentUser()
                }

    }

    override fun downloadVehicleObservable(context: Context): Observable<RFUser> {
        return downloadVehicles()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap {
                    // This is the same signature rule as in downloadProfileObservable.
                    when (RFUserProvider.currentUser().signature == null && RFConstant.APP_CONFIG.profilePictureRequired) {
                        true -> Observable.error(DataDoNotExistException("no signature or profile picture"))
                        else -> Observable.just(this)
                    }
                }.map<RFUser> {
                    RFUserProvider.currentUser()
                }
    }

    override fun onFirstLaunch() {
        if (RFConstant.showProfileOnFirstLaunch) {
            activity?.router?.push(
                    ProfileFragment()
                            .setUser(RFUserProvider.currentUser())
                            .setEditable(true),
                    RFRouterHolder.Animation.RIGHT_SLIDE
            )
        }
    }

}
