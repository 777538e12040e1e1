/*
 * Wraps the app's HTTP endpoints in RxJava 2 Observables built on Retrofit, OkHttp and Gson, plus
 * two file-download helpers that can report progress. Most request methods follow one path: read a
 * full endpoint URL from RFConstant.fullUrls, get a header map from getHeadersObservable, split
 * the URL at its last '/' into a base URL for createRetrofit and a single path segment for the
 * "{Path}" placeholder, post a typed body, and unwrap the data field of the RFHttpResponse
 * wrapper. A missing URL becomes an InvalidUrlException signalled through the returned Observable.
 * Every client built here shares one RFInterceptor, and the region-config call alone retries
 * through onNetworkRetry.
 */
package com.lantetix.core.services.providers

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.location.Location
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.util.Log

import androidx.core.content.ContextCompat

import com.lantetix.core.LanteTix
import com.lantetix.core.entities.AWSRecognitionHttp
import com.lantetix.core.entities.RFHttpResponse
import com.lantetix.core.entities.RFTripCount
import com.lantetix.core.entities.RequestCreditHttp
import com.lantetix.core.entities.asset.RFRegionConfigHttp
import com.lantetix.core.entities.exceptions.InvalidUrlException
import com.lantetix.core.entities.geograph.RFIncentive
import com.lantetix.core.entities.geograph.RFIncentiveHttp
import com.lantetix.core.entities.geograph.RFLocation
import com.lantetix.core.entities.schedules.RFScheduleHttp
import com.lantetix.core.entities.trip.AuditRecord
import com.lantetix.core.entities.trip.RoutePoint
import com.lantetix.core.entities.trip.TripHttp
import com.lantetix.core.entities.user.ProfileHttp
import com.lantetix.core.entities.user.RFUser
import com.lantetix.core.entities.user.VehicleInfo
import com.lantetix.core.utils.RFConstant
import com.lantetix.core.utils.RxRetry
import com.lantetix.core.utils.isIOException
import com.lantetix.core.utils.toBCP47

import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.Date
import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor

import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.buffer
import okio.Source

import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Streaming
import retrofit2.http.Url
import com.lantetix.core.utils.serverUrl

/**
 * Process-wide provider reached through the companion's get(); it is open so subclasses can change
 * onNetworkRetry, and pInterceptor is protected so they can reuse the shared interceptor.
 */
open class RFHttpsProvider {


    /**
     * Holds the lazily created shared instance and the fixed location of the region-config
     * endpoint.
     */
    companion object {

        private const val TAG = "RFHttpsProvider"

        /**
         * Volatile so that a thread calling get() sees an instance published by create() on
         * another thread without taking the lock.
         */
        @Volatile
        private var instance: RFHttpsProvider? = null

        private val CONFIG_URL_BASE = serverUrl("https://region-config.example/")
        private const val CONFIG_URL_PATH = "get_region_parameters"

        /**
         * Fast path with no lock; only when no instance is set does it fall into the synchronized
         * create().
         */
        fun get(): RFHttpsProvider = instance ?: create()
        /**
         * Drops the shared instance so the next get() builds a fresh provider with its own
         * interceptor; returns false when nothing was set. Observables already built from the old
         * instance keep working.
         */
        fun close(): Boolean {
            return if (instance != null) {
                instance = null
                true
            } else {
                false
            }
        }

        /**
         * Checks instance again under the lock, so two threads that both missed in get() still end
         * up sharing one provider.
         */
        @Synchronized
        private fun create() = instance ?: RFHttpsProvider().also { instance = it }
    }

    /**
     * Built on first use and then added to every client made by createRetrofit and clientBuilder,
     * so all API calls pass through the same logging interceptor.
     */
    protected val pInterceptor by lazy { RFInterceptor() }

    /**
     * Unlike the other calls, this one sends no header map and posts to the fixed CONFIG_URL_BASE
     * and CONFIG_URL_PATH, so it works before any API key or token is available. The environment
     * string is fixed and the numeric version is narrowed to Float for the body.
     */
    fun configAndLocalizationCall(
        packageName:String,
        version: Number,
        latitude:Double,
        longitude:Double
    ):Observable<RFRegionConfigHttp.Response>{
        // The reply is mapped by ConfigAndLocalizationResponseMapper on the IO scheduler, and any
        // error, including one from the mapper, goes to RxRetry, which asks onNetworkRetry whether
        // to resubscribe; resubscribing sends the whole request again.
        return createRetrofit(CONFIG_URL_BASE).configAndLocalization(
            CONFIG_URL_PATH,
            RFRegionConfigHttp.Body(latitude, longitude, "production", version.toFloat(), packageName)
        )
        .observeOn(Schedulers.io())
        .map(ConfigAndLocalizationResponseMapper)
        .retryWhen(RxRetry<Throwable>(::onNetworkRetry, "::configAndLocalizationCall"))
    }

