/*
 * Scores masks through the shared FaceEngine: detectMask converts the camera orientation and
 * mirroring into an EXIF code, wraps each identity as a FaceResult, runs detectMaskFromYuv over
 * the NV21 frame on the computation scheduler and copies each result's mask value back to maskProb
 * by tracking id. Errors from any step reach the subscriber through onError.
 */
package com.lantetix.core.utils.face.mask

import android.content.Context
import android.media.ExifInterface
import com.lantetix.core.entities.CameraImage
import com.lantetix.core.entities.user.BioIdentityModel
import com.lantetix.core.utils.face.FaceEngine
import com.ttv.face.FaceResult
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

class MaskDetectorTuring(context: Context) : MaskDetector {
    /**
     * Makes onDestroy close the engine at most once per instance.
     */
    private val isEnabled = AtomicBoolean(true)
    private val _context = WeakReference(context.applicationContext)

    init {
        FaceEngine.createInstance(context)
    }

    override fun onDestroy() {
        if(isEnabled.getAndSet(false))
            FaceEngine.close()
    }

    override fun detectMask(image: CameraImage, vararg bioIds: BioIdentityModel)
            : Observable<List<BioIdentityModel>> {
        return detectMask(image, bioIds.asIterable())
    }

    override fun detectMask(image: CameraImage, bioIds: Iterable<BioIdentityModel>)
            : Observable<List<BioIdentityModel>> {
        return Observable.create<List<BioIdentityModel>> { emitter -> try {
                val nv21Bytes = image.nv21Bytes
                val w = image.width
                val h = image.height
                // Mirrored frames map to flip codes, e.g. mirrored at 90 gives TRANSPOSE; an angle
                // outside 0, 90, 180 and 270 falls back to TRANSVERSE.
                val orientation =
                        if(image.isMirrored && image.orientation == 0)
                            ExifInterface.ORIENTATION_FLIP_HORIZONTAL
                        else if(image.isMirrored && image.orientation == 90)
                            ExifInterface.ORIENTATION_TRANSPOSE
                        else if(image.isMirrored && image.orientation == 180)
                            ExifInterface.ORIENTATION_FLIP_VERTICAL
                        else if(image.isMirrored && image.orientation == 270)
                            ExifInterface.ORIENTATION_TRANSVERSE
                        else if(image.orientation == 0)
                            ExifInterface.ORIENTATION_NORMAL
                        else if(image.orientation == 90)
                            ExifInterface.ORIENTATION_ROTATE_90
                        else if(image.orientation == 180)
                            ExifInterface.ORIENTATION_ROTATE_180
                        else if(image.orientation == 270)
                            ExifInterface.ORIENTATION_ROTATE_270
                        else
                            ExifInterface.ORIENTATION_TRANSVERSE

                // Each face goes in with its rectangle, tracking id, realness, brisque and
                // landmarks plus an empty byte array.
                val inputFaces = bioIds.map { FaceResult(it.faceRect.left, it.faceRect.top,
                    it.faceRect.right, it.faceRect.bottom, 0,
                    it.trackingId, it.realness, it.brisque, ByteArray(0), it.landmarks) }
                // If two faces share a tracking id, toMap keeps the last one's mask.
                val faces = execute(nv21Bytes, w, h, orientation, inputFaces)
                    .map { it.trackID to it.mask }
                    .toMap()
                val result = bioIds.toList()
                    .onEach {
                        // A face with no matching result gets 0 rather than -1.
                        it.maskProb = faces[it.trackingId]?.toFloat() ?: 0f
                    }
                emitter.onNext(result)
                emitter.onComplete()
            } catch (t: Throwable) {
                emitter.onError(t)
            }
        }
        .subscribeOn(Schedulers.computation())
    }

    /**
     * Locks this instance, so overlapping calls on one detector run one at a time; the mask values
     * are read back from the same FaceResult list passed to the engine.
     */
    @Synchronized
    private fun execute(yuv: ByteArray, w: Int, h: Int, orientation: Int, faces: List<FaceResult>)
            : List<FaceResult> {
        FaceEngine.getInstance(_context.get()).detectMaskFromYuv(yuv, w, h, orientation, faces)
        return faces
    }
}
