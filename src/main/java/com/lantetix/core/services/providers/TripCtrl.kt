/*
 * Runs the trip flows as RxJava pipelines: checking vehicle occupancy, closing a trip with an
 * audit, and asking for credit, each reporting to a LanteTix callback. Stages hop between threads
 * in a fixed order. Capture or the supplied result comes first, then signature handling on the
 * computation scheduler, then address lookup and incentive claim on io, and finally the callback
 * on the main thread. Every subscription is kept in one shared CompositeDisposable and removed
 * when its pipeline ends. Group-shot JPEGs are cached under a per-trip folder in the app cache,
 * and sendAuditGroupshot later reads that folder back.
 */
package com.lantetix.core.services.providers

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.location.Location
import android.util.Log

import androidx.appcompat.app.AppCompatActivity

import com.lantetix.core.LanteTix
import com.lantetix.core.LanteTixCallback
import com.lantetix.core.camera.CameraRequest
import com.lantetix.core.entities.geograph.RFIncentive
import com.lantetix.core.entities.geograph.RFLocation
import com.lantetix.core.entities.internal.CaptureResult
import com.lantetix.core.entities.internal.VerifyResult
import com.lantetix.core.entities.user.BioIdentityModel
import com.lantetix.core.entities.user.RFUser
import com.lantetix.core.entities.user.VehicleInfo
import com.lantetix.core.utils.HelperUtils
import com.lantetix.core.utils.LoG
import com.lantetix.core.utils.RFConstant
import com.lantetix.core.utils.subDir

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import java.util.Vector

import kotlin.jvm.internal.Ref
import kotlin.math.max
import kotlin.math.min

/**
 * Singleton, so gcDisposable and BLUR_LEVEL_GROUP_SHOT are shared by every pipeline started from
 * any caller.
 */
object TripCtrl {
    const val TAG = "TripCtrl"

    /**
     * Read once when the object initializes, so later config changes do not switch blurring on or
     * off. The blur radius passed to fastBlur is instead read fresh on each call.
     */
    private val BLUR_LEVEL_GROUP_SHOT = RFConstant.APP_CONFIG.blurFacesInGroupShot

    /**
     * Holds live subscriptions from every flow here. subscribeHeld deletes them when they finish,
     * without disposing the others.
     */
    private val gcDisposable = CompositeDisposable()

    /**
     * Subscribes and holds the subscription in gcDisposable only until the pipeline ends, so
     * finished subscribers and what they capture do not pile up there.
     */
    private fun <T : Any> Observable<T>.subscribeHeld(onNext: (T) -> Unit, onError: (Throwable) -> Unit) {
        // The doFinally lambda is built before subscribe returns the Disposable, so it reads the
        // holder only when the pipeline ends. If the pipeline ends during subscribe itself, the
        // holder is still empty at that moment.
        val held = Ref.ObjectRef<Disposable>()
        val disposal = doFinally { held.element?.let { gcDisposable.delete(it) } }
            .subscribe({ onNext(it) }, { onError(it) })
        held.element = disposal
        gcDisposable.add(disposal)
        // Covers the synchronous case above: doFinally already ran with an empty holder, so the
        // finished subscription is removed here instead of staying in the composite.
        if (disposal.isDisposed) gcDisposable.delete(disposal)
    }

    /**
     * Launches the camera, then feeds its capture through signature, address and incentive stages.
     * Only the final stages call the callback, on the main thread.
     */
    fun verifyHOV(activity: AppCompatActivity, userId: String,
                  vehicle: VehicleInfo, incentive: RFIncentive?,
                  location: RFLocation,
                  callback: LanteTixCallback.Result<String>) {
        RFLog.d(TAG, "verify_hov start")

        // Wrapped in Ref so every stage object shares one holder. With no tripId, getTripCacheDir
        // picks a new random folder on each verify.
        val tripCacheDir = Ref.ObjectRef<File>().apply { element = activity.getTripCacheDir() }
        val tripCacheSigDir = Ref.ObjectRef<File>().apply { element = activity.getTripCacheSigDir() }
        Observable.create<CaptureResult> {
            emitter ->
            RFLog.d(TAG, "verify_hov launching camera")
            // smallest occupancy requirement over all offers, 2 when none is known
            val minimumOcc = RFIncentiveProvider.get().getIncentives().asSequence().map {
                it.offers.asSequence().map { it.occReq }.minOrNull() ?: 2
            }.minOrNull() ?: 2


            // The timeout grows with the occupancy asked for. For example, base 10 and factor 5
            // with minimumOcc 2 give 20, in the config's units. entryRealnessControl 0 disables
            // both realness flags, 1 sets only the first, and 2 or more sets both.
            CameraRequest.Capture()
                    .setMinimumDetect(minimumOcc)
                    .setMaximumDetect(RFConstant.APP_CONFIG.maxDetectQuantity)
                    .setTimeout(RFConstant.APP_CONFIG.cameraTimeoutBase +
                            RFConstant.APP_CONFIG.cameraTimeoutFactor * minimumOcc
                    )
                    .setRealnessEnforcement(RFConstant.APP_CONFIG.entryRealnessControl > 0,
                            RFConstant.APP_CONFIG.entryRealnessControl > 1
                    )
                    .launch(activity, VerifyHovCaptureCallback(minimumOcc, emitter, activity, location, userId, vehicle, incentive, callback))
        }.subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(Schedulers.computation())
                .map(TripCtrlVerifyHovSignatures(tripCacheDir, activity, tripCacheSigDir))
                .observeOn(Schedulers.io())
                .flatMap(TripCtrlVerifyHovAddress(activity, location, userId, vehicle, incentive, tripCacheDir))
                .map(TripCtrlVerifyHovIncentive(incentive, location, activity))
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeHeld(TripCtrlVerifyHovSuccess(callback), TripCtrlVerifyHovError(callback, activity))
    }

