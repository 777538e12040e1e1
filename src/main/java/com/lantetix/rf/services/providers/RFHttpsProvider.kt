/*
 * Wraps the app's backend actions as RxJava Observables, one public method per action, built on
 * the core provider's retry hook and interceptor. Most methods read a full endpoint URL from
 * RFConstant.fullUrls and return an InvalidUrlException Observable when it is null. Otherwise they
 * split the URL at its last '/' into a base URL and one path segment, build a fresh APICall
 * through createRetrofit, and POST a body. Methods that need authorization first fetch a token
 * through getHeadersObservable, which maps RFAuthProvider.getToken into an "Authorization" header,
 * and flatMap into the request; the others send only an Accept-Language header or no headers. Each
 * response is an RFHttpResponse envelope whose data is unwrapped in map, and a null data becomes
 * an IllegalStateException; most requests also pass through retryWhen with RxRetry and
 * onNetworkRetry.
 */
package com.lantetix.rf.services.providers

import android.graphics.Bitmap
import com.google.android.gms.maps.model.LatLng
import com.google.gson.GsonBuilder
import com.lantetix.core.entities.RFHttpResponse
import com.lantetix.core.entities.asset.RFRegionConfigHttp
import com.lantetix.core.entities.exceptions.InvalidUrlException
import com.lantetix.core.entities.internal.VCAnalyzeHttp
import com.lantetix.core.entities.localized.UTHttp
import com.lantetix.core.entities.schedules.RFScheduleHttp
import com.lantetix.core.entities.trip.TripHttp
import com.lantetix.core.entities.user.ProfileHttp
import com.lantetix.core.utils.RxRetry
import com.lantetix.rf.application.RFApplication
import com.lantetix.rf.entities.GraphHopperRoute
import com.lantetix.rf.entities.RFFeedbackHttp
import com.lantetix.rf.entities.RFStatisticsHttp
import com.lantetix.rf.entities.RegionAssetsHttp
import com.lantetix.rf.entities.internal.LogMFAHttp
import com.lantetix.rf.entities.schedules.RFMatchHttp
import com.lantetix.rf.entities.social.RFSocialHttp
import com.lantetix.rf.entities.user.FCMHttp
import com.lantetix.rf.services.holders.RFNetworkHolder
import com.lantetix.rf.utils.RFConstant
import com.lantetix.rf.utils.toBCP47
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.io.InterruptedIOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.Date
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url
import com.lantetix.core.services.providers.RFHttpsProvider as CoreHttpsProvider
import com.lantetix.core.utils.serverUrl

/**
 * Subclasses the core provider so it can override onNetworkRetry and reuse the base class's
 * pInterceptor and GsonProvider adapters inside createRetrofit and debugGetRegionConfig.
 */
class RFHttpsProvider : CoreHttpsProvider() {

    /**
     * Holds one lazily created instance per process, reached through get() and dropped through
     * close().
     */
    companion object {
        /**
         * Volatile makes a write from create() or close() visible to other threads, so the
         * unsynchronized read in get() does not see a stale reference.
         */
        @Volatile
        private var instance: RFHttpsProvider? = null

        /**
         * Synchronized so that two threads that both miss in get() cannot each build an instance;
         * the second thread to enter finds instance already set and returns it.
         */
        @Synchronized
        private fun create(): RFHttpsProvider {
            // The second null check inside the lock is what makes this a double-checked creation;
            // without it, a thread that waited on the lock would overwrite the first instance.
            return instance ?: RFHttpsProvider().also { instance = it }
        }

        /**
         * The fast path returns the cached instance without locking, and only a null reference
         * falls through to the synchronized create().
         */
        fun get(): RFHttpsProvider {
            return instance ?: create()
        }

        /**
         * Only clears the cached reference and reports whether there was one: true on the first
         * call after creation, false if nothing was cached. The next get() then builds a brand new
         * provider, including a new RFNetworkHolder.
         */
        fun close(): Boolean {
            // If close() is called twice in a row, the second call sees null and returns false
            // without side effects.
            return if (instance != null) {
                instance = null
                true
            } else {
                false
            }
        }

    }

    /**
     * Built once per provider from the application singleton. onNetworkRetry asks it whether Wi-Fi
     * is connected and allows a retry only when it is not, when the error is a TimeoutException,
     * UnknownHostException, SocketTimeoutException or InterruptedIOException, and when the count
     * is at most 3.
     */
    private val networkDetector = RFNetworkHolder(RFApplication.INSTANCE)

    //region Network Retry Handler

    internal override fun onNetworkRetry(e: Throwable, count: Int) = (
        e is TimeoutException ||
        e is UnknownHostException ||
        e is SocketTimeoutException ||
        e is InterruptedIOException
    ) && !networkDetector.isWifiConnected() && count <= 3


    //endregion

    //region Single Common Requests

    private fun getHeadersObservable(): Observable<Map<String, String>> =
        RFAuthProvider.getToken().subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
            .map { token -> mapOf("Authorization" to token) }

    /**
     * Sends no Authorization header, only Accept-Language from RFConstant.LOCALE, so it does not
     * wait on a token. A null postRegionImageUrl returns an error Observable before any request is
     * built.
     */
    fun getAssetsCall(region: String): Observable<RegionAssetsHttp.Response> {
        // Read once per call, so a value set in RFConstant.fullUrls later is picked up on the next
        // call.
        val url = RFConstant.fullUrls.postRegionImageUrl
        return if (url != null) {
            val baseUrl = url.substringBeforeLast('/')
            // Only the last segment goes into the {Path} placeholder, because Retrofit encodes a
            // non-encoded @Path value, so a '/' inside it would not act as a separator.
            val path = url.substringAfterLast('/')
            // The retry is attached to the request Observable itself, so a retried attempt repeats
            // only the HTTP call.
            createRetrofit(baseUrl).getRegionAssets(
                path,
                mapOf("Accept-Language" to RFConstant.LOCALE.toBCP47()),
                RegionAssetsHttp.Body(region)
            ).retryWhen(RxRetry(::onNetworkRetry, "::getAssetsCall"))
                .map { response -> response.data ?: throw IllegalStateException("Empty response from $baseUrl/$path") }
        } else Observable.error(InvalidUrlException())
    }

    /**
     * Unlike the fullUrls-based methods, the base URL and path here are fixed in code, so no
     * InvalidUrlException is possible. The request waits for the auth token first, and a failed
     * token fetch fails the whole Observable before any request is sent.
     */
    fun voiceCmdAnalyzeCall(
        questionId: String,
        question: String,
        command: Array<String>,
        candidates: Map<String, Float>,
        userId: String
    ): Observable<VCAnalyzeHttp.Response> {

        // The result of serverUrl is used as the base, and the empty-response message joins it to
        // the path with no separator added.
        val baseUrl = serverUrl("https://voice-api.example/")
        val path = "voice_check"

        // observeOn(Schedulers.io()) moves the flatMap onto an io thread after the token arrives.
        // The Retrofit call is still subscribed on io by the call adapter configured in
        // createRetrofit.
        return getHeadersObservable().observeOn(Schedulers.io()).flatMap { headers ->
            createRetrofit(baseUrl).voiceCmdAnalyze(
                path,
                headers,
                VCAnalyzeHttp.Body(
                    questionId,
                    question,
                    command,
                    candidates,
                    userId
                )
            ).retryWhen(RxRetry(::onNetworkRetry, "::voiceCmdAnalyzeCall"))
                .map { response -> response.data ?: throw IllegalStateException("Empty response from $baseUrl$path") }
        }
    }