    /**
     * Downloads fileUrl into outputFile and signals through the emitter handed to
     * DownloadCompleteObserver. It uses Retrofit's default client, so neither the shared
     * interceptor nor any custom timeout applies here.
     */
    fun downloadCompleteObservable(fileUrl:String, outputFile: File) = Observable.create<Boolean> {
        val baseUrl = fileUrl.substringBeforeLast('/') + '/'
        val relativeUrl = fileUrl.substringAfterLast('/')
        (Retrofit.Builder().baseUrl(baseUrl)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
            .build().create(RFAPIKeyCall::class.java).download(relativeUrl))
            .observeOn(Schedulers.io()).subscribe(DownloadCompleteObserver(outputFile, it))
    }

    /**
     * Same as downloadProcessObservable, with the Pair<Long, Long> type written out for callers.
     */
    fun downloadCallObservable(fileUrl: String, outputFile: File):Observable<Pair<Long, Long>> =
        downloadProcessObservable(fileUrl, outputFile)

    /**
     * Emits pairs of bytes read so far and content length while writing to outputFile. The same
     * emitter is handed to DownloadProcessLambda, which becomes the progress callback of
     * clientForDownload, and to DownloadProcessObserver, which handles the streamed body.
     */
    fun downloadProcessObservable(fileUrl: String, outputFile: File) =
        Observable.create<Pair<Long, Long>> {
            val baseUrl = fileUrl.substringBeforeLast('/') + '/'
            val relativeUrl = fileUrl.substringAfterLast('/')
            (Retrofit.Builder().baseUrl(baseUrl)
                .client(clientForDownload(DownloadProcessLambda(it)).build())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .build().create(RFAPIKeyCall::class.java).download(relativeUrl))
                .observeOn(Schedulers.io()).subscribe(DownloadProcessObserver(outputFile, it))
        }

    /**
     * Template for the URL-based calls: the URL is read when this method is called, not on
     * subscription, so a URL set later is not picked up by an Observable built earlier. Nothing is
     * sent until the header Observable emits, and each header map it emits triggers one request.
     */
    fun getUserProfileCall(userId: String): Observable<ProfileHttp.Response.Download> =
        RFConstant.fullUrls.postDownloadUserProfile?.let { url ->
            getHeadersObservable().observeOn(Schedulers.io()).flatMap { headers ->
                createRetrofit(url.substringBeforeLast('/')).getProfile(
                    url.substringAfterLast('/'),
                    headers,
                    ProfileHttp.Body.Download(userId)
                ).map { it.data }
            }
        }
            ?: Observable.error(InvalidUrlException())

    /**
     * Posts the user id and the new language code and emits the server's reply data.
     */
    fun updateProfileLanguageCall(userId: String, language: String): Observable<ProfileHttp.Response.UserLanguage> =
        RFConstant.fullUrls.postUpdateProfileLanguage?.let { url ->
            getHeadersObservable().observeOn(Schedulers.io()).flatMap { headers ->
                createRetrofit(url.substringBeforeLast('/')).updateProfileLanguage(
                    url.substringAfterLast('/'),
                    headers,
                    ProfileHttp.Body.UserLanguage(userId, language)
                ).map { it.data }
            }
        }
            ?: Observable.error(InvalidUrlException())

    fun getSignatureCall(userId: String): Observable<ProfileHttp.Response.DownloadSignature> =
        RFConstant.fullUrls.postDownloadUserSignature?.let { url ->
            getHeadersObservable().observeOn(Schedulers.io()).flatMap { headers ->
                createRetrofit(url.substringBeforeLast('/')).getSignature(
                    url.substringAfterLast('/'),
                    headers,
                    ProfileHttp.Body.DownloadSignature(userId)
                ).map { it.data }
            }
        }
            ?: Observable.error(InvalidUrlException())

    /**
     * Request construction lives in the UserVehicleCall function object, which receives the URL,
     * this provider and the user id and is applied to each header map.
     */
    fun getUserVehicleCall(userId: String): Observable<ProfileHttp.Response.DownloadVehicles> =
        RFConstant.fullUrls.postDownloadVehicles?.let { url ->
            getHeadersObservable().observeOn(Schedulers.io()).flatMap(UserVehicleCall(url, this, userId))
        }
            ?: Observable.error(InvalidUrlException())

    /**
     * The start and end dates may be null and are passed to TripHistoryCall unchanged.
     */
    fun getTripHistoryCallV2(
        userId: String,
        startDate: Date?,
        endDate: Date?
    ): Observable<ProfileHttp.Response.TripHistory> =
        RFConstant.fullUrls.postSendTripHistory?.let { url ->
            getHeadersObservable().observeOn(Schedulers.io()).flatMap(TripHistoryCall(url, startDate, endDate, this, userId))
        }
            ?: Observable.error(InvalidUrlException())