    /**
     * Same pipeline as verifyHOV, but the camera step is replaced by an already obtained
     * CaptureResult, which is pushed into the stream as is.
     */
    fun verifyHOVNew(activity: AppCompatActivity, userId: String,
                     vehicle: VehicleInfo, incentive: RFIncentive?,
                     location: RFLocation,
                     callback: LanteTixCallback.Result<String>, cameraResult: CaptureResult) {
        RFLog.d(TAG, "verify_hov_new start")

        val tripCacheDir = Ref.ObjectRef<File>().apply { element = activity.getTripCacheDir() }
        val tripCacheSigDir = Ref.ObjectRef<File>().apply { element = activity.getTripCacheSigDir() }
        Observable.create<CaptureResult> {
            emitter ->
            RFLog.d(TAG, "verify_hov launching camera")
            val minimumOcc = RFIncentiveProvider.get().getIncentives().asSequence().map {
                it.offers.asSequence().map { it.occReq }.minOrNull() ?: 2
            }.minOrNull() ?: 2

            emitter.onNext(cameraResult)
        }.subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(Schedulers.computation())
                .map(HovCameraResultMapper(tripCacheDir, activity, tripCacheSigDir))
                .observeOn(Schedulers.io())
                .flatMap(HovAddressFlatMapper(activity, location, userId, vehicle, incentive, tripCacheDir))
                .map(HovIncentiveClaimer(incentive, location, activity))
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeHeld(HovSuccessCallback(callback), HovErrorHandler(callback, activity))
    }