    /**
     * Sends the body with no header map at all: no token and no Accept-Language.
     */
    fun logMFACall(
        userId: String,
        confirmed: Boolean
    ): Observable<LogMFAHttp.Response.Log> {

        // The base and path are fixed here as well, and the request is built immediately rather
        // than after a token fetch.
        val baseUrl = serverUrl("https://mfa-log.example/")
        val path = "cognito_attempt"

        return createRetrofit(baseUrl)
            .logMFA(
                path,
                LogMFAHttp.Body.Log(userId, confirmed)
            )
            .retryWhen(RxRetry(::onNetworkRetry, "::logMFACall"))
            .map { response -> response.data ?: throw IllegalStateException("Empty response from $baseUrl$path") }
    }

    /**
     * Normalizes the phone number to the +1 form before sending. Input that matches neither
     * accepted form returns an error Observable and never reaches the network.
     */
    fun checkCarrierCall(
        phone: String
    ): Observable<LogMFAHttp.Response.Carrier> {

        // Like logMFACall, this sends no headers and does not wait on a token.
        val baseUrl = serverUrl("https://carrier-lookup.example/")
        val path = "carrierlookup"

        // For example, "+15551234567" (12 chars, starts with "+1") is sent as is, "5551234567" (10
        // chars, parses as a Long) becomes "+15551234567", and "555-123-4567" fails both checks
        // and returns an error.
        val phoneNumber = when {
            phone.startsWith("+1") &&
                    phone.length == 12 -> phone
            // toLongOrNull is the digit check here; the length check on the next line then limits
            // this branch to exactly 10 characters.
            phone.toLongOrNull() != null &&
                    phone.length == 10 -> "+1$phone"
            else -> return Observable.error(Throwable())
        }

        return createRetrofit(baseUrl)
            .checkCarrier(
                path,
                LogMFAHttp.Body.Carrier(phoneNumber)
            )
            .retryWhen(RxRetry(::onNetworkRetry, "::checkCarrierCall"))
            .map { response -> response.data ?: throw IllegalStateException("Empty response from $baseUrl$path") }
    }

    /**
     * Written as an expression body: the elvis at the end turns a null postUploadUserProfile into
     * InvalidUrlException. Otherwise the token is fetched and the request is flatMapped in, and
     * the same layout is repeated by the other expression-bodied calls below.
     */
    fun updateUserProfileCall(
        body: ProfileHttp.Body.UpdateProfile
    ): Observable<ProfileHttp.Response.UpdateProfile> = RFConstant.fullUrls.postUploadUserProfile?.let { fullUrl ->
        getHeadersObservable().observeOn(Schedulers.io()).flatMap { headers ->
            val baseUrl = fullUrl.substringBeforeLast('/')
            // The URL is split inside flatMap, so the split runs each time the returned Observable
            // is subscribed.
            val path = fullUrl.substringAfterLast('/')
            // The caller's body is passed through unchanged, and the token header map is the only
            // header.
            createRetrofit(baseUrl).updateUserProfile(path, headers, body)
                .retryWhen(RxRetry(::onNetworkRetry, "::updateUserProfileCall"))
                .map { response -> response.data ?: throw IllegalStateException("Empty response from $baseUrl/$path") }
        }
    } ?: Observable.error(InvalidUrlException())

    /**
     * Same token-then-request flow as updateUserProfileCall, against postUpdateProfileLanguage and
     * with an UpdateUserInfo body.
     */
    fun updateUserInfoCall(
        body: ProfileHttp.Body.UpdateUserInfo
    ): Observable<ProfileHttp.Response.UpdateUserInfo> = RFConstant.fullUrls.postUpdateProfileLanguage?.let { fullUrl ->
        getHeadersObservable().observeOn(Schedulers.io()).flatMap { headers ->
            val baseUrl = fullUrl.substringBeforeLast('/')
            // The error message puts the '/' back between base and path, so it shows the original
            // full URL.
            val path = fullUrl.substringAfterLast('/')
            createRetrofit(baseUrl).updateUserInfo(path, headers, body)
                .retryWhen(RxRetry(::onNetworkRetry, "::updateUserInfoCall"))
                .map { response -> response.data ?: throw IllegalStateException("Empty response from $baseUrl/$path") }
        }
    } ?: Observable.error(InvalidUrlException())

    /**
     * Builds the UploadPicture body from the three arguments. The image is passed as the Base64
     * string given and is not encoded here.
     */
    fun uploadUserImageCall(
        userId: String,
        profilePictureBase64: String,
        isRealPerson: Boolean
    ): Observable<ProfileHttp.Response.UploadPicture> = RFConstant.fullUrls.postUploadUserImage?.let { fullUrl ->
        getHeadersObservable().observeOn(Schedulers.io()).flatMap { headers ->
            val baseUrl = fullUrl.substringBeforeLast('/')
            // Split at the last '/', like the other fullUrls-based calls.
            val path = fullUrl.substringAfterLast('/')
            // The retry tag names this method, so logged retries can be traced to it.
            createRetrofit(baseUrl).uploadProfileImage(
                path,
                headers,
                ProfileHttp.Body.UploadPicture(userId, profilePictureBase64, isRealPerson)
            ).retryWhen(RxRetry(::onNetworkRetry, "::uploadUserImageCall"))
                .map { response -> response.data ?: throw IllegalStateException("Empty response from $baseUrl/$path") }
        }
    } ?: Observable.error(InvalidUrlException())

    /**
     * The FloatArray goes into UploadSignature as is. Serialization of its elements depends on the
     * Gson settings in createRetrofit, which allow NaN and infinite values.
     */
    fun uploadSignatureCall(
        userId: String,
        signature: FloatArray
    ): Observable<ProfileHttp.Response.UploadSignature> = RFConstant.fullUrls.postUploadUserSignature?.let { fullUrl ->
        getHeadersObservable().observeOn(Schedulers.io()).flatMap { headers ->
            val baseUrl = fullUrl.substringBeforeLast('/')
            // Split the same way as the other fullUrls-based calls.
            val path = fullUrl.substringAfterLast('/')
            // Authorized with the token header map from getHeadersObservable.
            createRetrofit(baseUrl).uploadSignature(
                path,
                headers,
                ProfileHttp.Body.UploadSignature(userId, signature)
            ).retryWhen(RxRetry(::onNetworkRetry, "::uploadSignatureCall"))
                .map { response -> response.data ?: throw IllegalStateException("Empty response from $baseUrl/$path") }
        }
    } ?: Observable.error(InvalidUrlException())

