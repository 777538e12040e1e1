/*
 * Turns the photos, new faces and verification result of a trip audit into the close-trip stream.
 * It scores the audit from the similarity map, then builds two observables: one that terminates
 * the trip through TripCtrl or simply reports success, and one that asks for credit only when a
 * set of conditions holds. The credit branch is flattened through CloseTripRequestCreditOb and
 * zipped with the trip branch mapped by CloseTripStatus. cancelTrip and realFaces are shared
 * mutable holders that are read when invoke runs, so callers must set them before the upstream
 * emits.
 */
package com.lantetix.core.services.providers

import android.location.Location
import android.util.Log

import androidx.appcompat.app.AppCompatActivity

import com.lantetix.core.entities.internal.VerifyResult
import com.lantetix.core.entities.user.BioIdentityModel
import com.lantetix.core.services.holders.RFNetworkHolder
import com.lantetix.core.utils.RFConstant

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlin.jvm.internal.Ref

internal class CloseTripAuditFunction(
    private val activity: AppCompatActivity,
    private val closeTripAfterAudit: Boolean,
    private val location: Location,
    private val cancelTrip: Ref.BooleanRef,
    private val realFaces: Ref.IntRef,
    private val tripId: String,
    private val claimedIncentive: Boolean,
) : (
    Triple<Map<String, List<BioIdentityModel>>,
    List<List<BioIdentityModel>>,
    VerifyResult?>
) -> ObservableSource<out Pair<Boolean, String>> {

    private companion object {
        const val TAG = "TripCtrl"
    }

    override fun invoke(data: Triple<Map<String, List<BioIdentityModel>>,
        List<List<BioIdentityModel>>,
        VerifyResult?>
    ): ObservableSource<Pair<Boolean, String>> {
        val (pictureUribio, newFaces, result) = data
        // Any answer other than true counts as offline, which blocks the credit request below.
        val internet: Boolean = RFNetworkHolder(activity.applicationContext).isConnected() == true
        // The audit is valid when at least offerOccupancy entries are above the threshold, or at
        // least that many equal -1. A null result gives false. For example, with offerOccupancy 3
        // and threshold 0.5, the scores 0.9, 0.8 and 0.2 count 2 and fail, while three -1 entries
        // pass.
        val validAudit: Boolean = result?.let {
            similarity ->
            similarity.similarity.count { it.value > TripCtrl.SIMILARITY_THRESHOLD }
                .let { result ->
                    result >= RFConstant.offerOccupancy
                } || similarity.similarity.count { it.value == -1f }
                .let { result ->
                    result >= RFConstant.offerOccupancy
                }
        } == true

        val resultReferences: Int? = result?.references?.size
        // Only scores above the threshold are counted here, not -1 entries, so this can be lower
        // than the count that made validAudit true.
        val resultSimilarity: Int? = result?.similarity?.let { similarity ->
            similarity.forEach { entry ->
                Log.d(
                    TAG,
                    "similarity: ${entry.value}  - ${entry.key}"
                )
                RFLog.d(
                    TAG,
                    "similarity: ${entry.value}  - ${entry.key}"
                )
            }
            similarity.count{ it.value > TripCtrl.SIMILARITY_THRESHOLD }
        }

        RFLog.d(
            TAG,
            "resultReferences: $resultReferences resultSimilarity: $resultSimilarity validAudit: $validAudit" +
                " offerOccupancy: ${RFConstant.offerOccupancy} isAdHocTrip: ${RFConstant.isAdHocTrip}" +
                "  similarityThreshold: ${TripCtrl.SIMILARITY_THRESHOLD}"
        )
        Log.d(
            TAG,
            "resultReferences: $resultReferences resultSimilarity: $resultSimilarity validAudit: $validAudit" +
                " offerOccupancy: ${RFConstant.offerOccupancy}"
        )
        Log.d(TAG, "SIMILARITY_THRESHOLD: ${TripCtrl.SIMILARITY_THRESHOLD}")

       // Only closeTripAfterAudit terminates the trip; otherwise a success pair with an empty
       // message is emitted at once.
       val tripObservable = if(closeTripAfterAudit){
           RFLog.d(
               TAG,
               "end_trip close trip call"
           )
           // A null result sends an empty similarity map.
           TripCtrl.terminateTripObservable(
               activity,
               location,
               pictureUribio,
               result?.similarity ?: emptyMap(),
               newFaces
           ).subscribeOn(Schedulers.io())
       }else {
           RFLog.d(
               TAG,
               "end_trip keep trip open"
           )
           Observable.just(Pair(true, "")).subscribeOn(Schedulers.io())
       }

        // Credit is requested only when all of these hold: the feature is enabled, a result
        // exists, the trip was not cancelled, the close was not intended, the audit did not both
        // pass and see enough real faces, and the device is online. For example, a passing audit
        // with realFaces 2 and offerOccupancy 3 still requests credit.
        val requestCreditOb = if (
            RFConstant.APP_CONFIG.allowRequestCredit != 0 &&
            result != null &&
            cancelTrip.element == false &&
            result.intentClose == false &&
            (validAudit && realFaces.element >= RFConstant.offerOccupancy).not() &&
            internet
        ) {
            RFLog.d(
                TAG,
                "end_trip start request credit"
            )
            RFLog.d(
                TAG,
                "validAudit: $validAudit cancelTrip: ${cancelTrip.element} result.intentClose: ${result.intentClose}"
            )
            // The flag is true only when allowRequestCredit equals 1.
            TripCtrl.requestCredit(
                activity,
                tripId,
                RFConstant.APP_CONFIG.allowRequestCredit == 1
            )
                .subscribeOn(AndroidSchedulers.mainThread())
        } else {
            RFLog.d(TAG, "end_trip no request credit --> allowRequestCredit: ${RFConstant.APP_CONFIG.allowRequestCredit}")
            RFLog.d(
                TAG,
                "requestCreditOb result: ${result?.isMirrored} "
            )
            RFLog.d(TAG, "requestCreditOb cancelTrip: ${cancelTrip.element} ")
            RFLog.d(TAG, "requestCreditOb result: ${result?.intentClose} ")
            RFLog.d(TAG, "requestCreditOb validAudit: $validAudit ")
            RFLog.d(TAG, "requestCreditOb realFaces: ${realFaces.element} ")
            RFLog.d(TAG, "requestCreditOb offerOccupancy: ${RFConstant.offerOccupancy} ")
            RFLog.d(
                TAG,
                "requestCreditOb (va&&rf>oO): ${(validAudit && realFaces.element >= RFConstant.offerOccupancy)} "
            )
            RFLog.d(TAG, "requestCreditOb internet: $internet ")
            // The empty string gives the zip one item even when no credit is requested.
            Observable.just("")
                .subscribeOn(Schedulers.io())
        }

        // zipWith pairs emissions one to one, so a combined result appears only after both
        // branches emit. observeOn moves the credit chain to the main thread before
        // CloseTripRequestCreditOb runs.
        return tripObservable.map(CloseTripStatus(result, claimedIncentive))
            .zipWith(
                requestCreditOb.observeOn(AndroidSchedulers.mainThread()).flatMap(
                    CloseTripRequestCreditOb(claimedIncentive, activity, tripId)),
                CloseTripJoin
            )

    }
}