    /**
     * Posts the user id and emits the schedules carried in the reply data.
     */
    fun getUserSchedulesCall(userId: String): Observable<RFScheduleHttp.Response.Download> =
        RFConstant.fullUrls.postDownloadUserSchedules?.let { url ->
            getHeadersObservable().observeOn(Schedulers.io()).flatMap { headers ->
                createRetrofit(url.substringBeforeLast('/')).getUserSchedules(
                    url.substringAfterLast('/'),
                    headers,
                    RFScheduleHttp.Body.Download(userId)
                ).map { it.data }
            }
        }
            ?: Observable.error(InvalidUrlException())

    /**
     * Turns both frames into data URIs on the computation scheduler; map keeps the order, so the
     * list always holds frame1 first and frame2 second. Unlike the other calls, the URL is read
     * only after both conversions finish, inside flatMapObservable, so a missing URL surfaces
     * after the bitmap work.
     */
    fun awsRecognition(frame1: Bitmap, frame2: Bitmap):Observable<AWSRecognitionHttp.Response> =
        Observable.fromArray(frame1, frame2).observeOn(Schedulers.computation())
            .map(BitmapToDataUri).toList().observeOn(Schedulers.io())
            .flatMapObservable { faces ->
                (RFConstant.fullUrls.postAWSRecognition?.let { url ->
                    getHeadersObservable().observeOn(Schedulers.io()).flatMap(AwsRecognitionLambda(url, this, faces))
                }
                    ?: Observable.error(InvalidUrlException ()))
            }

    /**
     * tripId, logBase64 and metaBase64 may be null and go into RequestCreditHttp.Body exactly as
     * given, with faceCoverOptions passed through as a map of option to chosen state.
     */
    fun requestCreditCall(
        tripId: String?,
        userId: String,
        comments: String,
        samePeople: Boolean,
        coveredFaces: Boolean,
        backseatPassengers: Boolean,
        children: Boolean,
        faceCoverOptions: Map<String, Boolean>,
        logBase64: String?,
        metaBase64: String?
    ): Observable<RequestCreditHttp.Response> =
        RFConstant.fullUrls.postRequestCredit?.let { url ->
            getHeadersObservable().observeOn(Schedulers.io()).flatMap { headers ->
                createRetrofit(url.substringBeforeLast('/')).requestCredit(
                    url.substringAfterLast('/'),
                    headers,
                    RequestCreditHttp.Body(
                        tripId,
                        userId,
                        comments,
                        samePeople,
                        coveredFaces,
                        backseatPassengers,
                        children,
                        faceCoverOptions,
                        logBase64,
                        metaBase64,
                    )
                ).map { it.data }
            }
        } ?: Observable.error(InvalidUrlException())

    /**
     * Passenger list, entry records and bounds may be null; they, the context and this provider go
     * into CreateTripLambda, which builds the request once headers arrive.
     */
    fun createTripCall(
        userId: String,
        vehicle: VehicleInfo?,
        startLocation: Location,
        startAddress: String?,
        startType:String,
        passengers: Iterable<RFUser>?,
        entryRecords: Map<String, AuditRecord>?,
        bounds: List<Set<String>>?,
        signatureIncluded:Boolean,
        packageName:String,
        context: Context
    ): Observable<TripHttp.Response.CreateTrip> =
        RFConstant.fullUrls.postCreateTrip?.let { url ->
            getHeadersObservable().observeOn(Schedulers.io()).flatMap(CreateTripLambda(url, passengers, context, userId, vehicle, startLocation, startAddress, startType, packageName, this, signatureIncluded, entryRecords, bounds))
        }
            ?: Observable.error(InvalidUrlException())

    /**
     * currentLocation may be null and is passed on to UpdateTripRequest unchanged.
     */
    fun updateTripCall(tripId: String, currentLocation: RFLocation?):Observable<TripHttp.Response.UpdateTrip> =
        RFConstant.fullUrls.postUpdateTrip?.let { url ->
            getHeadersObservable().observeOn(Schedulers.io()).flatMap(UpdateTripRequest(url, tripId, currentLocation, this))
        }
            ?: Observable.error(InvalidUrlException())

    /**
     * Sends the distance and route points collected for the trip in one body and emits the reply
     * data.
     */
    fun updateLocationCall(tripId: String, distance: Float, routePoints: List<RoutePoint>):Observable<TripHttp.Response.UpdateLocation> =
        RFConstant.fullUrls.postUpdateLocation?.let { url ->
            getHeadersObservable().observeOn(Schedulers.io()).flatMap { headers ->
                createRetrofit(url.substringBeforeLast('/')).updateLocation(
                    url.substringAfterLast('/'),
                    headers,
                    TripHttp.Body.UpdateLocation(tripId, distance, routePoints)
                ).map { it.data }
            }
        }
            ?: Observable.error(InvalidUrlException())

