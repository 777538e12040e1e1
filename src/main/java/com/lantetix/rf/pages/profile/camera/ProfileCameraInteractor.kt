/*
 * Detects faces in camera frames, keeps a rolling window of realness samples for the currently
 * tracked face, and checks that face against an optional reference identity. Preview frames go
 * through detection, cropping and, when a reference exists, realness evaluation; then a
 * "FACE_DETECTED" event goes out on the shared subject and evaluate is called. Once enough samples
 * look real, evaluate compares the face remotely, falling back to on-device signature similarity,
 * and emits "VERIFY_RESULT". Capture separately builds a signed identity for the caller. All
 * preview and verification subscriptions share one CompositeDisposable, which onDestroy clears.
 */
package com.lantetix.rf.pages.profile.camera

import android.content.Context
import android.graphics.Bitmap
import com.lantetix.core.entities.CameraImage
import com.lantetix.core.entities.user.BioIdentity
import com.lantetix.core.entities.user.BioIdentityModel
import com.lantetix.core.services.providers.RFLog
import com.lantetix.core.utils.RFConstant.APP_CONFIG
import com.lantetix.core.utils.crop
import com.lantetix.core.utils.scale
import com.lantetix.core.utils.face.detection.FacialDetection
import com.lantetix.core.utils.face.realface.RealFace
import com.lantetix.core.utils.face.signature.FaceSignature
import com.lantetix.rf.services.providers.RFHttpsProvider
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.atomic.AtomicBoolean