    /**
     * Maps the envelope to a Boolean instead of throwing: a null data yields false, any non-null
     * data yields true. Transport errors and an error from the retry still arrive as onError.
     */
    fun deleteUserInfoCall(userId: String): Observable<Boolean> = RFConstant.fullUrls.postDeleteUser?.let { fullUrl ->
        getHeadersObservable().observeOn(Schedulers.io()).flatMap { headers ->
            val baseUrl = fullUrl.substringBeforeLast('/')
            // Same last-segment split as the other calls.
            val path = fullUrl.substringAfterLast('/')
            // Sends a single-user Delete body.
            createRetrofit(baseUrl).deleteUser(path, headers, ProfileHttp.Body.Delete(userId))
                .retryWhen(RxRetry(::onNetworkRetry, "::deleteUserInfoCall"))
                .map { response -> response.data != null }
        }
    } ?: Observable.error(InvalidUrlException())

    /**
     * Posts to the same postDeleteUser URL as deleteUserInfoCall but with a DeleteUserInfo body
     * carrying a list of ids, through its own APICall method. An empty list is passed through as
     * is.
     */
    fun deleteUserInfoNew(userId: List<String>): Observable<Boolean> = RFConstant.fullUrls.postDeleteUser?.let { fullUrl ->
        getHeadersObservable().observeOn(Schedulers.io()).flatMap { headers ->
            val baseUrl = fullUrl.substringBeforeLast('/')
            // Same split and null-URL handling as deleteUserInfoCall.
            val path = fullUrl.substringAfterLast('/')
            // The result is reduced to data != null, so it is true exactly when the envelope
            // carried data.
            createRetrofit(baseUrl).deleteUserInfoNew(path, headers, ProfileHttp.Body.DeleteUserInfo(userId))
                .retryWhen(RxRetry(::onNetworkRetry, "::deleteUserInfoNew"))
                .map { response -> response.data != null }
        }
    } ?: Observable.error(InvalidUrlException())

    /**
     * Sends no token, only Accept-Language, so it can run without waiting on RFAuthProvider.
     */
    fun deleteUserInCognito(
        userId: String
    ): Observable<ProfileHttp.Response.DeleteInCognito> {
        // let here returns the request Observable directly, without a flatMap, because there is no
        // token to wait for.
        return RFConstant.fullUrls.postDeleteUserInCognito?.let { url ->
            val headers = mapOf("Accept-Language" to RFConstant.LOCALE.toBCP47())
            // Same last-segment split.
            val baseUrl = url.substringBeforeLast('/')
            // Path segment for the {Path} placeholder.
            val path = url.substringAfterLast('/')
            // A null data fails with IllegalStateException, like most calls here.
            createRetrofit(baseUrl).deleteUserInCognito(
                path,
                headers,
                ProfileHttp.Body.DeleteInCognito(userId)
            ).retryWhen(RxRetry(::onNetworkRetry, "::deleteUserInCognito"))
                .map { response -> response.data ?: throw IllegalStateException("Empty response from $baseUrl/$path") }
        } ?: Observable.error(InvalidUrlException())
    }

    /**
     * Same unauthenticated flow as deleteUserInCognito, with a UserExist body.
     */
    fun checkUserExistCall(
        userId: String
    ): Observable<ProfileHttp.Response.UserExist> {
        // A null postCheckUserExist gives InvalidUrlException.
        return RFConstant.fullUrls.postCheckUserExist?.let { url ->
            val headers = mapOf("Accept-Language" to RFConstant.LOCALE.toBCP47())
            // Base URL before the last '/'.
            val baseUrl = url.substringBeforeLast('/')
            // Path after the last '/'.
            val path = url.substringAfterLast('/')
            // Only the Accept-Language header is sent.
            createRetrofit(baseUrl).checkUserExist(
                path,
                headers,
                ProfileHttp.Body.UserExist(userId)
            ).retryWhen(RxRetry(::onNetworkRetry, "::checkUserExistCall"))
                .map { response -> response.data ?: throw IllegalStateException("Empty response from $baseUrl/$path") }
        } ?: Observable.error(InvalidUrlException())
    }

    /**
     * Sends phone and email together in one UserUUID body with only Accept-Language.
     */
    fun getUUID(
        phone: String,
        email: String
    ): Observable<ProfileHttp.Response.UserUUID> {
        // A null postGetUserId gives InvalidUrlException.
        return RFConstant.fullUrls.postGetUserId?.let { url ->
            val headers = mapOf("Accept-Language" to RFConstant.LOCALE.toBCP47())
            // Base URL before the last '/'.
            val baseUrl = url.substringBeforeLast('/')
            // Path after the last '/'.
            val path = url.substringAfterLast('/')
            // When data is null, the exception message prefers the envelope's errorMessage and
            // falls back to the generic text only if that is null too. This is the only call that
            // surfaces the server's message this way.
            createRetrofit(baseUrl).getUUID(
                path,
                headers,
                ProfileHttp.Body.UserUUID(phone, email)
            ).retryWhen(RxRetry(::onNetworkRetry, "::checkUserExistCall"))
                .map { response -> response.data ?: throw IllegalStateException(response.errorMessage ?: "Empty response from $baseUrl/$path") }
        } ?: Observable.error(InvalidUrlException())
    }

    /**
     * The env argument is sent to the server in the body. No token is attached.
     */
    fun checkCognitoUserStatus(
        userId: String,
        env: String
    ): Observable<ProfileHttp.Response.CognitoUserStatus> {
        // A null postCognitoUserStatus gives InvalidUrlException.
        return RFConstant.fullUrls.postCognitoUserStatus?.let { url ->
            val headers = mapOf("Accept-Language" to RFConstant.LOCALE.toBCP47())
            // Base URL before the last '/'.
            val baseUrl = url.substringBeforeLast('/')
            // Path after the last '/'.
            val path = url.substringAfterLast('/')
            // Built and retried like checkUserExistCall.
            createRetrofit(baseUrl)
                .cognitoUserStatus(
                    path,
                    headers,
                    ProfileHttp.Body.CognitoUserStatus(userId, env)
                ).retryWhen(RxRetry(::onNetworkRetry, "::cognitoUserStatusCall"))
                .map { response -> response.data ?: throw IllegalStateException("Empty response from $baseUrl/$path") }
        } ?: Observable.error(InvalidUrlException())
    }

    /**
     * Dates go in the body as UTC text (yyyy-MM-dd'T'HH:mm:ss'Z'); a null date is sent as null.
     */
    fun getTripHistoryCall(
        userId: String,
        startDate: Date?,
        endDate: Date?
    ): Observable<RFStatisticsHttp.Response.History> {
        // After the token arrives, the call hands a mutable copy of the header map to a
        // TripHistoryCall built from the full URL, the dates, this provider and the user id. The
        // Observable returned by invoke is flattened into the result.
        return RFConstant.fullUrls.postTripHistory?.let { fullUrl ->
            getHeadersObservable().observeOn(Schedulers.io()).flatMap { headers ->
                TripHistoryCall(fullUrl, startDate, endDate, this, userId).invoke(headers.toMutableMap())
            }
        } ?: Observable.error(InvalidUrlException())
    }