    fun closeTrip(activity: AppCompatActivity,
                  location: Location,
                  closeTripAfterAudit: Boolean,
                  callback: LanteTixCallback.Result<Pair<Boolean, String>>) {
        // With no current trip, the callback gets a NullPointerException and nothing starts.
        val tripId = RFTripProvider.currentTrip()?.tripId
                ?: run { callback.onFailure(NullPointerException("No trip exit")); return }
        // A real tripId makes the folder name deterministic, so sendAuditGroupshot gets the same
        // folder through the same call.
        val tripCacheDir = activity.getTripCacheDir(tripId)

        // Taken before the pipeline starts, so it reflects the grants at the moment close was
        // requested.
        val mayHaveEntry = RFIncentiveProvider.get().incentivesGranted.isNotEmpty()

        val offerGranted = RFIncentiveProvider.get().offerGranted
        // Mutable holders passed to both audit stages, so values set in one stage are visible in
        // the next.
        val credits = Ref.BooleanRef()
        val failed = Ref.IntRef()
        // A second, separate existence check on LanteTix, done after the current trip id was
        // already found.
        if (!LanteTix.get().isTripExist()) {
            callback.onFailure(NullPointerException("No trip exist"))
            return
        }
        RFLog.d(TAG, "end_trip start")
        Observable.create<List<RFUser>> {
            emitter ->
            RFLog.d(TAG, "end_trip get audit candidate")
            emitter.onNext(
                    if (RFIncentiveProvider.get().incentivesGranted.isEmpty()) {
                        emptyList()
                    } else {

                        RFTripProvider.currentTrip()?.getAuditCandidates(2) ?: emptyList()
                    })

            emitter.onComplete()
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(CloseTripAudit(tripCacheDir, failed, activity, offerGranted, credits))
                .observeOn(Schedulers.io())
                .flatMap(CloseTripAuditFunction(activity, closeTripAfterAudit, location, credits, failed, tripId, mayHaveEntry))
                .subscribeHeld(CloseTripSuccessFunction(callback, tripCacheDir), CloseTripErrorFunction(callback))
    }


    /**
     * Decodes every .jpeg in the trip folder on io. Files that throw or decode to null are
     * dropped, and a missing folder yields no bitmaps. The folder and the bitmaps then go to
     * SendAuditGroupshotFunction on the main thread.
     */
    internal fun sendAuditGroupshot(activity: AppCompatActivity, tripId: String): Observable<String> = Observable.create<Pair<File, List<Bitmap>>> {
        val tripCacheDir = activity.getTripCacheDir(tripId)
        RFLog.d(TAG, "sendGroupshot: tripDir: ${tripCacheDir.name}")
        val bitmaps = tripCacheDir.listFiles { _, name -> name.endsWith(".jpeg") }?.map {
            try {
                BitmapFactory.decodeFile(it.path)
            } catch (e: Throwable) {
                null
            }
        }?.filterNotNull() ?: emptyList()
        it.onNext(tripCacheDir to bitmaps)
        it.onComplete()
    }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .flatMap(SendAuditGroupshotFunction(activity, tripId))


    /**
     * Emits the trip id once, resolves URIs on io and runs the request on the main thread.
     * onErrorReturn turns any failure into a normal value, so subscribers never see onError.
     */
    internal fun requestCredit(activity: AppCompatActivity, tripId: String, havePicture: Boolean): Observable<String> = Observable.create<String> {
        it.onNext(tripId)
        it.onComplete()
        Log.d(TAG, "requestCredit start")
    }.subscribeOn(AndroidSchedulers.mainThread()).observeOn(Schedulers.io())
            .map(RequestCreditUrisFunction(activity, tripId))
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap(RequestCreditObFunction(activity, tripId, havePicture))
            .onErrorReturn(RequestCreditErrorFunction)

    internal fun terminateTripObservable(context: Context, location: Location,
                                         audited: Map<String, List<BioIdentityModel>>,
                                         similarityRecord: Map<String, Float>,
                                         unknowns: Iterable<List<BioIdentityModel>>): Observable<Pair<Boolean, String>> {
        // Snapshot of pre-granted incentives taken when this is called, before the address lookup
        // runs.
        val preGranted = RFIncentiveProvider.get().incentivesPreGranted
        return if (LanteTix.get().isTripExist()) {
            AddressProvider.latLngToAddressString(context, location, false)
                    .subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                    .flatMap(TerminateTripAddressFunction(context, location, audited, similarityRecord, unknowns, preGranted))
        } else {
            // When no trip exists, a single failure pair is emitted and no address lookup happens.
            Observable.just(false to "Trip Do Not Exist")
        }
    }


    internal fun Context.getTripCacheDir(tripId: String? = null): File {
        // With a null tripId, each call makes a new UUID folder, so two calls without an id never
        // share a directory.
        val randomId = tripId ?: UUID.randomUUID().toString()
        return cacheDir.subDir(randomId)
    }

    private fun Context.getTripCacheSigDir(tripId: String? = null): File {
        return cacheDir.subDir("rf_sig")
    }


    /**
     * These getters read the app config on every access, so changes apply to the next check.
     */
    internal val REALNESS_COUNT get() = RFConstant.APP_CONFIG.realnessValidCount

    internal val REALNESS_THRESHOLD get() = RFConstant.APP_CONFIG.realnessThreshold

    internal val SIMILARITY_THRESHOLD get() = RFConstant.APP_CONFIG.faceSimilarityThreshold

    /**
     * Writes the frame with the highest LoG() value as the next group shot, and nothing when
     * frames is empty. The index counts existing files, so with groupshot0 and groupshot1 present
     * the new file is groupshot2.jpeg. Faces are blurred only outside ad hoc trips when the blur
     * level is positive.
     */
    internal fun saveCache(result: CaptureResult, dir: File) {
        Log.d(TAG, "CaptureResult - bioIds size: ${result.bioIds.size}  bioId 0: ${result.bioIds[0]?.size} bioId 1: ${result.bioIds[1]?.size}")
        SimpleDateFormat("yyyy_MM_dd_HH_mm", Locale.ENGLISH).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }.format(Date())
        //save groupshot
        val fileName = "groupshot"
        val groupIndex = dir.listFiles { _, name -> name.startsWith(fileName) }?.size ?: 0
        Vector(result.frames).maxByOrNull { it.LoG() }?.let {
        if (!RFConstant.isAdHocTrip && BLUR_LEVEL_GROUP_SHOT > 0) {
            blurFacesBioIds(it, result.bioIds).apply {
                val file = File(dir, "$fileName$groupIndex.jpeg")
                file.createNewFile()
                file.outputStream().use { outputFile ->
                    compress(Bitmap.CompressFormat.JPEG, 100, outputFile)
                }
            }
        } else {
            val file = File(dir, "$fileName$groupIndex.jpeg")
            file.createNewFile()
            file.outputStream().use { outputFile ->
                it.compress(Bitmap.CompressFormat.JPEG, 100, outputFile)
            }
            }
        }
    }

