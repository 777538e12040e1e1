/*
 * Builds the list of debug entries for the debug screen and shows it only while a process-wide
 * debug flag held by RFConstant is on. Each entry is a DebugContract.Config that pairs display
 * text with setter, getter, reset and label functions, which the screen calls to read a value,
 * write a new one or restore a default. The inline setters wrap the new value in an Observable,
 * switch to an io thread and write the matching RFConstant.debugs field there, so subscribers get
 * their result off the calling thread. These inline setters change only in-memory fields;
 * saveDebug is the step that hands the context to RFPreferenceProvider. The context is held
 * weakly, so it can be gone by the time an entry or a save needs it.
 */
package com.lantetix.rf.pages.debugsets

import android.content.Context
import android.widget.Toast
import com.google.gson.annotations.SerializedName
import com.lantetix.rf.services.providers.RFPreferenceProvider
import com.lantetix.rf.utils.RFConstant
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Supplies the debug settings screen. Each entry reads and writes shared fields on RFConstant, so
 * changes here affect the whole process, not just this screen.
 */
class DebugInteractor(context: Context) : DebugContract.Interactor {
    /**
     * A WeakReference keeps this interactor from holding the context alive, so every use must go
     * through getContext, which can return null once the context has been reclaimed.
     */
    private val contextWeak = WeakReference(context)
    /**
     * Built once at construction and returned as the same list on every getItems call while debug
     * is on, so entries are not rebuilt when the flag is toggled.
     */
    private val items = initConfig()

    /**
     * Returns whatever the weak reference still holds; callers such as the Imageless setter and
     * saveDebug pass it on without a null check.
     */
    internal fun getContext() = contextWeak.get()

    /**
     * While debug is off the screen gets an empty list, but items is kept, so turning debug back
     * on shows the same entries again.
     */
    override fun getItems() = if (isDebugEnabled()) items else emptyList()

    /**
     * Reads the shared flag on each call instead of caching it, so a change made anywhere in the
     * process shows up here at once.
     */
    override fun isDebugEnabled() = RFConstant.debugEnabled

    /**
     * Returns the value read back from RFConstant after the write, so the caller sees the stored
     * state and not just the argument it passed.
     */
    override fun setDebugEnabled(isEnabled: Boolean): Boolean {
        RFConstant.debugEnabled = isEnabled
        return RFConstant.debugEnabled
    }

    /**
     * Persistence happens only here; values changed through the inline setters stay in memory
     * until this runs, and a null context from getContext is passed through as it is.
     */
    override fun saveDebug() {
        RFPreferenceProvider.saveConfig(getContext())
    }