    /**
     * The answer list and comment are wrapped with the user id in one SaveEntryAuditFailAnswers
     * body. The list is passed by reference and is not copied.
     */
    fun saveEntryAuditFailAnswers(
        userId: String,
        entryAuditFailAnswers: ArrayList<TripHttp.EntryAuditFailAnswers>,
        comments: String
    ): Observable<TripHttp.Response.SaveEntryAuditFailAnswers> {
        // A null postEntryAuditFailAnswers gives InvalidUrlException.
        return RFConstant.fullUrls.postEntryAuditFailAnswers?.let { fullUrl ->
            getHeadersObservable().observeOn(Schedulers.io()).flatMap { headers ->
                val baseUrl = fullUrl.substringBeforeLast('/')
                // Path after the last '/'.
                val path = fullUrl.substringAfterLast('/')
                // Token-authorized POST with retry, then data is unwrapped.
                createRetrofit(baseUrl).saveEntryAuditFailAnswers(
                    path,
                    headers,
                    TripHttp.Body.SaveEntryAuditFailAnswers(userId, entryAuditFailAnswers, comments)
                ).retryWhen(RxRetry(::onNetworkRetry, "::saveEntryAuditFailAnswers"))
                    .map { response -> response.data ?: throw IllegalStateException("Empty response from $baseUrl/$path") }
            }
        } ?: Observable.error(InvalidUrlException())
    }

    /**
     * Authorized survey lookup for one user id.
     */
    fun getUserSurveyCall(
        userId: String
    ): Observable<ProfileHttp.Response.UserSurvey> {
        // A null postUserSurveyCheck gives InvalidUrlException.
        return RFConstant.fullUrls.postUserSurveyCheck?.let { fullUrl ->
            getHeadersObservable().observeOn(Schedulers.io()).flatMap { headers ->
                val baseUrl = fullUrl.substringBeforeLast('/')
                // Path after the last '/'.
                val path = fullUrl.substringAfterLast('/')
                // A null data becomes IllegalStateException.
                createRetrofit(baseUrl).getUserSurvey(
                    path,
                    headers,
                    ProfileHttp.Body.UserSurvey(userId)
                ).retryWhen(RxRetry(::onNetworkRetry, "::getUserSurveyCall"))
                    .map { response -> response.data ?: throw IllegalStateException("Empty response from $baseUrl/$path") }
            }
        } ?: Observable.error(InvalidUrlException())
    }

    /**
     * Passes the caller's UpdateVehicle body through with the token header.
     */
    fun updateVehicleCall(
        body: ProfileHttp.Body.UpdateVehicle
    ): Observable<ProfileHttp.Response.UpdateVehicle> = RFConstant.fullUrls.postUpdateVehicle?.let { fullUrl ->
        getHeadersObservable().observeOn(Schedulers.io()).flatMap { headers ->
            val baseUrl = fullUrl.substringBeforeLast('/')
            // Path after the last '/'.
            val path = fullUrl.substringAfterLast('/')
            // Retried under the updateVehicleCall tag.
            createRetrofit(baseUrl).updateVehicle(path, headers, body)
                .retryWhen(RxRetry(::onNetworkRetry, "::updateVehicleCall"))
                .map { response -> response.data ?: throw IllegalStateException("Empty response from $baseUrl/$path") }
        }
    } ?: Observable.error(InvalidUrlException())

    /**
     * Wraps the single vehicle id into a RemoveVehicle body and sends it authorized.
     */
    fun removeVehicleCall(vehicleId: String): Observable<ProfileHttp.Response.RemoveVehicle> = RFConstant.fullUrls.postRemoveVehicle?.let { fullUrl ->
        getHeadersObservable().observeOn(Schedulers.io()).flatMap { headers ->
            val baseUrl = fullUrl.substringBeforeLast('/')
            // Path after the last '/'.
            val path = fullUrl.substringAfterLast('/')
            // Retried under the removeVehicleCall tag.
            createRetrofit(baseUrl).removeVehicle(path, headers, ProfileHttp.Body.RemoveVehicle(vehicleId))
                .retryWhen(RxRetry(::onNetworkRetry, "::removeVehicleCall"))
                .map { response -> response.data ?: throw IllegalStateException("Empty response from $baseUrl/$path") }
        }
    } ?: Observable.error(InvalidUrlException())

    /**
     * Uses the plain RFStatisticsHttp.Body (user, region, environment), not the History body used by
     * getTripHistoryCall; the dates are not sent.
     */
    fun getStatisticsDriverCall(
        userId: String,
        startDate: Date?,
        endDate: Date?
    ): Observable<RFStatisticsHttp.Response.AsDriver> {
        // Same handoff as getTripHistoryCall, with a StatisticsDriverCall and a mutable copy of
        // the token headers; the request body is built there.
        return RFConstant.fullUrls.postStatisticsDriver?.let { fullUrl ->
            getHeadersObservable().observeOn(Schedulers.io()).flatMap { headers ->
                StatisticsDriverCall(fullUrl, startDate, endDate, this, userId).invoke(headers.toMutableMap())
            }
        } ?: Observable.error(InvalidUrlException())
    }

    /**
     * Sends the push token, user id, active flag and device id in one body, authorized with the
     * user's token.
     */
    fun uploadFCMTokenCall(
        fcmToken: String,
        userId: String,
        isActive: Boolean,
        androidId: String
    ): Observable<FCMHttp.Response.UploadFCMToken> {
        // A null postUploadFCMToken gives InvalidUrlException.
        return RFConstant.fullUrls.postUploadFCMToken?.let { fullUrl ->
            getHeadersObservable().observeOn(Schedulers.io()).flatMap { headers ->
                val baseUrl = fullUrl.substringBeforeLast('/')
                // Path after the last '/'.
                val path = fullUrl.substringAfterLast('/')
                // A null data becomes IllegalStateException.
                createRetrofit(baseUrl).uploadFCMToken(
                    path,
                    headers,
                    FCMHttp.Body.UploadFCMToken(fcmToken, userId, isActive, androidId)
                ).retryWhen(RxRetry(::onNetworkRetry, "::uploadFCMTokenCall"))
                    .map { response -> response.data ?: throw IllegalStateException("Empty response from $baseUrl/$path") }
            }
        } ?: Observable.error(InvalidUrlException())
    }