    /**
     * Entry records and bounds are keyed and grouped by the caller; AddPassengerCallLambda
     * receives them with the signature flag.
     */
    fun addPassengerCall(tripId: String, users: List<RFUser>, entryRecords: Map<String, AuditRecord>, bounds: List<Set<String>>, signatureIncluded:Boolean):Observable<TripHttp.Response.AddPassenger> =
        RFConstant.fullUrls.postAddPassenger?.let { url ->
            getHeadersObservable().observeOn(Schedulers.io()).flatMap(AddPassengerCallLambda(url, tripId, users, this, signatureIncluded, entryRecords, bounds))
        }
            ?: Observable.error(InvalidUrlException())

    /**
     * The per-rider maps are passed on to UpdatePassengerRequest unchanged, so each one has to be
     * keyed the way the server expects.
     */
    fun updatePassengerCall(
        tripId: String,
        users: List<RFUser>,
        grouping: List<Set<String>>,
        auditDone: Map<String, Int>,
        auditReal: Map<String, Int>,
        realnessScores: Map<String, FloatArray>,
        auditRequired: Map<String, Int>,
        distances: Map<String, Float>,
        isLeft: Map<String, Boolean>,
        signatureIncluded:Boolean
    ):Observable<TripHttp.Response.UpdatePassenger> = RFConstant.fullUrls.postUpdatePassenger?.let { url ->
        getHeadersObservable().observeOn(Schedulers.io()).flatMap(UpdatePassengerRequest(url, tripId, users, this, grouping, auditDone, auditReal, realnessScores, auditRequired, distances, signatureIncluded, isLeft))
    }
        ?: Observable.error(InvalidUrlException())

    /**
     * All closing data, including unknown riders, pending incentive claims and the optional logS3
     * value, is handed to CloseTripFunction together with this provider.
     */
    fun closeTripCall(
        tripId: String,
        closeLocation: Location,
        closeAddress: String,
        route: List<RoutePoint>,
        occupancy: Int,
        riders: Iterable<RFUser>,
        entryRecords: Map<String, AuditRecord>,
        exitRecord: Map<String, AuditRecord>,
        auditRequired: Map<String, Int>,
        auditScores: Map<String, Float>,
        bounds: List<Set<String>>,
        distances: Map<String, Float>,
        unknownRiders: Iterable<AuditRecord>,
        pendingIncentives:Iterable<RFIncentive.ClaimResult>,
        signatureIncluded:Boolean,
        logS3:String?
    ): Observable<TripHttp.Response.CloseTrip> = RFConstant.fullUrls.postCloseTrip?.let { url ->
        getHeadersObservable().observeOn(Schedulers.io()).flatMap(CloseTripFunction(url, riders, unknownRiders, pendingIncentives, tripId, closeLocation, closeAddress, route, occupancy, logS3, this, distances, bounds, entryRecords, exitRecord, auditRequired, auditScores, signatureIncluded))
    }
        ?: Observable.error(InvalidUrlException())

    /**
     * When no dedicated offline-close URL is configured, the body is posted to the normal
     * close-trip URL; the error is raised only when both are null.
     */
    fun closeOfflineTripCall(body: TripHttp.Body.CloseOfflineTrip):Observable<TripHttp.Response.CloseOfflineTrip> =
        (RFConstant.fullUrls.postCloseOfflineTrip ?: RFConstant.fullUrls.postCloseTrip)?.let { url ->
            getHeadersObservable().observeOn(Schedulers.io()).flatMap { headers ->
                createRetrofit(url.substringBeforeLast('/'))
                    .closeOfflineTrip(url.substringAfterLast('/'), headers, body)
                    .map { it.data }
            }
        } ?: Observable.error(InvalidUrlException())

    /**
     * Takes a ready-made CreateTrip body instead of building one, so a trip recorded earlier can
     * be sent as it was stored.
     */
    fun createOfflineTripCall(body: TripHttp.Body.CreateTrip):Observable<TripHttp.Response.CreateTrip> =
        (RFConstant.fullUrls.postCreateTrip ?: RFConstant.fullUrls.postCreateTrip)?.let { url ->
            getHeadersObservable().observeOn(Schedulers.io()).flatMap { headers ->
                createRetrofit(url.substringBeforeLast('/'))
                    .createTrip(url.substringAfterLast('/'), headers, body)
                    .map { it.data }
            }
        } ?: Observable.error(
            InvalidUrlException()
        )

    /**
     * Either date may be null; TripCountCall receives them with the user id and emits the driver's
     * trip counts.
     */
    fun getTripCount(userId: String, startDate: Date?, endDate: Date?): Observable<RFTripCount.Response.AsDriver> =
        RFConstant.fullUrls.postStatisticsDriver?.let { url ->
            getHeadersObservable().observeOn(Schedulers.io()).flatMap(TripCountCall(url, startDate, endDate, this, userId))
        }
            ?: Observable.error(
                InvalidUrlException()
            )

