/*
 * Finds faces in NV21 camera frames through FaceEngine and gives each face a track ID that stays
 * the same from frame to frame. Each detect call turns the frame's orientation and mirroring into
 * an orientation code and runs detection on the computation scheduler. It then matches the new
 * face boxes to the previous frame's boxes by how much they overlap. The tracking map and the ID
 * counter are state shared between calls; the map is cleared whenever the frame orientation
 * changes. Each face becomes a BioIdentityModel whose size is measured against the frame's shorter
 * side.
 */
package com.lantetix.core.utils.face.detection

import android.content.Context
import android.graphics.Rect
import com.lantetix.core.entities.CameraImage
import com.lantetix.core.entities.user.BioIdentityModel
import com.lantetix.core.services.providers.RFLog
import com.lantetix.core.utils.face.FaceEngine
import com.ttv.face.FaceResult
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlin.jvm.JvmStatic
import kotlin.math.max
import kotlin.math.min

internal class FacialDetectionTuring(context: Context) : FacialDetection{

    private var orientation = 0;
    /**
     * Maps each track ID to that face's box in the last processed frame; it is rebuilt from
     * scratch on every frame that has earlier tracks.
     */
    private val tracking: MutableMap<Int, Rect> by lazy { HashMap<Int, Rect>() }
    /**
     * Only ever increments, even when tracking is cleared, so an instance never hands out the same
     * track ID twice.
     */
    private val counting = AtomicInteger(0);
    private val _context = WeakReference<Context>(context.applicationContext)

    /**************************************************************************/
    /************************       Facial Detection       ********************/
    /**************************************************************************/
    override fun detect(image: CameraImage): Observable<List<BioIdentityModel>> {
        synchronized(tracking) {
            // Boxes from a different orientation use another coordinate layout, so old tracks are
            // dropped rather than matched against them.
            if (orientation != image.orientation) {
                orientation = image.orientation;
                tracking.clear();
            }
        }

        val context = _context.get();
        val nv21Bytes = image.nv21Bytes;
        val width = image.width;
        val height = image.height;

        // Each mirrored or unmirrored 0/90/180/270 case gets its own engine code; any other
        // orientation value falls through to 7, the same code as mirrored 270.
        val otype = if (image.isMirrored && image.orientation == 0) {
            2
        } else if (image.isMirrored && image.orientation == 90) {
            5;
        } else if (image.isMirrored && image.orientation == 180) {
            4;
        } else if (image.isMirrored && image.orientation == 270) {
            7;
        } else if (image.orientation == 0) {
            1;
        } else if (image.orientation == 90) {
            6;
        } else if (image.orientation == 180) {
            3;
        } else if (image.orientation == 270) {
            8;
        } else {
            7;
        }

        return execute(context, nv21Bytes, width, height, otype)
            .subscribeOn(Schedulers.computation())
            .observeOn(Schedulers.computation())
            .map { results ->
                return@map results.associate {
                    // Results are keyed by box; two faces with identical coordinates collapse into
                    // one entry, and the last one wins.
                    return@associate Rect(it.left, it.top, it.right, it.bottom) to it;
                }
            }.map { faces ->
                if (tracking.isEmpty()) {
                    // This is the first frame or the first after a reset, so every face gets a
                    // fresh ID.
                    faces.entries.forEach { it.value.trackID = counting.getAndIncrement() }
                    tracking.putAll(faces.entries.map { Pair(it.value.trackID, it.key) });
                } else {
                    // Overlap is the intersection area divided by the old box's area. For example,
                    // an old box (0,0,100,100) and a new box (20,0,120,100) intersect in 8000 of
                    // 10000, a ratio of 0.8, so the pair is kept.
                    val mappings = tracking.entries.map { track ->
                        faces.entries.map { face ->
                            Triple(track.key, face.key,
                                area(intersection(face.key, track.value)).toFloat() / area(track.value))
                        }
                    }
                        .flatten()
                        .sortedByDescending { it.third }
                        .filter { it.third > MOVING_TOLERANCE };

                    val mapping = ConcurrentHashMap<Rect, Int>();
                    // This is a greedy pass from the highest overlap down. Each new box takes at
                    // most one track ID, and each ID goes to at most one box.
                    mappings.forEach {
                        // Check mapping of rect
                        if (mapping.containsKey(it.second).not() && mapping.containsValue(it.first).not()) {
                            mapping[it.second] = it.first;
                        }
                    }

                    // Tracks not matched in this frame are dropped here, so a face that disappears
                    // for one frame comes back with a new ID.
                    tracking.clear();
                    faces.entries.forEach {
                        it.value.trackID = if (mapping.containsKey(it.key)) {
                            mapping[it.key]!!;
                        } else {
                            counting.getAndIncrement();
                        };

                        tracking[it.value.trackID] = it.key;
                    }
                }

                return@map faces;
            }.map {
                return@map it.entries.map { face ->
                    return@map BioIdentityModel(face.value.trackID, face.key, min(face.key.width(), face.key.height()).toFloat() / min(image.width, image.height)).apply {
                        landmarks = face.value.landmark;
                        brisque = face.value.brisque;
                        feature = face.value.feature;
                    }
                }
            };
    }

    private fun area(rect: Rect): Int {
        return rect.width() * rect.height();
    }

    private fun intersection(rect1: Rect, rect2: Rect): Rect {
        val l = max(rect1.left, rect2.left);
        val t = max(rect1.top, rect2.top);
        val r = min(rect1.right, rect2.right);
        val b = min(rect1.bottom, rect2.bottom);

        // Clamping right to at least left and bottom to at least top makes boxes that don't
        // overlap yield zero width or height, so their area is 0.
        return Rect(l, t, max(l, r), max(t, b));
    }

    /**************************************************************************/
    /************************               Override               ************/
    /**************************************************************************/

    override fun onDestroy() {

    }

    /**************************************************************************/
    /************************                Static                ************/
    /**************************************************************************/
    companion object {

        private const val TAG = "FacialDetectionTuring";
        /**
         * The ratio must be strictly above this value, meaning more than half of the old box must
         * be covered.
         */
        private const val MOVING_TOLERANCE = 0.5f;
        private val count: AtomicInteger = AtomicInteger(0);

        @JvmStatic
        private fun execute(ctx: Context?, yuvData: ByteArray, w: Int, h: Int, orientation: Int) : Observable<List<FaceResult>>{
            // Emits the detected list once and then completes; any Throwable from the engine is
            // passed to onError instead.
            return Observable.create { emitter ->
                try {
                    val faces = FaceEngine.getInstance(ctx).detectFaceFromYuv(yuvData, w, h, orientation, 1);
                    RFLog.d(TAG, "face_detected : ${faces.size}");
                    emitter.onNext(faces);
                    emitter.onComplete();
                } catch (e: Throwable) {
                    emitter.onError(e);
                }
            }
        }
    }
}