    /**
     * The three schedule calls (create, update, delete) share this flow and differ only in URL
     * key, body type and APICall method.
     */
    fun createUserSchedulesCall(
        body: RFScheduleHttp.Body.Create
    ): Observable<RFScheduleHttp.Response.Create> {
        // A null postUploadUserSchedule gives InvalidUrlException.
        return RFConstant.fullUrls.postUploadUserSchedule?.let { fullUrl ->
            getHeadersObservable().observeOn(Schedulers.io()).flatMap { headers ->
                val baseUrl = fullUrl.substringBeforeLast('/')
                // Path after the last '/'.
                val path = fullUrl.substringAfterLast('/')
                // The caller's Create body is sent unchanged.
                createRetrofit(baseUrl).createSchedule(path, headers, body)
                    .retryWhen(RxRetry(::onNetworkRetry, "::createUserSchedulesCall"))
                    .map { response -> response.data ?: throw IllegalStateException("Empty response from $baseUrl/$path") }
            }
        } ?: Observable.error(InvalidUrlException())
    }

    /**
     * Update variant of the schedule calls.
     */
    fun updateScheduleCall(
        body: RFScheduleHttp.Body.Update
    ): Observable<RFScheduleHttp.Response.Update> {
        // A null postUpdateUserSchedule gives InvalidUrlException.
        return RFConstant.fullUrls.postUpdateUserSchedule?.let { fullUrl ->
            getHeadersObservable().observeOn(Schedulers.io()).flatMap { headers ->
                val baseUrl = fullUrl.substringBeforeLast('/')
                // Path after the last '/'.
                val path = fullUrl.substringAfterLast('/')
                // Sends the caller's Update body with the token header.
                createRetrofit(baseUrl).updateSchedule(path, headers, body)
                    .retryWhen(RxRetry(::onNetworkRetry, "::updateScheduleCall"))
                    .map { response -> response.data ?: throw IllegalStateException("Empty response from $baseUrl/$path") }
            }
        } ?: Observable.error(InvalidUrlException())
    }

    /**
     * Delete variant of the schedule calls.
     */
    fun deleteScheduleCall(
        body: RFScheduleHttp.Body.Delete
    ): Observable<RFScheduleHttp.Response.Delete> {
        // A null postDeleteUserSchedule gives InvalidUrlException.
        return RFConstant.fullUrls.postDeleteUserSchedule?.let { fullUrl ->
            getHeadersObservable().observeOn(Schedulers.io()).flatMap { headers ->
                val baseUrl = fullUrl.substringBeforeLast('/')
                // Path after the last '/'.
                val path = fullUrl.substringAfterLast('/')
                // Sends the caller's Delete body with the token header.
                createRetrofit(baseUrl).deleteSchedule(path, headers, body)
                    .retryWhen(RxRetry(::onNetworkRetry, "::deleteScheduleCall"))
                    .map { response -> response.data ?: throw IllegalStateException("Empty response from $baseUrl/$path") }
            }
        } ?: Observable.error(InvalidUrlException())
    }

    /**
     * The three match calls (retrieve, connect, disconnect) share the token-then-request flow.
     */
    fun retrieveMatchesCall(
        body: RFMatchHttp.Body.Retrieve
    ): Observable<RFMatchHttp.Response.Retrieve> {
        // A null postRetrieveMatches gives InvalidUrlException.
        return RFConstant.fullUrls.postRetrieveMatches?.let { fullUrl ->
            getHeadersObservable().observeOn(Schedulers.io()).flatMap { headers ->
                val baseUrl = fullUrl.substringBeforeLast('/')
                // Path after the last '/'.
                val path = fullUrl.substringAfterLast('/')
                // Retried under the retrieveMatchesCall tag.
                createRetrofit(baseUrl).retrieveMatches(path, headers, body)
                    .retryWhen(RxRetry(::onNetworkRetry, "::retrieveMatchesCall"))
                    .map { response -> response.data ?: throw IllegalStateException("Empty response from $baseUrl/$path") }
            }
        } ?: Observable.error(InvalidUrlException())
    }

    /**
     * Connect variant of the match calls.
     */
    fun connectUserCall(
        body: RFMatchHttp.Body.Connect
    ): Observable<RFMatchHttp.Response.Connect> {
        // A null postConnectMatching gives InvalidUrlException.
        return RFConstant.fullUrls.postConnectMatching?.let { fullUrl ->
            getHeadersObservable().observeOn(Schedulers.io()).flatMap { headers ->
                val baseUrl = fullUrl.substringBeforeLast('/')
                // Path after the last '/'.
                val path = fullUrl.substringAfterLast('/')
                // Sends the caller's Connect body.
                createRetrofit(baseUrl).connectUser(path, headers, body)
                    .retryWhen(RxRetry(::onNetworkRetry, "::connectUserCall"))
                    .map { response -> response.data ?: throw IllegalStateException("Empty response from $baseUrl/$path") }
            }
        } ?: Observable.error(InvalidUrlException())
    }

    /**
     * Disconnect variant of the match calls.
     */
    fun disconnectUserCall(
        body: RFMatchHttp.Body.Disconnect
    ): Observable<RFMatchHttp.Response.Disconnect> {
        // A null postDisconnectMatching gives InvalidUrlException.
        return RFConstant.fullUrls.postDisconnectMatching?.let { fullUrl ->
            getHeadersObservable().observeOn(Schedulers.io()).flatMap { headers ->
                val baseUrl = fullUrl.substringBeforeLast('/')
                // Path after the last '/'.
                val path = fullUrl.substringAfterLast('/')
                // Sends the caller's Disconnect body.
                createRetrofit(baseUrl).disconnectUser(path, headers, body)
                    .retryWhen(RxRetry(::onNetworkRetry, "::disconnectUserCall"))
                    .map { response -> response.data ?: throw IllegalStateException("Empty response from $baseUrl/$path") }
            }
        } ?: Observable.error(InvalidUrlException())
    }

    /**
     * Sends a link request with the token header. A null postLinkUser gives InvalidUrlException.
     */
    fun linkUserCall(body: RFSocialHttp.Body.SendLinkRequest): Observable<RFSocialHttp.Response.SendLinkRequest> = RFConstant.fullUrls.postLinkUser?.let { fullUrl ->
        getHeadersObservable().observeOn(Schedulers.io()).flatMap { headers ->
            val baseUrl = fullUrl.substringBeforeLast('/')
            // Path after the last '/'.
            val path = fullUrl.substringAfterLast('/')
            // Retried under the linkUserCall tag.
            createRetrofit(baseUrl).linkUser(path, headers, body)
                .retryWhen(RxRetry(::onNetworkRetry, "::linkUserCall"))
                .map { response -> response.data ?: throw IllegalStateException("Empty response from $baseUrl/$path") }
        }
    } ?: Observable.error(InvalidUrlException())

    /**
     * Checks link permission with the same flow as linkUserCall, using postCheckLink.
     */
    fun checkLinkCall(body: RFSocialHttp.Body.CheckLinkPermission): Observable<RFSocialHttp.Response.CheckLinkPermission> = RFConstant.fullUrls.postCheckLink?.let { fullUrl ->
        getHeadersObservable().observeOn(Schedulers.io()).flatMap { headers ->
            val baseUrl = fullUrl.substringBeforeLast('/')
            // Path after the last '/'.
            val path = fullUrl.substringAfterLast('/')
            // Retried under the checkLinkCall tag.
            createRetrofit(baseUrl).checkLink(path, headers, body)
                .retryWhen(RxRetry(::onNetworkRetry, "::checkLinkCall"))
                .map { response -> response.data ?: throw IllegalStateException("Empty response from $baseUrl/$path") }
        }
    } ?: Observable.error(InvalidUrlException())