    /**
     * Posts only the user id and emits the RecoveryTrip data from the reply.
     */
    fun recoveryTripCall(userId: String):Observable<TripHttp.Response.RecoveryTrip> =
        RFConstant.fullUrls.postRecoveryTrip?.let { url ->
            getHeadersObservable().observeOn(Schedulers.io()).flatMap { headers ->
                createRetrofit(url.substringBeforeLast('/')).recoveryTrip(
                    url.substringAfterLast('/'),
                    headers,
                    TripHttp.Body.RecoveryTrip(userId)
                ).map { it.data }
            }
        }
            ?: Observable.error(InvalidUrlException())

    /**
     * SurveyStatusLambda receives the region code alongside the user id.
     */
    fun checkSurveyStatus(userId: String, regionCode: String): Observable<TripHttp.Response.SurveyStatus> =
        RFConstant.fullUrls.postRecoveryTrip?.let { url ->
            getHeadersObservable().observeOn(Schedulers.io()).flatMap(SurveyStatusLambda(url, this, userId, regionCode))
        }
            ?: Observable.error(InvalidUrlException())

    /**
     * env is sent in the body as given, next to the survey id.
     */
    fun updateUserSurveyCall(
        userId: String,
        surveyId: Int,
        env: String
    ): Observable<ProfileHttp.Response.UpdateSurvey> =
        RFConstant.fullUrls.postUpdateUserSurvey?.let { url ->
            getHeadersObservable().observeOn(Schedulers.io()).flatMap { headers ->
                createRetrofit(url.substringBeforeLast('/')).updateUserSurvey(
                    url.substringAfterLast('/'),
                    headers,
                    ProfileHttp.Body.UpdateSurvey(userId, surveyId, env)
                ).map { it.data }
            }
        } ?: Observable.error(
            InvalidUrlException()
        )

    /**
     * SignUpUserNextRoundRequest receives the URL, this provider and the user id.
     */
    fun signUpUserNextRound(userId: String): Observable<TripHttp.Response.SignUpUserNextRound> =
        RFConstant.fullUrls.postSignUpUserNextRound?.let { url ->
            getHeadersObservable().observeOn(Schedulers.io()).flatMap(SignUpUserNextRoundRequest(url, this, userId))
        }
            ?: Observable.error(
                InvalidUrlException()
            )

    /**
     * Posts the trip id with the bitmaps and emits the SubmitGroupShot reply data.
     */
    fun submitGroupShot(tripId: String, images: List<Bitmap>): Observable<TripHttp.Response.SubmitGroupShot> {
        // Recorded in shared state as soon as the method is called, before any subscription and
        // even when the URL is missing and the call ends in an error.
        RFConstant.photoCount = images.size
        Log.d(this::class.java.simpleName, "--photoCount--: ${RFConstant.photoCount}")
        return RFConstant.fullUrls.postSubmitGroupShot?.let { url ->
            getHeadersObservable().observeOn(Schedulers.io()).flatMap { headers ->
                createRetrofit(url.substringBeforeLast('/')).submitGroupShot(
                    url.substringAfterLast('/'),
                    headers,
                    TripHttp.Body.SubmitGroupShot(tripId, images)
                ).map { it.data }
            }
        }
            ?: Observable.error(
                InvalidUrlException()
            )

    }

    /**
     * The coordinates are handed to RetrieveIncentiveRequest, which builds the retrieval request
     * for each header map.
     */
    fun retrieveIncentiveCall(
        latitude: Double,
        longitude: Double,
    ):Observable<RFIncentiveHttp.Response.Retrieve> =
        RFConstant.fullUrls.postDownloadIncentives?.let { url ->
            getHeadersObservable().observeOn(Schedulers.io()).flatMap(RetrieveIncentiveRequest(url, this, latitude, longitude))
        } ?: Observable.error(InvalidUrlException())

    /**
     * Takes a fully built claim body and posts it unchanged.
     */
    fun claimIncentiveCall(
        body: RFIncentiveHttp.Body.Claim
    ):Observable<RFIncentiveHttp.Response.Claim> =
        RFConstant.fullUrls.postClaimIncentive?.let { url ->
            getHeadersObservable().observeOn(Schedulers.io()).flatMap { headers ->
                createRetrofit(url.substringBeforeLast('/'))
                    .claimIncentive(url.substringAfterLast('/'), headers, body)
                    .map { it.data }
            }
        }
            ?: Observable.error(InvalidUrlException())

    /**
     * spotId defaults to incentiveId when it is not given. A reply with no body completes with no value.
     */
    fun notifyIncentiveCall(
        driverId:String,
        incentiveId:String,
        spotId: String = incentiveId,
    ):Observable<RFIncentiveHttp.Response.Notify> =
        RFConstant.fullUrls.postNotifyIncentive?.let { url ->
            getHeadersObservable().observeOn(Schedulers.io()).flatMap { headers ->
                createRetrofit(url.substringBeforeLast('/')).notifyIncentive(
                    url.substringAfterLast('/'),
                    headers,
                    RFIncentiveHttp.Body.Notify(driverId, incentiveId, spotId)
                ).flatMapMaybe { Maybe.fromCallable { it.data } }
            }
        } ?: Observable.error(InvalidUrlException())

