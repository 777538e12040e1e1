/*
 * Runs ML Kit face detection on camera frames and turns the accepted faces into BioIdentityModel
 * lists. Both detect overloads hand an InputImage to execute, which runs the one shared detector
 * and emits a single list when the task finishes. A face is kept only if more than 80% of its box
 * lies inside the frame and its head angles pass a tolerance. Kept faces are ordered largest
 * first, their boxes are flipped for mirrored frames, and untracked faces are dropped, while the
 * bad-angle flag and face count are written to RFConstant.
 */
package com.lantetix.core.utils.face.detection

import android.content.Context
import android.graphics.Rect
import android.util.Log
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.face.FaceDetection
import com.google.mlkit.vision.face.FaceDetector
import com.google.mlkit.vision.face.FaceDetectorOptions
import com.google.mlkit.vision.face.FaceLandmark
import com.lantetix.core.entities.CameraImage
import com.lantetix.core.entities.user.BioIdentityModel
import com.lantetix.core.services.providers.RFLog
import com.lantetix.core.utils.RFConstant
import io.reactivex.Observable
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class FacialDetectionMLKit(context: Context) : FacialDetection {

    /**
     * Every call on this instance uses this one detector, built from getOption; onDestroy closes
     * it.
     */
    private val detector: FaceDetector = FaceDetection.getClient(getOption())

    override fun onDestroy() {
        detector.close()
    }

    override fun detect(image: CameraImage): Observable<List<BioIdentityModel>> {
        // Building the InputImage inside create puts off the NV21 conversion until subscription,
        // and an exception thrown here reaches subscribers through onError.
        return Observable.create<InputImage> {
            val inputImage = InputImage.fromByteArray(
                image.nv21Bytes,
                image.width,
                image.height,
                image.orientation,
                InputImage.IMAGE_FORMAT_NV21
            )
            it.onNext(inputImage)
            it.onComplete()
        }.flatMap {
            execute(it, image.width, image.height, image.orientation, image.isMirrored)
        }
    }

    /**
     * Treats the image as already upright and not mirrored, so inZone and the box flip see
     * rotation 0 and the InputImage's own size.
     */
    fun detect(inputImage: InputImage): Observable<List<BioIdentityModel>> {
        return execute(inputImage, inputImage.width, inputImage.height, 0, false)
    }

    private fun execute(inputImage: InputImage, imageWidth: Int, imageHeight:Int, rotationDegrees: Int, mirrored: Boolean): Observable<List<BioIdentityModel>> {
        // Emits from the ML Kit task listeners: one list per call once detection finishes, or the
        // task's error.
        return Observable.create<List<BioIdentityModel>> { emitter ->
            val result = detector.process(inputImage)
            result.addOnSuccessListener { faces ->
                val results = faces.asSequence().filter{ face ->
                    val inPlace = inZone(face.boundingBox, inputImage.width, inputImage.height, rotationDegrees)
                    // Example: in a 640x480 frame at rotation 0, a 200x200 box from left -50 to
                    // 150 has 150x200 inside, giving 0.75, so it is rejected.
                    inPlace > 0.8
                }.filter { face ->
                        val x = Math.abs(face.headEulerAngleX)
                        val y = Math.abs(face.headEulerAngleY)
                        RFLog.d(TAG, "${faces.size} face(s) detected")
                        //check for good angle
                        RFConstant.badFaceAngle = !(x < 25f && y < 20f)
                        // In debug mode the configured tolerances decide; otherwise any angle
                        // below 90 degrees passes.
                        if (RFConstant.debugEnabled) {
                                    x < RFConstant.debugs.faceToleranceX && y < RFConstant.debugs.faceToleranceY
                                } else
                                   abs(x) < 90f && y < 90f
                }.sortedByDescending { it.boundingBox.width() * it.boundingBox.height() }.map { face ->
                    Log.d(TAG, "face: ${face.trackingId} face.smilingProbability: ${face.smilingProbability} left eye: ${face.leftEyeOpenProbability} right eye: ${face.rightEyeOpenProbability}")
                    // Tracking is enabled in getOption; a face without an id becomes null here and
                    // is removed by the filterNotNull after the map.
                    val trackingId = face.trackingId ?: return@map null

                    var boundingBox = face.boundingBox

                    if (mirrored) {
                        val top = boundingBox.top
                        val bottom = boundingBox.bottom
                        // Reflects the box across the frame's vertical centre; at rotation 90 or
                        // 270 the upright width is the image height. Example: width 640, left 100,
                        // right 200 gives left 440 and right 540.
                        val left = if (rotationDegrees % 180 == 0) {
                            val half = imageWidth / 2
                            half + (half - boundingBox.right)
                        } else {
                            val half = imageHeight / 2
                            half + (half - boundingBox.right)
                        }
                        val right = if (rotationDegrees % 180 == 0) {
                            val half = imageWidth / 2
                            half + (half - boundingBox.left)
                        } else {
                            val half = imageHeight / 2
                            half + (half - boundingBox.left)
                        }
                        boundingBox = Rect(left, top, right, bottom)
                    }

                    // Shorter box side over shorter frame side; a 200x240 box in a 640x480 frame
                    // gives 200/480, about 0.42.
                    val boundingBoxRatio =
                        min(boundingBox.width(), boundingBox.height()).toFloat() /
                                min(imageWidth, imageHeight)

                    val headEulerAngleX = face.headEulerAngleX
                    val headEulerAngleY = face.headEulerAngleY
                    val headEulerAngleZ = face.headEulerAngleZ

                    // CLASSIFICATION_MODE_ALL in getOption is what requests these probabilities.
                    val leftEye = face.leftEyeOpenProbability!!
                    val rightEye = face.rightEyeOpenProbability!!

                    BioIdentityModel(
                        trackingId,
                        boundingBox,
                        boundingBoxRatio,
                        headEulerAngleX,
                        headEulerAngleY,
                        headEulerAngleZ,
                        leftEye,
                        rightEye
                    ).apply {
                        // Stored as x, y pairs in the order left eye, right eye, nose base, mouth
                        // left, mouth right; a missing landmark drops both values, so later pairs
                        // shift forward.
                        this.landmarks = listOf(
                            face.getLandmark(FaceLandmark.LEFT_EYE),
                            face.getLandmark(FaceLandmark.RIGHT_EYE),
                            face.getLandmark(FaceLandmark.NOSE_BASE),
                            face.getLandmark(FaceLandmark.MOUTH_LEFT),
                            face.getLandmark(FaceLandmark.MOUTH_RIGHT),
                        ).map {
                            listOf(it?.position?.x, it?.position?.y)
                        }.flatten().filterNotNull().toFloatArray()
                    }
                }.filterNotNull().toList()
                RFConstant.entryAuditFaceCount = results.size
                Log.d(TAG, "RFConstant.entryAuditFaceCount: ${RFConstant.entryAuditFaceCount}")
                emitter.onNext(results)
                emitter.onComplete()
            }.addOnFailureListener { e ->
                emitter.onError(e)
            }
        }
    }

    /**
     * Tracking supplies the trackingId that execute requires, landmark mode feeds the landmark
     * array, and classification supplies the eye probabilities.
     */
    private fun getOption(): FaceDetectorOptions {
        return FaceDetectorOptions.Builder()
            .setMinFaceSize(0.1f)
            .setContourMode(FaceDetectorOptions.CONTOUR_MODE_NONE)
            .setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_ALL)
            .setLandmarkMode(FaceDetectorOptions.LANDMARK_MODE_ALL)
            .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_FAST)
            .enableTracking()
            .build()
    }

    // Fraction of the face box that lies inside the (rotation-adjusted) image bounds
    fun inZone(face: Rect, w: Int, h: Int, orientation: Int): Float {
        val height = when {
            orientation % 180 == 0 -> h
            else -> w
        }

        val width = when {
            orientation % 180 == 0 -> w
            else -> h
        }

        val start = max(face.left, 0)
        val end = min(face.right, width)

        val start1 = max(face.top, 0)
        val end1 = min(face.bottom, height)


        // Clipped area over full box area, so 1 means the whole box is inside the frame; width and
        // height were swapped above for rotation 90 or 270.
        val faceDistance = (end.toFloat() - start) * (end1 - start1) / face.width() / face.height()

        if (faceDistance < 0.75f)
            RFLog.d(TAG, "inZone: $faceDistance")
        return faceDistance
    }

    companion object{
        private const val TAG = "FacialDetectionMLKit"
    }
}