    /**
     * Builds a SetTripTransponder body from the trip id and transponder id, and sends it
     * authorized.
     */
    fun setTripTransponderCall(
        tripId: String,
        transponderId: String
    ): Observable<TripHttp.Response.SetTripTransponder> = RFConstant.fullUrls.postUpdateTripTransponder?.let { fullUrl ->
        getHeadersObservable().observeOn(Schedulers.io()).flatMap { headers ->
            val baseUrl = fullUrl.substringBeforeLast('/')
            // Path after the last '/'.
            val path = fullUrl.substringAfterLast('/')
            // A null data becomes IllegalStateException.
            createRetrofit(baseUrl).setTripTransponder(
                path,
                headers,
                TripHttp.Body.SetTripTransponder(tripId, transponderId)
            ).retryWhen(RxRetry(::onNetworkRetry, "::setTripTransponderCall"))
                .map { response -> response.data ?: throw IllegalStateException("Empty response from $baseUrl/$path") }
        }
    } ?: Observable.error(InvalidUrlException())

    /**
     * Check and delete share the same ExpressPass body and response types and differ only in URL
     * key and APICall method.
     */
    fun utTransponderCheckCall(body: UTHttp.Body.ExpressPass): Observable<UTHttp.Response.ExpressPass> {
        // A null postUTExpressPassCheck gives InvalidUrlException.
        return RFConstant.fullUrls.postUTExpressPassCheck?.let { fullUrl ->
            getHeadersObservable().observeOn(Schedulers.io()).flatMap { headers ->
                val baseUrl = fullUrl.substringBeforeLast('/')
                // Path after the last '/'.
                val path = fullUrl.substringAfterLast('/')
                // Sends the caller's ExpressPass body unchanged.
                createRetrofit(baseUrl).utVerifyTransponder(path, headers, body)
                    .retryWhen(RxRetry(::onNetworkRetry, "::utTransponderCheckCall"))
                    .map { response -> response.data ?: throw IllegalStateException("Empty response from $baseUrl/$path") }
            }
        } ?: Observable.error(InvalidUrlException())
    }

    /**
     * Delete counterpart of utTransponderCheckCall.
     */
    fun utTransponderDeleteCall(body: UTHttp.Body.ExpressPass): Observable<UTHttp.Response.ExpressPass> {
        // A null postUTExpressPassDelete gives InvalidUrlException.
        return RFConstant.fullUrls.postUTExpressPassDelete?.let { fullUrl ->
            getHeadersObservable().observeOn(Schedulers.io()).flatMap { headers ->
                val baseUrl = fullUrl.substringBeforeLast('/')
                // Path after the last '/'.
                val path = fullUrl.substringAfterLast('/')
                // Sends the caller's ExpressPass body unchanged.
                createRetrofit(baseUrl).utDeleteTransponder(path, headers, body)
                    .retryWhen(RxRetry(::onNetworkRetry, "::utTransponderDeleteCall"))
                    .map { response -> response.data ?: throw IllegalStateException("Empty response from $baseUrl/$path") }
            }
        } ?: Observable.error(InvalidUrlException())
    }

    /**
     * Sends neither a token nor any header, and has no retryWhen, so a network error reaches the
     * caller on the first failure.
     */
    fun createFeedbackCall(body: RFFeedbackHttp.Body): Observable<RFFeedbackHttp.Response> {
        // A null postCreateFeedback gives InvalidUrlException.
        return RFConstant.fullUrls.postCreateFeedback?.let { url ->
            val baseUrl = url.substringBeforeLast('/')
            // Path after the last '/'.
            val path = url.substringAfterLast('/')
            // observeOn(Schedulers.io()) only moves the map step onto an io thread; the call
            // itself is subscribed on io by the call adapter.
            createRetrofit(baseUrl).createFeedback(
                path,
                body
            ).observeOn(Schedulers.io())
                .map { response -> response.data ?: throw IllegalStateException("Empty response from $baseUrl/$path") }
        } ?: Observable.error(InvalidUrlException())
    }

    /**
     * Wraps the trip id into a RequestCredit body and sends it authorized with retry.
     */
    fun requestCreditCall(tripId: String): Observable<RFFeedbackHttp.Response.RequestCredit> {
        // A null postRequestCredit gives InvalidUrlException.
        return RFConstant.fullUrls.postRequestCredit?.let { fullUrl ->
            getHeadersObservable().observeOn(Schedulers.io()).flatMap { headers ->
                val baseUrl = fullUrl.substringBeforeLast('/')
                // Path after the last '/'.
                val path = fullUrl.substringAfterLast('/')
                // A null data becomes IllegalStateException.
                createRetrofit(baseUrl).requestCredit(
                    path,
                    headers,
                    RFFeedbackHttp.Body.RequestCredit(tripId)
                ).retryWhen(RxRetry(::onNetworkRetry, "::requestCreditCall"))
                    .map { response -> response.data ?: throw IllegalStateException("Empty response from $baseUrl/$path") }
            }
        } ?: Observable.error(InvalidUrlException())
    }

    /**
     * Returns the route response as is, with no RFHttpResponse envelope and no null-data check.
     * The base URL is fixed, so no InvalidUrlException is possible, but the token fetch still runs
     * first.
     */
    fun getGraphHopperRouteCall(
        startPoint: String,
        endPoint: String
    ): Observable<GraphHopperRoute.Response.RouteInfo> = getHeadersObservable()
        .observeOn(Schedulers.io())
        .flatMap { headers ->
            createRetrofit(serverUrl("https://routing.example/")).getGraphHopperRouteCall(
                headers,
                startPoint,
                endPoint,
                "car",
                RFConstant.LOCALE.toBCP47(),
                true,
                0,
                true,
                "alternative_route",
                2,
                2,
                0
            ).retryWhen(RxRetry(::onNetworkRetry, "::getGraphHopperRouteCall"))
        }

    //endregion

    fun debugGetRegionConfig(
        region: String
    ): Observable<RFRegionConfigHttp.Response> {
        // Uses its own Retrofit with a 30-second call timeout instead of the 8 seconds in
        // createRetrofit. It has no retryWhen and no headers, and its region code is sent as a
        // one-entry JSON map.
        val baseUrl = serverUrl("https://region-config.example/")
        // The base URL is used as given, without the trailing-slash fix that createRetrofit
        // applies, so it must already end in '/' for Retrofit to accept it.
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(
                OkHttpClient.Builder().callTimeout(30, TimeUnit.SECONDS).addInterceptor(pInterceptor).build()
            )
            .addConverterFactory(
                GsonConverterFactory.create(
                    GsonBuilder()
                        .excludeFieldsWithoutExposeAnnotation()
                        .registerTypeAdapter(LatLng::class.java, GsonProvider.latLngAdapter)
                        .registerTypeAdapter(Bitmap::class.java, GsonProvider.bitmapAdapter)
                        .serializeSpecialFloatingPointValues()
                        .create()
                )
            )
            .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
            .build().create(DebugCall::class.java)
            .getRegionConfig(
                mapOf("region_code" to region)
            ).map { response -> response.data ?: throw IllegalStateException("Empty response from $baseUrl") }

    }