class ProfileCameraInteractor(
  private val context : Context,
  private val reference : BioIdentity?
) : ProfileCameraContract.Interactor {
  private var faceId : Int? = null
  private val faceDetector : FacialDetection = FacialDetection.get(context)
  private val realnessDetector by lazy { RealFace.get(context) }
  private val signatureGenerator by lazy { FaceSignature.get(context) }

  private val output = PublishSubject.create<Pair<String, Any?>>()
  private val gcDisposable = CompositeDisposable()

  private var samples = arrayListOf<BioIdentityModel>()
  private var isEvaluating = AtomicBoolean(false)

  override fun toSubscribe() : Observable<Pair<String, Any?>> {
    return output.hide()
  }

  private fun isReal() : Boolean {
    // Only samples strictly above realnessThreshold count: with realnessValidCount 3, a window
    // where 3 samples exceed it passes, and one where 2 do fails.
    return samples
      .count { it.realness > APP_CONFIG.realnessThreshold } >= APP_CONFIG.realnessValidCount
  }

  override fun onDestroy() {
    gcDisposable.clear()
  }


  override fun onPreview(image : CameraImage) {
    // The face with the largest facePercentage is used; an empty detection list makes the !!
    // throw, which lands in the error handler and reports a null face.
    val disposable = faceDetector.detect(image)
      .subscribeOn(Schedulers.computation())
      .observeOn(Schedulers.computation())
      .map { it.maxByOrNull { face -> face.facePercentage }!! }
      .flatMap { bioId ->
        val bitmap = image.getBitmap(context)
        // The profile picture uses the face rectangle scaled by 1.2, while faceCrop keeps the
        // tight rectangle that localVerification prefers for signatures.
        bioId.profilePicture = bitmap.crop(bioId.faceRect.scale(1.2))
        bioId.faceCrop = bitmap.crop(bioId.faceRect)

        // A different tracked face restarts the realness sampling
        if (faceId == null || faceId != bioId.trackingId) {
          faceId = bioId.trackingId
          samples.clear()
        }

        reference?.let {
          realnessDetector
            .evaluate(image, bioId)
            .map { _ ->
              image.abort()

              samples.add(bioId)

              // Keeps the window at realnessSampleTotal: with a total of 5, adding a sixth sample
              // drops the oldest.
              if (samples.size > APP_CONFIG.realnessSampleTotal) {
                samples.removeFirstOrNull()
              }

              bioId
            }
        } ?: run {
          image.abort()

          Observable.just(bioId)
        }
      }
      .subscribe({ bioId ->
        output.onNext("FACE_DETECTED" to bioId)

        val b = bioId ?: return@subscribe
        evaluate(b)
      }, {
        image.abort()
        output.onNext("FACE_DETECTED" to null)
      })

    gcDisposable.add(disposable)
  }


  /**
   * The signature is generated from the tight face crop and the profile picture from the
   * 1.2-scaled crop; the frame is aborted on success and on error, and onErrorReturn rethrows so
   * the caller still sees the failure.
   */
  override fun onCapture(image : CameraImage) : Observable<BioIdentity> {
    return faceDetector.detect(image)
      .subscribeOn(Schedulers.computation())
      .observeOn(Schedulers.computation())
      .map { it.maxByOrNull { face -> face.facePercentage }!! }
      .flatMap { bioId ->
        val bitmap = image.getBitmap(context)

        signatureGenerator
          .generate(bitmap.crop(bioId.faceRect))
          .map {
            bioId.profilePicture = bitmap.crop(bioId.faceRect.scale(1.2))
            bioId.signature = it

            bioId
          }
      }
      .map<BioIdentity> { bioId ->
        image.abort()

        bioId
      }
      .onErrorReturn {
        image.abort()

        throw it
      }
  }


  /**
   * Synchronized so concurrent preview results cannot both pass the isReal and flag check; once
   * set, the flag blocks further verifications, and only the error handler clears it.
   */
  @Synchronized
  private fun evaluate(bioId : BioIdentityModel) {
    val ref = reference ?: return
    if (isReal() && !isEvaluating.get()) {
      isEvaluating.set(true)

      val disposable = Observable
        .just(bioId)
        .subscribeOn(Schedulers.computation())
        .flatMap {
          // Remote comparison when both pictures exist, on-device signature comparison otherwise or on failure
          if (bioId.profilePicture != null && ref.profilePicture != null) {
            awsVerification(bioId.profilePicture!!, ref.profilePicture!!)
              .subscribeOn(Schedulers.io())
              .onErrorResumeNext { error: Throwable ->
                localVerification(bioId, ref)
                  .subscribeOn(Schedulers.computation())
              }
          } else {
            localVerification(bioId, ref)
              .subscribeOn(Schedulers.computation())
          }
        }
        .subscribe({ isSame ->
          output.onNext("VERIFY_RESULT" to isSame)
        }, { error ->
          RFLog.e("evaluate", error)
          isEvaluating.set(false)
        })

      gcDisposable.add(disposable)
    }
  }

  private fun awsVerification(sample : Bitmap, reference : Bitmap) : Observable<Boolean> {
    return RFHttpsProvider.get()
      .awsRecognition(sample, reference)
      .subscribeOn(Schedulers.io())
      .observeOn(Schedulers.io())
      .map { results ->
        RFLog.d(javaClass.simpleName, String.format("AWS Verification: %.2f%%", results.similarity * 100))

        // The match decision comes from the provider's isSame; similarity is only logged as a
        // percentage.
        results.isSame
      }
  }

  private fun localVerification(
    bioId : BioIdentityModel,
    reference : BioIdentity
  ) : Observable<Boolean> {
    // With no reference signature the face counts as different rather than raising an error.
    return if (reference.signature == null) {
      Observable.just(false)
    } else {
      signatureGenerator
        .generate(bioId.faceCrop ?: bioId.profilePicture!!)
        .subscribeOn(Schedulers.computation())
        .observeOn(Schedulers.io())
        .map {
          bioId.signature = it

          // The new signature is stored on the sample before comparison, and only similarity
          // strictly above faceSimilarityThreshold counts as a match.
          bioId.similarTo(reference) > APP_CONFIG.faceSimilarityThreshold
        }
    }
  }
}
