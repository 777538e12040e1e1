/*
 * Turns a camera capture into a map from anonymous users to that face's biometric samples and a
 * liveness flag. It may first cache the raw capture, then scores each face, picks one
 * representative sample per face, attaches its signature, may write that signature to cacheSigDir
 * and builds the user from it.
 */
package com.lantetix.core.services.providers

import androidx.appcompat.app.AppCompatActivity
import com.lantetix.core.entities.internal.CaptureResult
import com.lantetix.core.entities.user.BioIdentityModel
import com.lantetix.core.entities.user.RFUser
import com.lantetix.core.utils.RFConstant
import java.io.File
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

internal class TripCtrlVerifyHovSignatures(
    private val cacheDir: Ref.ObjectRef<File>,
    private val activity: AppCompatActivity,
    private val cacheSigDir: Ref.ObjectRef<File>
) : Lambda<Map<RFUser, Pair<List<BioIdentityModel>, Boolean>>>(1),
    Function1<CaptureResult, Map<RFUser, Pair<List<BioIdentityModel>, Boolean>>> {

    override fun invoke(cameraResult: CaptureResult): Map<RFUser, Pair<List<BioIdentityModel>, Boolean>> {

        RFLog.d("TripCtrl", "verify_hov calculating signature")

        // The capture is cached only when credit requests or group shots are enabled and the app
        // config does not bypass the entry camera.
        if (RFConstant.APP_CONFIG.allowRequestCredit == 1 || RFConstant.APP_CONFIG.sendGroupshotCtrl > 0) {

            if (!RFConstant.APP_CONFIG.bypassEntryCamera) {
                TripCtrl.saveCache(cameraResult, cacheDir.element)
            }
        }

        val bySure = cameraResult.bioIds
            .mapValues {
                val faceId = it.key
                val model = it.value
                var count = 0
                // the most left face is always accepted, the others need enough real and lit samples
                val sure = if (cameraResult.mostLeftFaceId == null || cameraResult.mostLeftFaceId != faceId) {
                    cameraResult.bioIds[faceId]?.forEach { bio ->
                        if (bio.centerLuminosity > 0.2F && bio.realness > TripCtrl.REALNESS_THRESHOLD) {
                            count = Math.addExact(count, 1)
                        }
                    }
                    count >= TripCtrl.REALNESS_COUNT
                } else {
                    true
                }
                model to sure
            }

        return bySure
            .mapKeys {

                // Real samples score double, so a real sample at 0.3 (0.6) beats a non-real one at
                // 0.5; an empty sample list throws here.
                val luminosity = it.value.first
                    .maxByOrNull { model ->
                        if (model.realness > TripCtrl.REALNESS_THRESHOLD)
                            model.centerLuminosity * 2 else model.centerLuminosity
                    }!!

                luminosity.signature = cameraResult.signatures[it.key]

                // A non-null profile setting decides whether the signature file is written; when
                // it is null, the app-level bypassEntryCamera decides.
                if ((!RFConstant.APP_CONFIG.bypassEntryCamera && RFConstant.PROFILE_CONFIG.bypassEntryCamera == null) || RFConstant.PROFILE_CONFIG.bypassEntryCamera == false) {
                    TripCtrl.saveSig(
                        cameraResult,
                        cacheSigDir.element,
                        "${luminosity.uid}.sig",
                        luminosity.signature!!.joinToString()
                    )
                }

                RFUser.createAnonymous(activity, luminosity)
            }

    }

}