    //region API Call

    internal fun createRetrofit(pBaseUrl: String): APICall =
        Retrofit.Builder()
            .baseUrl("$pBaseUrl${if (!pBaseUrl.endsWith('/')) "/" else ""}")
            .client(
                OkHttpClient.Builder().callTimeout(8, TimeUnit.SECONDS).addInterceptor(pInterceptor).build()
            )
            .addConverterFactory(
                GsonConverterFactory.create(
                    GsonBuilder()
                        .excludeFieldsWithoutExposeAnnotation()
                        .registerTypeAdapter(LatLng::class.java, GsonProvider.latLngAdapter)
                        .registerTypeAdapter(Bitmap::class.java, GsonProvider.bitmapAdapter)
                        .serializeSpecialFloatingPointValues()
                        .create()
                )
            )
            .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
            .build().create(APICall::class.java)

    internal interface APICall {

        // Headers come from the caller's map, so an empty map sends no extra headers.
        @POST("{Path}")
        fun getRegionAssets(
            @Path("Path") pPath: String,
            @HeaderMap pHeaders: Map<String, String>,
            @Body pBody: RegionAssetsHttp.Body
        ): Observable<RFHttpResponse<RegionAssetsHttp.Response>>

        // getHeadersObservable supplies the header map, with only Authorization.
        @POST("{Path}")
        fun voiceCmdAnalyze(
            @Path("Path") pPath: String,
            @HeaderMap pHeaders: Map<String, String>,
            @Body pBody: VCAnalyzeHttp.Body
        ): Observable<RFHttpResponse<VCAnalyzeHttp.Response>>

        //region JSONs

        @POST("{Path}")
        fun logMFA(
            @Path("Path") pPath: String,
            @Body pBody: LogMFAHttp.Body.Log
        ): Observable<RFHttpResponse<LogMFAHttp.Response.Log>>

        // Like logMFA, this has no @HeaderMap parameter, so these requests cannot carry the token.
        @POST("{Path}")
        fun checkCarrier(
            @Path("Path") pPath: String,
            @Body pBody: LogMFAHttp.Body.Carrier
        ): Observable<RFHttpResponse<LogMFAHttp.Response.Carrier>>

        @POST("{Path}")
        fun updateUserProfile(
            @Path("Path") pPath: String,
            @HeaderMap pHeaders: Map<String, String>,
            @Body pBody: ProfileHttp.Body.UpdateProfile
        ): Observable<RFHttpResponse<ProfileHttp.Response.UpdateProfile>>

        @POST("{Path}")
        fun updateUserInfo(
            @Path("Path") pPath: String,
            @HeaderMap pHeaders: Map<String, String>,
            @Body pBody: ProfileHttp.Body.UpdateUserInfo
        ): Observable<RFHttpResponse<ProfileHttp.Response.UpdateUserInfo>>

        @POST("{Path}")
        fun uploadProfileImage(
            @Path("Path") pPath: String,
            @HeaderMap pHeaders: Map<String, String>,
            @Body pBody: ProfileHttp.Body.UploadPicture
        ): Observable<RFHttpResponse<ProfileHttp.Response.UploadPicture>>

        @POST("{Path}")
        fun uploadSignature(
            @Path("Path") pPath: String,
            @HeaderMap pHeaders: Map<String, String>,
            @Body pBody: ProfileHttp.Body.UploadSignature
        ): Observable<RFHttpResponse<ProfileHttp.Response.UploadSignature>>

        @POST("{Path}")
        fun deleteUser(
            @Path("Path") pPath: String,
            @HeaderMap pHeaders: Map<String, String>,
            @Body pBody: ProfileHttp.Body.Delete
        ): Observable<RFHttpResponse<ProfileHttp.Response.Delete>>

        // Declared separately from deleteUser because the body and response types differ, though
        // both are sent to whatever path the caller passes.
        @POST("{Path}")
        fun deleteUserInfoNew(
            @Path("Path") pPath: String,
            @HeaderMap pHeaders: Map<String, String>,
            @Body pBody: ProfileHttp.Body.DeleteUserInfo
        ): Observable<RFHttpResponse<ProfileHttp.Response.DeleteUserInfo>>

        @POST("{Path}")
        fun deleteUserInCognito(
            @Path("Path") pPath: String,
            @HeaderMap pHeaders: Map<String, String>,
            @Body pBody: ProfileHttp.Body.DeleteInCognito
        ): Observable<RFHttpResponse<ProfileHttp.Response.DeleteInCognito>>

        @POST("{Path}")
        fun checkUserExist(
            @Path("Path") pPath: String,
            @HeaderMap pHeaders: Map<String, String>,
            @Body pBody: ProfileHttp.Body.UserExist
        ): Observable<RFHttpResponse<ProfileHttp.Response.UserExist>>

        @POST("{Path}")
        fun getUUID(
            @Path("Path") pPath: String,
            @HeaderMap pHeaders: Map<String, String>,
            @Body pBody: ProfileHttp.Body.UserUUID
        ): Observable<RFHttpResponse<ProfileHttp.Response.UserUUID>>

        @POST("{Path}")
        fun cognitoUserStatus(
            @Path("Path") pPath: String,
            @HeaderMap pHeaders: Map<String, String>,
            @Body pBody: ProfileHttp.Body.CognitoUserStatus
        ): Observable<RFHttpResponse<ProfileHttp.Response.CognitoUserStatus>>

        @POST("{Path}")
        fun saveEntryAuditFailAnswers(
            @Path("Path") pPath: String,
            @HeaderMap pHeaders: Map<String, String>,
            @Body pBody: TripHttp.Body.SaveEntryAuditFailAnswers
        ): Observable<RFHttpResponse<TripHttp.Response.SaveEntryAuditFailAnswers>>

        // Called by the shown code only through TripHistoryCall, which receives this provider.
        @POST("{Path}")
        fun getTripHistory(
            @Path("Path") pPath: String,
            @HeaderMap pHeaders: Map<String, String>,
            @Body pBody: RFStatisticsHttp.Body.History
        ): Observable<RFHttpResponse<RFStatisticsHttp.Response.History>>

        @POST("{Path}")
        fun getUserSurvey(
            @Path("Path") pPath: String,
            @HeaderMap pHeaders: Map<String, String>,
            @Body pBody: ProfileHttp.Body.UserSurvey
        ): Observable<RFHttpResponse<ProfileHttp.Response.UserSurvey>>

