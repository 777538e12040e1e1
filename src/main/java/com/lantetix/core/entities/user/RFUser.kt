package com.lantetix.core.entities.user

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.lantetix.core.entities.exceptions.DataDoNotExistException
import com.lantetix.core.entities.schedules.RFSchedule
import com.lantetix.core.services.providers.GsonProvider
import com.lantetix.core.services.providers.RFHttpsProvider
import com.lantetix.core.services.providers.RFLog
import com.lantetix.core.utils.RFConstant
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import kotlin.jvm.Transient

/**
 * Lantetix user entity.
 */
open class RFUser protected constructor(
    @SerializedName("user_id")
    @Expose(serialize = true, deserialize = true)
    var userId:String
) : BioIdentity(userId) {

    companion object {
        /**
         * TAG for logs
         */
        private const val TAG = "RFUser"

        /**
         * Folder, inside the app cache, holding the user files.
         */
        private const val USER_CACHE_DIR = "rf_users"

        /**
         * Extension of the user cache files.
         */
        private const val USER_CACHE_EXTENSION = ".rfu"

        /**
         * Cache of users, across all the app.
         */
        private val usersCache:HashMap<String, RFUser> by lazy { HashMap<String, RFUser>() }

        /**
         * Creates brand new user from bio identity.
         *
         * @param context of the application
         * @param bioId identity obtain from biometrics.
         *
         * @return the new user instance.
         */
        fun createAnonymous(context:Context?, bioId: BioIdentityModel): RFUser {
            // The "_" between uid and trackingId is what marks the user as anonymous for
            // loadProfileAsync.
            val user = RFUser(bioId.uid + "_" + bioId.trackingId ).also {
                it.profilePicture = bioId.profilePicture
                it.signature = bioId.signature
                it.name = "User ${bioId.trackingId}"
                // UTC timestamp with a literal Z, for example 2020-01-31T09:05:00Z. Locale.ENGLISH
                // keeps the digits ASCII.
                val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH)
                simpleDateFormat.timeZone = TimeZone.getTimeZone("UTC")
                it.createdDate = simpleDateFormat.format(Date())

                // Without a context the user lives only in memory and is not written to disk.
                context?.let { ctx ->
                    it.saveToCache(ctx)
                }

                usersCache[it.userId] = it
            }

            return user
        }

        /**
         * Gets the cached user or, if missing, creates it and loads its profile.
         *
         * @param context of the app.
         * @param userId of user to retrieve.
         *
         * @return the user instance.
         */
        fun get(context:Context?, userId:String) = usersCache[userId] ?: let {
            // This returns at once with the fields still unset. Data arrives later on an io
            // thread, so callers should read it through getOnUpdate.
            val user = RFUser(userId).loadProfileAsync(context)
            // The user is cached before loading finishes, so repeated get calls share one instance
            // rather than starting new loads.
            usersCache[userId] = user

            user
        }

        /**
         * Use this to indicate an invalid user.
         */
        val INVALID = RFUser("invalid_user")

        /**
         * Clear all the cache.
         */
        fun clearCache() {
            // Each cached user's update stream is completed. Instances held elsewhere stop
            // notifying.
            usersCache.forEach {
                it.value.onDestroy()
            }
            usersCache.clear()
        }
    }

    //region Entities Classes
    open class SignInModel {
        /**
         * User identification.
         */
        var userId:String = ""

        /**
         * Password.
         */
        var password:String? = null
    }

    class SignUpModel : SignInModel() {
        /**
         * Username.
         */
        var name:String? = null

        /**
         * Email.
         */
        var email:String? = null

        /**
         * Phone.
         */
        var phone:String? = null

        /**
         * Profile Picture.
         */
        var profilePicture:Bitmap? = null

        /**
         * Signature, as float array.
         */
        var signature:FloatArray? = null

        /**
         * Verification code.
         */
        var code:String? = null
    }

    class Builder {
        /**
         * User identification.
         */
        var userId:String = ""

        /**
         * Password.
         */
        var password:String? = null

        /**
         * Username.
         */
        var name:String? = null

        /**
         * Email.
         */
        var email:String? = null

        /**
         * Phone.
         */
        var phone:String? = null

        /**
         * Profile Picture.
         */
        var profilePicture:Bitmap? = null

        /**
         * Signature, as float array.
         */
        var signature:FloatArray? = null
    }

    //endregion

    //region Protected variables
    /**
     * Date of when this user was created and registered.
     */
    @SerializedName("created_date")
    @Expose(serialize = true, deserialize = true)
    var createdDate:String? = null

    /**
     * User email.
     */
    @SerializedName("email")
    @Expose(serialize = true, deserialize = true)
    var email:String? = null

    /**
     * Mask status.
     */
    var hasMask:Boolean = false

    /**
     * Phone number.
     */
    @SerializedName("phone_number")
    @Expose(serialize = true, deserialize = true)
    var phone:String? = null

    /**
     * Transient, so it is never written to the cache file. It is set only from the server profile.
     */
    @Transient
    var utEP:String? = null

    /**
     * User's vehicle collection.
     */
    @Transient
    var vehicles:ArrayList<VehicleInfo> = ArrayList()

    /**
     * User's schedule collection.
     */
    @Transient
    var schedules:ArrayList<RFSchedule> = ArrayList()

    /**
     * Flag that indicates if user profile is in download process.
     */
    @Transient
    private var isDownloading:Boolean = false

    /**
     * Subject of notifications.
     */
    @Transient
    private val subject = BehaviorSubject.create<RFUser>()

    //endregion

    //region Public
    open fun notifyChanged() {
        // After onDestroy completes the subject, further notifications are dropped.
        subject.onNext(this)
    }

    /**
     * Free resources.
     */
    fun onDestroy() {
        // The bitmap is recycled, so any view still holding it can no longer draw it.
        profilePicture?.recycle()

        subject.onComplete()
    }

    /**
     * Observable of the user updates.
     *
     * @return the update as a Rx Observable.
     */
    @Synchronized
    fun getOnUpdate():Observable<RFUser> {
        // When a name is already set, the current user is pushed before returning. The
        // BehaviorSubject then replays it to the new subscriber.
        name?.let { notifyChanged() }

        // hide() stops callers from casting back to the subject and emitting on it.
        return subject.hide()
    }

    /**
     * Schedule download step: the user's schedules are replaced by the back end's; emits the user
     * itself.
     *
     * @return the user in RX pipeline.
     */
    protected fun downloadSchedule(): Observable<RFUser> {
        return RFHttpsProvider.get().getUserSchedulesCall(userId).map { response ->
            schedules.clear()
            schedules.addAll(response.schedules.map { it.toSchedule() })
            this
        }
    }

    /**
     * Restores user profile and signature from the disk cache.
     *
     * @param context of the app.
     */
    fun loadFromCache(context:Context) {
        // applicationContext is used so the io work does not hold on to an Activity.
        loadFromCacheObservable(context.applicationContext)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe(object : Observer<Boolean> {
                private var d:Disposable? = null

                override fun onNext(loaded: Boolean) {
                    // Only a load that also restored a picture triggers a notification.
                    if (loaded && profilePicture != null) {
                        notifyChanged()
                    }
                }

                override fun onSubscribe(d: Disposable) {
                    this.d = d
                }

                override fun onComplete() {
                    if (this.d?.isDisposed == false) {
                        this.d?.dispose()
                    }
                }

                override fun onError(e: Throwable) {
                    RFLog.e(TAG, "loadFromCache", e)

                    onComplete()
                }
            })
    }

    /**
     * Saves user profile and signature to disk as a file.
     *
     * @param context of the app.
     */
    fun saveToCache(context:Context) {
        Observable.just(context.applicationContext)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .map { context ->
                val userDir = userCacheDir(context)

                // The file name is a name-based UUID of the userId bytes, with "-" replaced by
                // "_", plus ".rfu". loadFromCacheObservable and removeFromCache must derive it the
                // same way, or they will miss this file.
                val uuid =
                    UUID.nameUUIDFromBytes(userId.toByteArray())
                        .toString()
                        .replace('-', '_')
                val userFile = File(userDir, uuid + USER_CACHE_EXTENSION)
                if (userFile.exists()) {
                    userFile.delete()
                }
                userFile.createNewFile()

                // Fields marked @Transient (vehicles, schedules, utEP, isDownloading, subject) are
                // Java transient, which Gson skips by default. They are not restored from this
                // file.
                val serialized = cacheGson().toJson(this)
                FileOutputStream(userFile, false).use {
                    it.write(serialized.toByteArray())
                }

                true
            }
            .subscribe(object : Observer<Boolean> {
                private var d: Disposable? = null
                // The start time is taken when the observer is built, so the logged delta covers
                // the whole io step.
                private val start = System.currentTimeMillis()

                override fun onNext(t: Boolean) {
                }

                override fun onSubscribe(d: Disposable) {
                    this.d = d
                }

                override fun onError(e: Throwable) {
                    RFLog.e(TAG, "saveToCache", e)
                }

                override fun onComplete() {
                    if (this.d?.isDisposed == false) {
                        this.d?.dispose()
                    }

                    val delta = System.currentTimeMillis() - start
                    RFLog.d(TAG, "saveToCache($userId) - $name - ${delta}ms")
                }
            })
    }

    /**
     * Removes the user cache file.
     *
     * @param context of the app.
     */
    fun removeFromCache(context:Context) {
        Observable.just(context.applicationContext)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .map { context ->
                val userDir = userCacheDir(context)

                val uuid =
                    UUID.nameUUIDFromBytes(userId.toByteArray())
                        .toString()
                        .replace('-', '_')
                val userFile = File(userDir, uuid + USER_CACHE_EXTENSION)
                // This yields the delete result, or true when there was nothing to remove. onNext
                // ignores the value.
                if (userFile.exists()) {
                    userFile.delete()
                } else {
                    true
                }
            }
            .subscribe(object : Observer<Boolean> {
                private var d: Disposable? = null
                private val start = System.currentTimeMillis()

                override fun onNext(t: Boolean) {
                }

                override fun onSubscribe(d: Disposable) {
                    this.d = d
                }

                override fun onError(e: Throwable) {
                    RFLog.e(TAG, "removeFromCache", e)
                }

                override fun onComplete() {
                    if (this.d?.isDisposed == false) {
                        this.d?.dispose()
                    }

                    val delta = System.currentTimeMillis() - start
                    RFLog.d(TAG, "removeFromCache($userId) - $name - ${delta}ms")
                }
            })
    }
    //endregion

    //region Protected
    /**
     * Loads user information from cache and server, async mode.
     *
     * @param context of the app.
     *
     * @return the entity itself.
     */
    protected fun loadProfileAsync(context:Context? = null): RFUser {

        if (isDownloading) {
            return this
        }

        val loadFromCache:Observable<Boolean> =
            context?.let {
                loadFromCacheObservable(it.applicationContext)
            } ?: let {
                Observable.just(false)
            }

        val down = loadFromCache.subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
            .flatMap {
                // The flag is set only after the cache step, and it is cleared here and again in
                // onComplete.
                isDownloading = true

                // Any userId containing "_" counts as anonymous here and at the merge below: no
                // profile download and no schedules. A server id with an underscore would be
                // treated the same way.
                if (userId.contains("_") ) {
                    Observable.just(this)
                } else {
                    downloadProfileObservable(context)
                }
            }.map {
                isDownloading = false

                this
            }

        // onComplete fires only after both the profile and the schedule streams finish. Anonymous
        // users contribute the user itself in place of schedules.
        down.mergeWith( if (userId.contains("_"))
                            Observable.just(this) // anonymous users does not have schedules
                        else
                            downloadSchedule().onErrorReturnItem(this).subscribeOn(Schedulers.io())
            ).subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
            .subscribe(object : Observer<RFUser> {
                private var d:Disposable? = null
                // This holds Long.MIN_VALUE until onSubscribe sets the real start time.
                private var iniTime = Long.MIN_VALUE

                override fun onComplete() {
                    if (this.d?.isDisposed == false) {
                        this.d?.dispose()
                    }

                    notifyChanged()

                    isDownloading = false
                }

                override fun onSubscribe(d: Disposable) {
                    this.d = d
                    iniTime = System.currentTimeMillis()
                }

                override fun onError(e: Throwable) {
                    val delta = System.currentTimeMillis() - iniTime
                    RFLog.e(this@RFUser.javaClass.simpleName, "loadProfileAsync($userId) - ${delta}ms, failed")

                    // Errors go through onComplete so subscribers still get a final notification
                    // and isDownloading is reset.
                    onComplete()
                }

                // Intermediate emissions notify only when name, signature, email and phone are all
                // non-null. onComplete notifies regardless.
                override fun onNext(t: RFUser) {
                    name?.let {
                        signature?.let {
                            email?.let {
                                phone?.let {
                                    notifyChanged()
                                }
                            }
                        }
                    }
                }
            })

        return this
    }

    /**
     * Downloads user's profile information as Rx pipeline.
     *
     * @param context of the app.
     *
     * @return Rx pipeline, containing a single object of type RFUser.
     */
    @SuppressLint("CheckResult")
    protected open fun downloadProfileObservable(context:Context? = null): Observable<RFUser> {
        val profileOb = RFHttpsProvider.get().getUserProfileCall(userId)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .map {
                // A null isNotValid is rejected too. The throw is caught by onErrorReturnItem, so
                // the user keeps whatever fields it already had, for example from the cache.
                if (it.isNotValid == null || it.isNotValid == true) {
                    throw Throwable("User Not Verified")
                }
                name = it.name
                email = it.email
                phone = it.phone
                createdDate = it.createDate

                // A blank or short value keeps the previous one: " ab " trims to length 2 and is
                // ignored.
                if ((it.utEP?.trim()?.length ?: 0) > 4) {
                    utEP = it.utEP
                }

                profilePicture =
                    if (it.hasPhoto == true && it.profilePictureBase64 != null) {
                        base64ToBitmap(it.profilePictureBase64!!)
                    } else {
                        null
                    }
                this@RFUser
            }
            .onErrorReturnItem(this)

        val signatureOb = RFHttpsProvider.get().getSignatureCall(userId)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .map {
                signature = it.signature
                this@RFUser
            }
            .onErrorReturnItem(this)

        // reduce collapses the profile and signature emissions to one item. If neither call emits,
        // nothing reaches flatMap and the save step never runs.
        return profileOb
            .mergeWith(signatureOb)
            .reduce { _, _ -> this }
            .toObservable()
            .observeOn(Schedulers.io())
            .flatMap {
                // This error reaches the observer in loadProfileAsync. That observer routes it to
                // onComplete, so subscribers are still notified with the cached data.
                if (signature == null && RFConstant.APP_CONFIG.profilePictureRequired) {
                    Observable.error<RFUser>(
                        DataDoNotExistException("no signature or profile picture")
                    )
                } else {
                    Observable.just(this)
                }
            }
            .map {
                // The profile is saved only when a context was given.
                context?.let { saveToCache(it) }

                this
            }
    }

    /**
     * Converts profile picture to bitmap.
     */
    protected fun base64ToBitmap(base64: String): Bitmap {
        val startTime = System.currentTimeMillis()

        // This strips a data-URI prefix up to the first comma. "data:image/jpeg;base64,AAAA"
        // becomes "AAAA". With no comma, indexOf gives -1, so the whole string is decoded.
        val base64PureString = base64.substring(base64.indexOf(",") + 1)
        val imageBytes = Base64.decode(base64PureString, Base64.NO_WRAP)
        val bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.count())

        RFLog.d(
            javaClass.simpleName,
            "base64ToBitmap() - ${System.currentTimeMillis() - startTime}ms, $userId profile generated"
        )
        // decodeByteArray returns null for undecodable bytes, so this throws. Inside the profile
        // map, onErrorReturnItem swallows it, but name, email, phone and createdDate have already
        // been overwritten.
        return bitmap!!
    }

    /**
     * Restores user profile and signature from cache.
     *
     * @param context of the app.
     *
     * @return Rx pipeline with single item, true if cache was loaded.
     */
    protected fun loadFromCacheObservable(context:Context): Observable<Boolean> {
        // Any read or parse failure yields false instead of an error, so loadProfileAsync still
        // goes on to the download step.
        return Observable.just(context.applicationContext)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .map {
                val userDir = userCacheDir(it)

                val uuid = UUID.nameUUIDFromBytes(userId.toByteArray()).toString().replace('-', '_')
                val userFile = File(userDir, uuid + USER_CACHE_EXTENSION)
                // An empty file counts as no cache.
                if (userFile.exists() && userFile.length() > 0) {
                    val serialized = FileInputStream(userFile).use { it.readBytes().toString(Charsets.UTF_8) }
                    val userCopy = cacheGson().fromJson(serialized, RFUser::class.java)

                    name = userCopy.name
                    profilePicture = userCopy.profilePicture
                    signature = userCopy.signature
                    // This should equal the current userId, because the file name is derived from
                    // it.
                    userId = userCopy.userId
                    createdDate = userCopy.createdDate
                    email = userCopy.email
                    phone = userCopy.phone

                    true
                } else {
                    false
                }
            }.onErrorReturnItem(false)
    }
    //endregion

    //region Private
    /**
     * Gets/create the cache folder for user profiles.
     *
     * @param context of the app.
     *
     * @return the instance of the folder.
     */
    @Synchronized
    private fun userCacheDir(context:Context):File {
        // This lives in the app cache dir, which the system may clear, so a cache miss must always
        // be tolerated.
        val userDir = File(context.cacheDir, USER_CACHE_DIR)

        if (userDir.exists()) {
            // A plain file with the folder's name is removed so mkdir can create the directory.
            if (!userDir.isDirectory) {
                userDir.delete()
            }
        }

        if (!userDir.exists()) {
            userDir.mkdir()
        }

        // delete old cache
        val oldFiles = userDir.listFiles{ dir, name ->
            name.endsWith(".jpeg") || name.endsWith(".rfsig")
        }
        // Leftover .jpeg and .rfsig files are purged on every access to the folder.
        oldFiles?.forEach { it.delete() }

        return userDir
    }

    /**
     * Provides a correct gson instance for cache serialization.
     */
    private fun cacheGson(): Gson = GsonProvider.create()
    //endregion

    //region Overrides
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RFUser) return false
        // Equality also requires the BioIdentity part to match, not just userId.
        if (!super.equals(other)) return false

        if (userId != other.userId) return false

        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        // This combines the super hash with userId, matching the fields equals compares.
        result = 31 * result + userId.hashCode()
        return result
    }
    //endregion
}
