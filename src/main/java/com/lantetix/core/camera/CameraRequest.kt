package com.lantetix.core.camera

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.maps.model.LatLng
import com.lantetix.core.LanteTixCallback
import com.lantetix.core.entities.internal.CaptureResult
import com.lantetix.core.entities.internal.VerifyResult
import com.lantetix.core.entities.user.BioIdentity

/**
 * Fluent builder with a protected constructor, so requests are made through Capture or Verify.
 * Every setter writes into the one config that launch hands over.
 */
open class CameraRequest<RESULT_TYPE> protected constructor(
    cls: Class<RESULT_TYPE>,
) {
    protected val config = CameraContract.Config(cls)

    /**
     * Title text shown by the camera screen.
     * @param title (default is empty)
     */
    open fun setTitle(title: String) : CameraRequest<RESULT_TYPE> = apply { config.title = title }

    /**
     * Designate a timeout for the camera.
     * @param timeout any number; a value that cannot be converted falls back to 0 (default 0)
     */
    open fun setTimeout(timeout: Number) : CameraRequest<RESULT_TYPE> = apply { config.timeout = runCatching {
        // Number.toLong() truncates, so 2.9 becomes 2. The fallback of 0 only applies if the
        // conversion throws.
        timeout.toLong()
    }.getOrDefault(0) }

    /**
     * Pass set of polygons the detect should happen in.
     * @param polygons (default empty)
     */
    open fun setRegulationPolygons(polygons: List<List<LatLng>>) : CameraRequest<RESULT_TYPE> = apply { config.regulationPolygons = polygons }

    /**
     * Pass a single polygon the detect should happen in.
     * @param polygon (default empty)
     */
    open fun setRegulationPolygon(polygon: List<LatLng>) : CameraRequest<RESULT_TYPE> = apply { config.regulationPolygons = listOf(polygon) }

    /**
     * Pass set of the bounds of the views where client wants to have their detection.
     * Each entry holds orientations such as top/left/right/bottom,
     * e.g. setBounds([["top", "left"], ["top", "right"], ["bottom", "left"], ["bottom", "right"]]).
     */
    open fun setBounds(bounds: List<Set<String>>) : CameraRequest<RESULT_TYPE> = apply { config.bounds = bounds }

    /**
     * Minimum number of detections.
     */
    open fun setMinimumDetect(minDetectNumber: Int) : CameraRequest<RESULT_TYPE> = apply { config.minDetectNumber = minDetectNumber }

    /**
     * Maximum number of detections.
     */
    open fun setMaximumDetect(maxDetectNumber: Int) : CameraRequest<RESULT_TYPE> = apply { config.maxDetectNumber = maxDetectNumber }

    /**
     * Dismiss delay in milliseconds. Client should avoid this function on production.
     */
    open fun debugSetDismissTimeout(inMilliseconds: Number) : CameraRequest<RESULT_TYPE> = apply { config.dismissDelayInMills = inMilliseconds.toLong() }

    /**
     * Present values of the decisions to client. Client should avoid this function on production.
     */
    open fun showValues(isDebug: Boolean) : CameraRequest<RESULT_TYPE> = apply { config.showValues = isDebug }

    /**
     * Camera start over once it's timeout. Client should avoid this function on production.
     */
    open fun infinityLoop(infinityLoop: Boolean) : CameraRequest<RESULT_TYPE> = apply { config.infinityLoop = infinityLoop }

    fun launch(activity: AppCompatActivity, listener: LanteTixCallback.Result<RESULT_TYPE>) {
        config.resultListener = listener
        // Related identities that also appear in candidates are dropped here using equals(), so
        // setCandidates and setRelated may be called in either order.
        config.related = config.related.filter { it !in config.candidates }

        // The unchecked cast only erases the generic type. The config is published through a
        // static field just before the activity starts.
        CameraActivity.sConfig = config as CameraContract.Config<Any>
        try {
            activity.startActivity(Intent(activity.baseContext, CameraActivity::class.java))
        } catch (e: Throwable) {
            CameraActivity.sConfig = null
            listener.onFailure(e)
        }
    }

    /**
     * The overrides below only narrow the return type to Capture, so a chain can still reach
     * setRealnessEnforcement after them.
     */
    class Capture : CameraRequest<CaptureResult>(CaptureResult::class.java) {
        /**
         * Writes the config directly rather than calling super, with the same effect.
         */
        override fun setMinimumDetect(minDetectNumber: Int) : Capture = apply { config.minDetectNumber = minDetectNumber }

        override fun setTitle(title: String) : Capture {
            super.setTitle(title)
            return this
        }

        override fun setTimeout(timeout: Number) : Capture {
            super.setTimeout(timeout)
            return this
        }

        override fun setRegulationPolygons(polygons: List<List<LatLng>>) : Capture {
            super.setRegulationPolygons(polygons)
            return this
        }

        override fun setRegulationPolygon(polygon: List<LatLng>) : Capture {
            super.setRegulationPolygon(polygon)
            return this
        }

        override fun setBounds(bounds: List<Set<String>>) : Capture {
            super.setBounds(bounds)
            return this
        }

        override fun setMaximumDetect(maxDetectNumber: Int) : Capture {
            super.setMaximumDetect(maxDetectNumber)
            return this
        }

        /**
         * Camera will check if the participant is a real person.
         *
         * @param realnessPreferred realness check is preferred
         * @param realnessRequired realness check is required; this also makes it preferred
         */
        fun setRealnessEnforcement(
            realnessPreferred: Boolean,
            realnessRequired: Boolean,
        ) : Capture = apply {
            // Required implies preferred: (false, true) gives enforced = true and preferred =
            // true, while (true, false) gives enforced = false and preferred = true.
            config.realnessEnforced = realnessRequired
            config.realnessPreferred = realnessPreferred || realnessRequired
        }

        override fun debugSetDismissTimeout(inMilliseconds: Number) : Capture {
            super.debugSetDismissTimeout(inMilliseconds)
            return this
        }

        override fun showValues(isDebug: Boolean) : Capture {
            super.showValues(isDebug)
            return this
        }

        override fun infinityLoop(infinityLoop: Boolean) : Capture {
            super.infinityLoop(infinityLoop)
            return this
        }
    }

    /**
     * setTitle is not overridden here, so after calling it a chain is typed as CameraRequest and
     * no longer exposes the Verify-only setters.
     */
    class Verify : CameraRequest<VerifyResult>(VerifyResult::class.java) {
        /**
         * Interrupt the back action with a dialog using the given title and message.
         */
        fun preventExit(
            interruptOnBackAction: Boolean,
            interruptOnBackTitle: String = "",
            interruptOnBackMessage: String = "",
        ) : Verify = apply {
            // The title and message are stored even when interruptOnBackAction is false. Both
            // default to empty.
            config.interruptOnBackAction = interruptOnBackAction
            config.interruptOnBackTitle = interruptOnBackTitle
            config.interruptOnBackMessage = interruptOnBackMessage
        }

        /**
         * Candidates the detection is compared against.
         */
        fun setCandidates(candidates: Iterable<BioIdentity>) : Verify = apply { config.candidates = candidates.toList() }

        /**
         * Related identities; those also present among the candidates are dropped on launch.
         */
        fun setRelated(related: Iterable<BioIdentity>) : Verify = apply { config.related = related.toList() }

        fun setImageless(imageless: Boolean) : Verify = apply { config.imageless = imageless }

        fun useAwsRecognition(useAWSRecognition: Boolean) : Verify = apply { config.useAWSRecognition = useAWSRecognition }

        /**
         * Writes the config directly rather than calling super, with the same effect.
         */
        override fun setMinimumDetect(minDetectNumber: Int) : Verify = apply { config.minDetectNumber = minDetectNumber }

        override fun setTimeout(timeout: Number) : Verify {
            super.setTimeout(timeout)
            return this
        }

        override fun setRegulationPolygons(polygons: List<List<LatLng>>) : Verify {
            super.setRegulationPolygons(polygons)
            return this
        }

        override fun setRegulationPolygon(polygon: List<LatLng>) : Verify {
            super.setRegulationPolygon(polygon)
            return this
        }

        override fun setBounds(bounds: List<Set<String>>) : Verify {
            super.setBounds(bounds)
            return this
        }

        override fun setMaximumDetect(maxDetectNumber: Int) : Verify {
            super.setMaximumDetect(maxDetectNumber)
            return this
        }

        override fun debugSetDismissTimeout(inMilliseconds: Number) : Verify {
            super.debugSetDismissTimeout(inMilliseconds)
            return this
        }

        override fun showValues(isDebug: Boolean) : Verify {
            super.showValues(isDebug)
            return this
        }

        /**
         * The flag is ignored for verification.
         */
        override fun infinityLoop(infinityLoop: Boolean) : Verify = this
    }
}