        @POST("{Path}")
        fun updateVehicle(
            @Path("Path") pPath: String,
            @HeaderMap pHeaders: Map<String, String>,
            @Body pBody: ProfileHttp.Body.UpdateVehicle
        ): Observable<RFHttpResponse<ProfileHttp.Response.UpdateVehicle>>

        @POST("{Path}")
        fun removeVehicle(
            @Path("Path") pPath: String,
            @HeaderMap pHeaders: Map<String, String>,
            @Body pBody: ProfileHttp.Body.RemoveVehicle
        ): Observable<RFHttpResponse<ProfileHttp.Response.RemoveVehicle>>

        // Takes the base RFStatisticsHttp.Body rather than a nested type, so the statistics
        // request body carries no dates.
        @POST("{Path}")
        fun getStatisticsDriver(
            @Path("Path") pPath: String,
            @HeaderMap pHeaders: Map<String, String>,
            @Body pBody: RFStatisticsHttp.Body
        ): Observable<RFHttpResponse<RFStatisticsHttp.Response.AsDriver>>

        @POST("{Path}")
        fun uploadFCMToken(
            @Path("Path") pPath: String,
            @HeaderMap pHeaders: Map<String, String>,
            @Body pBody: FCMHttp.Body.UploadFCMToken
        ): Observable<RFHttpResponse<FCMHttp.Response.UploadFCMToken>>

        @POST("{Path}")
        fun createSchedule(
            @Path("Path") pPath: String,
            @HeaderMap pHeaders: Map<String, String>,
            @Body pBody: RFScheduleHttp.Body.Create
        ): Observable<RFHttpResponse<RFScheduleHttp.Response.Create>>

        @POST("{Path}")
        fun updateSchedule(
            @Path("Path") pPath: String,
            @HeaderMap pHeaders: Map<String, String>,
            @Body pBody: RFScheduleHttp.Body.Update
        ): Observable<RFHttpResponse<RFScheduleHttp.Response.Update>>

        @POST("{Path}")
        fun deleteSchedule(
            @Path("Path") pPath: String,
            @HeaderMap pHeaders: Map<String, String>,
            @Body pBody: RFScheduleHttp.Body.Delete
        ): Observable<RFHttpResponse<RFScheduleHttp.Response.Delete>>

        @POST("{Path}")
        fun retrieveMatches(
            @Path("Path") pPath: String,
            @HeaderMap pHeaders: Map<String, String>,
            @Body pBody: RFMatchHttp.Body.Retrieve
        ): Observable<RFHttpResponse<RFMatchHttp.Response.Retrieve>>

        @POST("{Path}")
        fun connectUser(
            @Path("Path") pPath: String,
            @HeaderMap pHeaders: Map<String, String>,
            @Body pBody: RFMatchHttp.Body.Connect
        ): Observable<RFHttpResponse<RFMatchHttp.Response.Connect>>

        @POST("{Path}")
        fun disconnectUser(
            @Path("Path") pPath: String,
            @HeaderMap pHeaders: Map<String, String>,
            @Body pBody: RFMatchHttp.Body.Disconnect
        ): Observable<RFHttpResponse<RFMatchHttp.Response.Disconnect>>

        @POST("{Path}")
        fun linkUser(
            @Path("Path") pPath: String,
            @HeaderMap pHeaders: Map<String, String>,
            @Body pBody: RFSocialHttp.Body.SendLinkRequest
        ): Observable<RFHttpResponse<RFSocialHttp.Response.SendLinkRequest>>

        @POST("{Path}")
        fun checkLink(
            @Path("Path") pPath: String,
            @HeaderMap pHeaders: Map<String, String>,
            @Body pBody: RFSocialHttp.Body.CheckLinkPermission
        ): Observable<RFHttpResponse<RFSocialHttp.Response.CheckLinkPermission>>

        @POST("{Path}")
        fun setTripTransponder(
            @Path("Path") pPath: String,
            @HeaderMap pHeaders: Map<String, String>,
            @Body pBody: TripHttp.Body.SetTripTransponder
        ): Observable<RFHttpResponse<TripHttp.Response.SetTripTransponder>>

        @POST("{Path}")
        fun utVerifyTransponder(
            @Path("Path") pPath: String,
            @HeaderMap pHeaders: Map<String, String>,
            @Body pBody: UTHttp.Body.ExpressPass
        ): Observable<RFHttpResponse<UTHttp.Response.ExpressPass>>

        @POST("{Path}")
        fun utDeleteTransponder(
            @Path("Path") pPath: String,
            @HeaderMap pHeaders: Map<String, String>,
            @Body pBody: UTHttp.Body.ExpressPass
        ): Observable<RFHttpResponse<UTHttp.Response.ExpressPass>>

        // No header map here, which matches createFeedbackCall sending neither a token nor a
        // language header.
        @POST("{Path}")
        fun createFeedback(
            @Path("Path") pPath: String,
            @Body pBody: RFFeedbackHttp.Body
        ): Observable<RFHttpResponse<RFFeedbackHttp.Response>>

        @POST("{Path}")
        fun requestCredit(
            @Path("Path") pPath: String,
            @HeaderMap pHeaders: Map<String, String>,
            @Body pBody: RFFeedbackHttp.Body.RequestCredit
        ): Observable<RFHttpResponse<RFFeedbackHttp.Response.RequestCredit>>

        @POST("{Path}")
        fun changePlate(
            @Path("Path") pPath: String,
            @HeaderMap pHeaders: Map<String, String>,
            @Body pBody: ProfileHttp.Body.ChangePlate
        ): Observable<RFHttpResponse<ProfileHttp.Response.ChangePlate>>

        //endregion

        /**
         * Downloadable file.
         *
         * @param url  - FULL file url
         */
        @Streaming
        @GET
        fun download(@Url url: String): Observable<ResponseBody>

        //region GraphHopper

        @GET("route")
        fun getGraphHopperRouteCall(
            @HeaderMap pHeaders: Map<String, String>,
            @Query("point") startPoint: String,
            @Query("point") endPoint: String,
            @Query("profile") profile: String,
            @Query("locale") localeCode: String,
            @Query("instructions") instructions: Boolean,
            @Query("heading") heading: Int,
            @Query("ch.disable") chDisable: Boolean,
            @Query("algorithm") algorithm: String,
            @Query("alternative_route.max_paths") routeMaxPaths: Int,
            @Query("alternative_route.max_weight_factor") routeMaxWeightFactor: Int,
            @Query("alternative_route.max_share_factor") routeMaxShareFactor: Int
        ): Observable<GraphHopperRoute.Response.RouteInfo>

        //endregion

    }

    //endregion

    private interface DebugCall {

        /**
         * A fixed relative path, so the debug base URL must end in '/' for this segment to be
         * appended rather than replace the last one.
         */
        @POST("debug_get_region_config")
        fun getRegionConfig(
            @Body pBody: Map<String, String>
        ): Observable<RFHttpResponse<RFRegionConfigHttp.Response>>

    }

}