    /**
     * Works on a mutable copy, so the source bitmap stays unchanged. For each entry, the last
     * model's face rectangle is clamped to the image. On a 100-wide image, a rect at left 80 and
     * width 40 becomes x 80, w 20. Empty or off-image rects are skipped.
     */
    private fun blurFacesBioIds(origin: Bitmap, map: Map<Int, List<BioIdentityModel>>): Bitmap {
        val ret = origin.copy(origin.config, true)
        map.forEach {
            it.value.takeIf(List<BioIdentityModel>::isNotEmpty)?.last()?.faceRect?.run {
                val x = max(0, left)
                val y = max(0, top)
                val w = min(origin.width - x, width())
                val h = min(origin.height - y, height())
                if (w > 0 && h > 0) {
                    val fb = Bitmap.createBitmap(origin, x, y, w, h)
                    val blurredBitmap = HelperUtils.fastBlur(fb, RFConstant.APP_CONFIG.blurFacesInGroupShot)
                    val canvas = Canvas(ret)
                    // The blurred patch is drawn back at the same offset, covering only that face
                    // region.
                    canvas.drawBitmap(blurredBitmap, x.toFloat(), y.toFloat(), Paint())
                }
            }
        }
        return ret
    }

    /**
     * Appends sigString to signatureFile because the stream opens in append mode, so repeated
     * calls add to one file. It writes only when the result has at least one frame.
     */
    internal fun saveSig(result: CaptureResult, dir: File, signatureFile: String, sigString: String) {
        val groupIndex = dir.listFiles { _, name -> name.startsWith("sigg") }?.size ?: 0

        Vector(result.frames).maxByOrNull { it.LoG() }?.let {
            val file = File(dir, signatureFile)
            file.createNewFile()
            FileOutputStream(file,true).use { outputFile -> outputFile.write(sigString.toByteArray())
                Log.d(TAG, "save signatures-----")
            }
        }
    }

    /**
     * Same clamping and blurring as blurFacesBioIds, but for a map keyed by String, which is used
     * with VerifyResult.related.
     */
    private fun blurFacesRelated(origin: Bitmap, map: Map<String, List<BioIdentityModel>>): Bitmap {
        val ret = origin.copy(origin.config, true)
        map.forEach {
            it.value.takeIf(List<BioIdentityModel>::isNotEmpty)?.last()?.faceRect?.run {
                val x = max(0, left)
                val y = max(0, top)
                val w = min(origin.width - x, width())
                val h = min(origin.height - y, height())
                if (w > 0 && h > 0) {
                    val fb = Bitmap.createBitmap(origin, x, y, w, h)
                    val blurredBitmap = HelperUtils.fastBlur(fb, RFConstant.APP_CONFIG.blurFacesInGroupShot)
                    val canvas = Canvas(ret)
                    canvas.drawBitmap(blurredBitmap, x.toFloat(), y.toFloat(), Paint())
                }
            }
        }
        return ret
    }
    /**
     * VerifyResult version of saveCache. It uses the same sharpest-frame choice and numbering, but
     * it blurs whenever the level is positive, whether or not the trip is ad hoc.
     */
    internal fun saveCache(result: VerifyResult, dir: File) {
        SimpleDateFormat("yyyy_MM_dd_HH_mm", Locale.ENGLISH).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }.format(Date())
        //save groupshot
        val fileName = "groupshot"
        val groupIndex = dir.listFiles { _, name -> name.startsWith(fileName) }?.size ?: 0
        Vector(result.frames).maxByOrNull { it.LoG() }?.let {
            if (BLUR_LEVEL_GROUP_SHOT > 0) {
                blurFacesRelated(it, result.related).apply {
                    val file = File(dir, "$fileName$groupIndex.jpeg")
                    file.createNewFile()
                    file.outputStream().use { outputFile ->
                        compress(Bitmap.CompressFormat.JPEG, 100, outputFile)
                    }
                }
            } else {
                val file = File(dir, "$fileName$groupIndex.jpeg")
                file.createNewFile()
                file.outputStream().use { outputFile ->
                    it.compress(Bitmap.CompressFormat.JPEG, 100, outputFile)
                }
            }
        }
    }
}