    // region Private functions

    // Token headers when a token getter is set, otherwise the API key headers, otherwise no headers
    private fun getHeadersObservable():Observable<Map<String, String>> = (LanteTix.INSTANCE?.tokenGetter?.invoke()?.map {
        // Each token the getter emits becomes a header map through HeadersLambda, so a getter that
        // emits again produces another map and another request in the calling flatMap.
        HeadersLambda(it)
    } ?: LanteTix.INSTANCE?.apiKey?.let {
            // Used only when there is no token getter: the API key plus an Accept-Language tag
            // derived from RFConstant.LOCALE. The empty-map fallback lets requests go out without
            // auth headers rather than fail.
            Observable.just(
                mapOf(
                    Pair("x-api-key", it),
                    Pair("Accept-Language", RFConstant.LOCALE.toBCP47())
                )
            )
        }) ?: Observable.just(emptyMap())

    /**
     * Builds a Gson converter from GsonProvider, the same converter createRetrofit sets up inline.
     */
    private fun buildGsonConverterFactory(): Converter.Factory {
        return GsonConverterFactory.create(GsonProvider.create())
    }

    /**
     * Sets a whole-call timeout, 30 seconds by default, that covers connect, write and read
     * together, and adds the shared interceptor.
     */
    private fun clientBuilder(timeOutInSec: Long = 30) = OkHttpClient.Builder().callTimeout(timeOutInSec, TimeUnit.SECONDS).addInterceptor(pInterceptor)

    /**
     * No whole-call timeout is set, so a large file is not cut off; the 60-minute read timeout
     * applies between reads, so only a stalled stream ends the download.
     */
    private fun clientForDownload(onDownload: (bytesRead: Long, contentLength: Long) -> Unit) =
        OkHttpClient.Builder().connectTimeout(20, TimeUnit.SECONDS).writeTimeout(5, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.MINUTES).addInterceptor(object : Interceptor {
                // Wraps the response body so that read progress is reported
                override fun intercept(chain: Interceptor.Chain): Response {
                    // The body is wrapped after proceed so every read of the streamed body, made
                    // later by the observer, goes through the progress callback.
                    val response = chain.proceed(chain.request())
                    // A response with no body is passed through untouched and no progress is
                    // reported.
                    val body = response.body ?: return response
                    return response.newBuilder().body(DownloadResponseBody(body, onDownload)).build()
                }
            })

