/*
 * Turns one camera capture into a map of anonymous riders. For each face it decides whether the
 * face passes, picks one sample, attaches that face's signature and may write files to the two
 * cache folders. The folders are held in Ref.ObjectRef so that other steps can swap the File they
 * point to.
 */
package com.lantetix.core.services.providers

import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.lantetix.core.entities.internal.CaptureResult
import com.lantetix.core.entities.user.BioIdentityModel
import com.lantetix.core.entities.user.RFUser
import com.lantetix.core.utils.RFConstant
import java.io.File
import kotlin.jvm.internal.Ref

internal class HovCameraResultMapper(private val cacheDir: Ref.ObjectRef<File>,
                                     private val activity: AppCompatActivity,
                                     private val cacheSigDir: Ref.ObjectRef<File>) : (CaptureResult) -> Map<RFUser, Pair<List<BioIdentityModel>, Boolean>> {

    override fun invoke(cameraResult: CaptureResult): Map<RFUser, Pair<List<BioIdentityModel>, Boolean>> {
        RFLog.d("TripCtrl", "verify_hov calculating signature")
        // The raw capture is cached only when credit requests are on or the group shot control is
        // positive, and only when the entry camera is not bypassed.
        if ((RFConstant.APP_CONFIG.allowRequestCredit == 1 || RFConstant.APP_CONFIG.sendGroupshotCtrl > 0) && !RFConstant.APP_CONFIG.bypassEntryCamera) {
            TripCtrl.saveCache(cameraResult, cacheDir.element)
        }

        // Each face keeps its samples plus whether it passes: the leftmost face always does,
        // the others need enough bright and real samples
        val passedFaceIdsMap = cameraResult.bioIds.mapValues {
            Log.d("TripCtrl", "camera sessionn: cameraResult.bioIds--")
            it.value to (cameraResult.mostLeftFaceId == it.key ||
                    (cameraResult.bioIds[it.key]?.count { faceBio ->
                        if (faceBio.centerLuminosity > .2f &&
                                faceBio.realness > TripCtrl.REALNESS_THRESHOLD) true
                        else false
                    } ?: 0) >= TripCtrl.REALNESS_COUNT)
        }

        // mapKeys keeps each face's samples and pass flag but replaces the face id with an
        // anonymous user. If two faces produce equal users, they collapse into one entry and the
        // later one wins.
        return passedFaceIdsMap.mapKeys { (faceId, _) ->
            Log.d("TripCtrl", "camera sessionn: cameraResult.bioIds")
            // Brightest sample wins, samples above the realness threshold count double
            val selectedFaceBioId = passedFaceIdsMap[faceId]!!.first.maxByOrNull {
                Log.d("TripCtrl", "camera sessionn: it.realness: " + it.realness)
                it.centerLuminosity * (if (it.realness > TripCtrl.REALNESS_THRESHOLD) 2 else 1)
            }!!
            selectedFaceBioId.also {
                it.signature = cameraResult.signatures[faceId.toInt()]
                // The signature file is written when the app config does not bypass the entry
                // camera and the profile value is unset, and also whenever the profile value is
                // false.
                if (!RFConstant.APP_CONFIG.bypassEntryCamera && RFConstant.PROFILE_CONFIG.bypassEntryCamera == null ||
                        RFConstant.PROFILE_CONFIG.bypassEntryCamera == false) {
                    TripCtrl.saveSig(cameraResult,
                            cacheSigDir.element, it.uid + ".sig", it.signature!!.joinToString())
                }
            }
            Log.d("TripCtrl", "camera sessionn: picked: " + selectedFaceBioId.trackingId)
            RFUser.createAnonymous(activity, selectedFaceBioId)
        }
    }


}