    /**
     * The setter and getter of each entry return Observables. getAction puts an entry's default
     * back, or errors where an entry has none. initValue is a string for every type, whether
     * BOOLEAN, NUMERIC or BUTTON.
     */
    private fun initConfig(): List<DebugContract.Config<*>> {
        // Boolean entries give an empty initValue, while numeric entries give their default as a
        // string, for example "3" for Camera Resolution and "5000" for Camera Close Delay.
        return listOf(
            DebugContract.Config(
                header = "User Mock GPS",
                type = DebugContract.ConfigType.BOOLEAN,
                initValue = "",
                detail = "use mock gps insted of gps module",
                setter = {
                    Observable.just(it)
                        .observeOn(Schedulers.io())
                        .map {
                            // This write runs inside map after observeOn(Schedulers.io()), so it
                            // happens on an io thread only once something subscribes, not at the
                            // moment setter is called.
                            RFConstant.debugs.useMockedLocation = it
                            // Emitting true is the success signal passed on to the subscriber of
                            // this setter.
                            true
                        }
                },
                getter = { Observable.just(RFConstant.debugs.useMockedLocation) },
                getAction = { Observable.error(Throwable("Not Supported")) },
                getLabel = { useMockedLocation -> "" }
            ),
            DebugContract.Config(
                header = "Ignore Daily Trip Limit",
                type = DebugContract.ConfigType.BOOLEAN,
                initValue = "",
                detail = "Ignore daily trip limit",
                setter = {
                    Observable.just<Boolean>(it)
                        .observeOn(Schedulers.io())
                        .map {
                            // Unlike the Mock GPS entry, this entry reads through
                            // GetIgnoreTripLimit, while its label below reads the RFConstant field
                            // directly.
                            RFConstant.debugs.ignoreTripLimit = it
                            true
                        }
                },
                getter = GetIgnoreTripLimit,
                getAction = { Observable.error(Throwable("Not Supported")) },
                getLabel = {
                    when (RFConstant.debugs.ignoreTripLimit) {
                        // The label ignores its argument and reads the current field, so after
                        // setting ignoreTripLimit to true the label becomes "true" even if the
                        // value passed in is stale.
                        true -> "true"
                        // The else branch returns "unknown" for any value that is neither true nor
                        // false.
                        false -> "false"
                        else -> "unknown"
                    }
                }
            ),
            DebugContract.Config(
                header = "Mirror Check",
                type = DebugContract.ConfigType.BOOLEAN,
                initValue = "",
                detail = "Enable or Disable mirror check",
                setter = {
                    Observable.just<Boolean>(it)
                        .observeOn(Schedulers.io())
                        .map {
                            // Same pattern as the other boolean entries: the field is written on
                            // an io thread and the entry's getter reads it straight back from
                            // RFConstant.
                            RFConstant.debugs.enableMirrorCheck = it
                            // The label for this entry ignores the flag and always returns an
                            // empty string, so the label text never reflects the current value.
                            true
                        }
                },
                getter = { Observable.just(RFConstant.debugs.enableMirrorCheck) },
                getAction = { Observable.error(Throwable("Not Supported")) },
                getLabel = { enableMirrorCheck -> "" }
            ),
            DebugContract.Config(
                header = "Voice Prompt (ad hoc)",
                type = DebugContract.ConfigType.BOOLEAN,
                initValue = "",
                detail = "Enable or Disable Voice prompt for ad hoc trips",
                setter = {
                    Observable.just<Boolean>(it)
                        .observeOn(Schedulers.io())
                        .map {
                            // The write to enableAdHocVoicePrompt happens on an io thread, like
                            // the other boolean setters.
                            RFConstant.debugs.enableAdHocVoicePrompt = it
                            // This setter emits false after the write, so a subscriber that checks
                            // the emitted value gets false here, while the other inline boolean
                            // setters emit true.
                            false
                        }
                },
                getter = { Observable.just(RFConstant.debugs.enableAdHocVoicePrompt) },
                getAction = { Observable.error(Throwable("Not Supported")) },
                getLabel = { enableMirrorCheck -> "" }
            ),
            DebugContract.Config(
                header = "Camera Resolution",
                type = DebugContract.ConfigType.NUMERIC,
                initValue = "3",
                detail = "Camera image capture resolution",
                setter = SetCameraResolution,
                getter = GetCameraResolution,
                getAction = ResetCameraResolutionAsync,
                getLabel = CameraResolutionLabel
            ),
            DebugContract.Config(
                header = "Audit Overwrite",
                type = DebugContract.ConfigType.NUMERIC,
                initValue = "4",
                detail = "threshold for determining different people",
                setter = SetAuditOverride,
                getter = GetAuditOverride,
                getAction = ResetAuditOverrideAsync,
                getLabel = AuditOverrideLabel
            ),
            DebugContract.Config(
                header = "Realness Score",
                type = DebugContract.ConfigType.NUMERIC,
                initValue = "200",
                detail = "Realness count for faces",
                setter = SetRealnessThresholdAsync,
                getter = GetRealnessThreshold,
                getAction = ResetRealnessThresholdAsync,
                getLabel = RealnessThresholdLabel
            ),
            DebugContract.Config(
                header = "Realness Total",
                type = DebugContract.ConfigType.NUMERIC,
                initValue = "10",
                detail = "Realness total for faces",
                setter = SetRealnessSampleTotalAsync,
                getter = GetRealnessSampleTotal,
                getAction = ResetRealnessSampleTotalAsync,
                getLabel = RealnessSampleTotalLabel
            ),
            DebugContract.Config(
                header = "Camera Close Delay",
                type = DebugContract.ConfigType.NUMERIC,
                initValue = "5000",
                detail = "Wait time before closing camera",
                setter = SetCameraCloseDelayAsync,
                getter = GetCameraCloseDelay,
                getAction = ResetCameraCloseDelayAsync,
                getLabel = CameraCloseDelayLabel
            ),
            DebugContract.Config(
                header = "Similarity Threshold",
                type = DebugContract.ConfigType.NUMERIC,
                initValue = "100",
                detail = "threshold for passing audit",
                setter = SetFaceSimilarityThresholdAsync,
                getter = GetFaceSimilarityThreshold,
                getAction = ResetFaceSimilarityThresholdAsync,
                getLabel = FaceSimilarityThresholdLabel
            ),
            DebugContract.Config(
                header = "Differentiate Threshold",
                type = DebugContract.ConfigType.NUMERIC,
                initValue = "100",
                detail = "threshold for determining different people",
                setter = SetFaceDifferentiateThresholdAsync,
                getter = GetFaceDifferentiateThreshold,
                getAction = ResetFaceDifferentiateThresholdAsync,
                getLabel = FaceDifferentiateThresholdLabel
            ),
            DebugContract.Config(
                header = "White cover transparency",
                type = DebugContract.ConfigType.NUMERIC,
                initValue = "100",
                detail = "while cover transparency in camera page",
                setter = SetWhiteCoverTransparencyAsync,
                getter = GetWhiteCoverTransparency,
                getAction = ResetWhiteCoverTransparencyAsync,
                getLabel = WhiteCoverTransparencyLabel
            ),
            DebugContract.Config(
                header = "Face min width",
                type = DebugContract.ConfigType.NUMERIC,
                initValue = "200",
                detail = "Minimum width of the face",
                setter = SetFaceMinPercentageAsync,
                getter = GetFaceMinPercentage,
                getAction = ResetFaceMinPercentageAsync,
                getLabel = FaceMinPercentageLabel
            ),
            DebugContract.Config(
                header = "Camera2 mode",
                type = DebugContract.ConfigType.NUMERIC,
                initValue = "5",
                detail = "Camera2 mode",
                setter = SetCameraModeAsync,
                getter = GetCameraMode,
                getAction = ResetCameraModeAsync,
                getLabel = CameraModeLabel
            ),
            DebugContract.Config(
                header = "Camera Waiting Extension",
                type = DebugContract.ConfigType.NUMERIC,
                initValue = "10",
                detail = "Waiting Extension for user to approach enough ppl",
                setter = SetWaitingForExtensionAsync,
                getter = GetWaitingForExtension,
                getAction = ResetWaitingForExtensionAsync,
                getLabel = WaitingForExtensionLabel
            ),
            DebugContract.Config(
                header = "Face Tolerance - Up/Down",
                type = DebugContract.ConfigType.NUMERIC,
                initValue = "90",
                detail = "face detection tolerance along x axle",
                setter = SetFaceToleranceXAsync,
                getter = GetFaceToleranceX,
                getAction = ResetFaceToleranceXAsync,
                getLabel = FaceToleranceXLabel
            ),
            DebugContract.Config(
                header = "Face Tolerance - Left/Right",
                type = DebugContract.ConfigType.NUMERIC,
                initValue = "90",
                detail = "face detection tolerance along y axle",
                setter = SetFaceToleranceYAsync,
                getter = GetFaceToleranceY,
                getAction = ResetFaceToleranceYAsync,
                getLabel = FaceToleranceYLabel
            ),
            DebugContract.Config(
                header = "Imageless",
                type = DebugContract.ConfigType.BOOLEAN,
                initValue = "",
                detail = "set to imageless in this region",
                setter = {
                    Toast.makeText(getContext(), "Re-open app required to take effect.", Toast.LENGTH_SHORT).show()
                    // The toast is shown when setter is called, before the write runs, and even
                    // if the write later fails.
                    Observable.just<Boolean>(it)
                        .observeOn(Schedulers.io())
                        .map(ImagelessSetter)
                },
                getter = ImagelessGetter,
                getAction = ResetImagelessAsync,
                getLabel = EmptyLabelFromBoolean
            ),
            DebugContract.Config(
                header = "Clear and Close",
                type = DebugContract.ConfigType.BUTTON,
                initValue = "Proceed",
                detail = "clear cache and close app",
                setter = {
                    // The confirm dialog is built on the main thread; confirming clears the
                    // preferences and closes the app.
                    Observable.just(true)
                        .observeOn(AndroidSchedulers.mainThread())
                        .flatMap(ClearDataDialogSource(this))
                },
                getter = NotSupportedUnit,
                getAction = { Observable.error(Throwable("clear cache and close app")) },
                getLabel = EmptyLabelFromUnit
            )
        )
    }

    /**
     * Gson maps the JSON keys ResponseCode and Payload onto these properties; T is the payload
     * type, such as DeleteScheduleResponse in the deleteSchedule declaration below.
     */
    data class Response<T>(
        @SerializedName("ResponseCode") val code: Int,
        @SerializedName("Payload") val payload: T
    )
    /**
     * Gson serializes this class as a JSON object whose single key is user_id, holding the given
     * string.
     */
    data class DeleteScheduleBody(@SerializedName("user_id") val userId: String)
    /**
     * Reads the boolean from the status key of the payload.
     */
    data class DeleteScheduleResponse(@SerializedName("status") val status: Boolean)

    /**
     * Retrofit builds an implementation of this private interface from its annotations when the
     * interface is passed to a Retrofit instance.
     */
    @Suppress("UNUSED")
    private interface HttpsMethods {
        /**
         * The path is relative and is resolved against the base URL of the Retrofit instance; the
         * body is serialized by whichever converter that instance is configured with.
         */
        @POST("delete_all_schedules_user")
        fun deleteSchedule(@Body body: DeleteScheduleBody): Observable<Response<DeleteScheduleResponse>>
        fun call()
    }
}