    // Retries I/O failures only while the active network has no Wi-Fi transport
    internal fun onNetworkRetryNew(e: Throwable, count: Int): Boolean = if (!e.isIOException()) false
        else LanteTix.INSTANCE?.appContext?.let {
            // Without ACCESS_NETWORK_STATE the network cannot be inspected, so the failure is
            // never retried.
            if (ContextCompat.checkSelfPermission(
                    it,
                    Manifest.permission.ACCESS_NETWORK_STATE
                ) != PackageManager.PERMISSION_GRANTED
            ) false
            else if (ContextCompat.getSystemService(it, ConnectivityManager::class.java).let {
                    // Evaluates true, meaning do not retry, when the ConnectivityManager, the
                    // active network's capabilities or both are missing, or when Wi-Fi is present;
                    // only a known non-Wi-Fi network continues to the count check.
                    it?.getNetworkCapabilities(it.activeNetwork)?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) != false
                }) false
            else count < 2
        } ?: false

    // Retries I/O failures only while the active network has no Wi-Fi transport
    internal open fun onNetworkRetry(e: Throwable, count: Int): Boolean = if (!e.isIOException()) false
        else LanteTix.INSTANCE?.appContext?.let {
            // Same checks as onNetworkRetryNew; only the count limit differs.
            if (ContextCompat.checkSelfPermission(
                    it,
                    Manifest.permission.ACCESS_NETWORK_STATE
                ) != PackageManager.PERMISSION_GRANTED
            ) false
            else if (ContextCompat.getSystemService(it, ConnectivityManager::class.java).let {
                    // A missing service or missing capabilities counts the same as Wi-Fi and stops
                    // the retry.
                    it?.getNetworkCapabilities(it.activeNetwork)?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) != false
                }) false
            else count < 3
        } ?: false

    internal fun createRetrofit(baseUrl:String, timeout:Long = 8):RFAPIKeyCall = (Retrofit.Builder()
        .baseUrl(if (!baseUrl.endsWith('/')) "$baseUrl/" else baseUrl)
        .client(OkHttpClient.Builder().callTimeout(timeout, TimeUnit.SECONDS).addInterceptor(pInterceptor).build())
        .addConverterFactory(GsonConverterFactory.create(GsonProvider.create()))
        .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io())))
        .build().create(RFAPIKeyCall::class.java)

    // endregion

    // region Internal Classes

    class RFInterceptor:Interceptor, HttpLoggingInterceptor.Logger {

        // BODY level makes the interceptor read request and response bodies in full, apart from
        // streamed ones, and hand each line to log below.
        private val logging: HttpLoggingInterceptor = HttpLoggingInterceptor(this).apply { level = HttpLoggingInterceptor.Level.BODY }

        // Every request from clients that use this interceptor passes through here.
        override fun intercept(chain: Interceptor.Chain): Response = logging.intercept(chain)

        // Log lines are dropped, so nothing the logging interceptor produces is printed.
        override fun log(message: String) { }
    }

    /**
     * Forwards length and type to the wrapped body and reports progress through onDownload on each
     * read.
     */
    internal class DownloadResponseBody(internal val responseBody: ResponseBody, internal val onDownload:(bytesRead:Long, contentLength:Long) -> Unit): ResponseBody() {
        private var bufferedSource: BufferedSource? = null

        override fun contentLength(): Long = responseBody.contentLength()
        override fun contentType(): MediaType? = responseBody.contentType()
        /**
         * Cached so that repeated source() calls return one stream; a second wrapper would restart
         * the byte counter and read the upstream twice.
         */
        override fun source(): BufferedSource = bufferedSource
            ?: source(responseBody.source()).buffer().let {
            bufferedSource = it
            it
        }

        // Reports the total bytes read so far on every read
        private fun source(upstream: okio.Source): Source = object : ForwardingSource(upstream) {
            // Running total for this body only, starting at zero.
            private var totalBytesRead = 0L

            override fun read(sink: Buffer, byteCount: Long): Long {
                val bytesRead = super.read(sink, byteCount)
                // A read of -1 marks the end of the stream and leaves the total unchanged.
                if (bytesRead != -1L) totalBytesRead += bytesRead
                // Also called on the final -1 read, so the last total is reported twice. Example:
                // reads of 8192 and 4000 bytes on a 12192-byte body report (8192, 12192), (12192,
                // 12192) and (12192, 12192). contentLength can be -1 when the server gives no
                // length.
                onDownload(totalBytesRead, responseBody.contentLength())
                return bytesRead
            }
        }
    }

    /**
     * Retrofit service shared by every call. Apart from download, each endpoint is a POST to a
     * single-segment path taken from the full URL, and its reply is wrapped in RFHttpResponse.
     */
    internal interface RFAPIKeyCall {
        /**
         * "{Path}" is filled from the segment after the last '/'. Retrofit encodes that value by
         * default, so a path containing '/' would not address a deeper route.
         */
        @POST("{Path}")
        fun addPassenger(@Path("Path") path: String, @HeaderMap headers: Map<String, String>,
                         @Body body: TripHttp.Body.AddPassenger): Observable<RFHttpResponse<TripHttp.Response.AddPassenger>>

        @POST("{Path}")
        fun claimIncentive(@Path("Path") path: String, @HeaderMap headers: Map<String, String>,
                           @Body body: RFIncentiveHttp.Body.Claim): Observable<RFHttpResponse<RFIncentiveHttp.Response.Claim>>

        @POST("{Path}")
        fun closeOfflineTrip(@Path("Path") path: String, @HeaderMap headers: Map<String, String>,
                             @Body body: TripHttp.Body.CloseOfflineTrip): Observable<RFHttpResponse<TripHttp.Response.CloseOfflineTrip>>

        @POST("{Path}")
        fun closeTrip(@Path("Path") path: String, @HeaderMap headers: Map<String, String>,
                      @Body body: TripHttp.Body.CloseTrip): Observable<RFHttpResponse<TripHttp.Response.CloseTrip>>

        @POST("{Path}")
        fun compareFaces(@Path("Path") path: String, @HeaderMap headers: Map<String, String>,
                         @Body body: AWSRecognitionHttp.Body): Observable<RFHttpResponse<AWSRecognitionHttp.Response>>

        /**
         * The only POST with no header map, matching configAndLocalizationCall, which sends no API
         * key or token.
         */
        @POST("{Path}")
        fun configAndLocalization(@Path("Path") path: String,
                                  @Body body: RFRegionConfigHttp.Body): Observable<RFHttpResponse<RFRegionConfigHttp.Response>>

        @POST("{Path}")
        fun createTrip(@Path("Path") path: String, @HeaderMap headers: Map<String, String>,
                       @Body body: TripHttp.Body.CreateTrip): Observable<RFHttpResponse<TripHttp.Response.CreateTrip>>

        @GET
        @Streaming
        fun download(@Url fileUrl: String): Observable<ResponseBody>

        @POST("{Path}")
        fun getIncentives(@Path("Path") path: String, @HeaderMap headers: Map<String, String>,
                          @Body body: RFIncentiveHttp.Body.Retrieve): Observable<RFHttpResponse<RFIncentiveHttp.Response.Retrieve>>

        @POST("{Path}")
        fun getProfile(@Path("Path") path: String, @HeaderMap headers: Map<String, String>,
                       @Body body: ProfileHttp.Body.Download): Observable<RFHttpResponse<ProfileHttp.Response.Download>>

        @POST("{Path}")
        fun getSignature(@Path("Path") path: String, @HeaderMap headers: Map<String, String>,
                         @Body body: ProfileHttp.Body.DownloadSignature): Observable<RFHttpResponse<ProfileHttp.Response.DownloadSignature>>

        @POST("{Path}")
        fun getStatisticsDriver(@Path("Path") path: String, @HeaderMap headers: Map<String, String>,
                                @Body body: RFTripCount.Body): Observable<RFHttpResponse<RFTripCount.Response.AsDriver>>

        @POST("{Path}")
        fun getTripHistory(@Path("Path") path: String, @HeaderMap headers: Map<String, String>,
                           @Body body: ProfileHttp.Body.TripHistory): Observable<RFHttpResponse<ProfileHttp.Response.TripHistory>>

        @POST("{Path}")
        fun getUserSchedules(@Path("Path") path: String, @HeaderMap headers: Map<String, String>,
                             @Body body: RFScheduleHttp.Body.Download): Observable<RFHttpResponse<RFScheduleHttp.Response.Download>>

        @POST("{Path}")
        fun getUserVehicles(@Path("Path") path: String, @HeaderMap headers: Map<String, String>,
                            @Body body: ProfileHttp.Body.DownloadVehicles): Observable<RFHttpResponse<ProfileHttp.Response.DownloadVehicles>>

        @POST("{Path}")
        fun notifyIncentive(@Path("Path") path: String, @HeaderMap headers: Map<String, String>,
                            @Body body: RFIncentiveHttp.Body.Notify): Observable<RFHttpResponse<RFIncentiveHttp.Response.Notify>>

        @POST("{Path}")
        fun recoveryTrip(@Path("Path") path: String, @HeaderMap headers: Map<String, String>,
                         @Body body: TripHttp.Body.RecoveryTrip): Observable<RFHttpResponse<TripHttp.Response.RecoveryTrip>>

        @POST("{Path}")
        fun requestCredit(@Path("Path") path: String, @HeaderMap headers: Map<String, String>,
                          @Body body: RequestCreditHttp.Body): Observable<RFHttpResponse<RequestCreditHttp.Response>>

        @POST("{Path}")
        fun signUpUserForNextRound(@Path("Path") path: String, @HeaderMap headers: Map<String, String>,
                                   @Body body: TripHttp.Body.SignUpUserNextRound): Observable<RFHttpResponse<TripHttp.Response.SignUpUserNextRound>>

        @POST("{Path}")
        fun submitGroupShot(@Path("Path") path: String, @HeaderMap headers: Map<String, String>,
                            @Body body: TripHttp.Body.SubmitGroupShot): Observable<RFHttpResponse<TripHttp.Response.SubmitGroupShot>>

        @POST("{Path}")
        fun surveyStatus(@Path("Path") path: String, @HeaderMap headers: Map<String, String>,
                         @Body body: TripHttp.Body.SurveyStatus): Observable<RFHttpResponse<TripHttp.Response.SurveyStatus>>

        @POST("{Path}")
        fun updateLocation(@Path("Path") path: String, @HeaderMap headers: Map<String, String>,
                           @Body body: TripHttp.Body.UpdateLocation): Observable<RFHttpResponse<TripHttp.Response.UpdateLocation>>

        @POST("{Path}")
        fun updatePassenger(@Path("Path") path: String, @HeaderMap headers: Map<String, String>,
                            @Body body: TripHttp.Body.UpdatePassenger): Observable<RFHttpResponse<TripHttp.Response.UpdatePassenger>>

        @POST("{Path}")
        fun updateProfileLanguage(@Path("Path") path: String, @HeaderMap headers: Map<String, String>,
                                  @Body body: ProfileHttp.Body.UserLanguage): Observable<RFHttpResponse<ProfileHttp.Response.UserLanguage>>

        @POST("{Path}")
        fun updateTrip(@Path("Path") path: String, @HeaderMap headers: Map<String, String>,
                       @Body body: TripHttp.Body.UpdateTrip): Observable<RFHttpResponse<TripHttp.Response.UpdateTrip>>

        @POST("{Path}")
        fun updateUserSurvey(@Path("Path") path: String, @HeaderMap headers: Map<String, String>,
                             @Body body: ProfileHttp.Body.UpdateSurvey): Observable<RFHttpResponse<ProfileHttp.Response.UpdateSurvey>>
    }

    // endregion
}
