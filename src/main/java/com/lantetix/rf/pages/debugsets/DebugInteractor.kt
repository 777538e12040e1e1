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
 * Supplies the debug settings screen. Each entry reads and writes shared fields on RFConstant or
 * LocalData, so changes here affect the whole process, not just this screen.
 */
class DebugInteractor(context: Context) : DebugContract.Interactor {
    /**
     * Held weakly so this interactor does not keep an Activity alive. getContext() may therefore
     * return null, and every caller below passes that possible null straight on.
     */
    private val contextWeak = WeakReference(context)
    /**
     * Built once at construction. The lambdas read RFConstant when they are called, not when the
     * list is built, so the cached list still shows current values.
     */
    private val items = initConfig()

    internal fun getContext() = contextWeak.get()

    /**
     * While debug is off the screen gets an empty list, but the built entries are kept and come
     * back unchanged when it is turned on.
     */
    override fun getItems() = if (isDebugEnabled()) items else emptyList()

    override fun isDebugEnabled() = RFConstant.debugEnabled

    /**
     * Returns the value read back from RFConstant rather than the argument, so the caller sees
     * what was actually stored.
     */
    override fun setDebugEnabled(isEnabled: Boolean): Boolean {
        RFConstant.debugEnabled = isEnabled
        return RFConstant.debugEnabled
    }

    /**
     * Persists the current RFConstant settings through RFPreferenceProvider. The context handed
     * over can be null if it has already been collected.
     */
    override fun saveDebug() {
        RFPreferenceProvider.saveConfig(getContext())
    }

    /**
     * The setter and getter of each entry return Observables. getAction always errors for every
     * entry in this list. initValue is a string for every type, whether BOOLEAN, NUMERIC or
     * BUTTON.
     */
    private fun initConfig(): List<DebugContract.Config<*>> {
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
                            // Observable.just is cold, so this assignment runs only once the
                            // returned Observable is subscribed, and then on an io thread. Without
                            // a subscriber nothing is stored.
                            RFConstant.debugs.useMockedLocation = it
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
                            RFConstant.debugs.ignoreTripLimit = it
                            true
                        }
                },
                getter = { Observable.just(false) },
                getAction = { Observable.error(Throwable("Not Supported")) },
                getLabel = {
                    when (RFConstant.debugs.ignoreTripLimit) {
                        true -> "true"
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
                            RFConstant.debugs.enableMirrorCheck = it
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
                            RFConstant.debugs.enableAdHocVoicePrompt = it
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
                setter = {
                    Observable.just(it)
                        .observeOn(Schedulers.io())
                        .map {
                            // The assignment is the last statement in the lambda, so map emits
                            // Unit rather than the stored value. Subscribers only learn that the
                            // write happened.
                            RFConstant.cameraImageCaptureRes = it
                        }
                },
                getter = { Observable.just(RFConstant.cameraImageCaptureRes) },
                getAction = { Observable.error(Throwable("Camera Resolution Action Error")) },
                getLabel = {
                    when (it) {
                        // Any value that matches none of the three RFConstant camera constants
                        // falls through to "unknown resolution", and the stored value is not
                        // changed.
                        RFConstant.CAMERA_LOW_RES -> "low resolution (1024x768)"
                        RFConstant.CAMERA_MEDIUM_RES -> "medium resolution (1920x1080)"
                        RFConstant.CAMERA_HIGH_RES -> "max resolution (2560x1440)"
                        else -> "unknown resolution"
                    }
                }
            ),
            DebugContract.Config(
                header = "Audit Overwrite",
                type = DebugContract.ConfigType.NUMERIC,
                initValue = "4",
                detail = "threshold for determining different people",
                setter = {
                    Observable.just(it)
                        .observeOn(Schedulers.io())
                        .map {
                            // No range check is made, so any number the screen passes in is stored
                            // as the new weight.
                            RFConstant.auditScoreOverwriteWeight = it
                        }
                },
                getter = { Observable.just(RFConstant.auditScoreOverwriteWeight) },
                getAction = { Observable.error(Throwable("Audit Overwrite Action Error")) },
                getLabel = { "current weight: $it" }
            ),
            DebugContract.Config(
                header = "Realness Score",
                type = DebugContract.ConfigType.NUMERIC,
                initValue = "200",
                detail = "Realness count for faces",
                setter = {
                    Observable.just(it)
                        .observeOn(Schedulers.io())
                        .map {
                            RFConstant.realness_target = it
                        }
                },
                getter = { Observable.just(RFConstant.realness_target) },
                getAction = { Observable.error(Throwable("Realness Score Action Error")) },
                getLabel = { "currect target is $it" }
            ),
            DebugContract.Config(
                header = "Realness Total",
                type = DebugContract.ConfigType.NUMERIC,
                initValue = "10",
                detail = "Realness total for faces",
                setter = {
                    Observable.just(it)
                        .observeOn(Schedulers.io())
                        .map {
                            RFConstant.realness_total_limit = it
                        }
                },
                getter = { Observable.just(RFConstant.realness_total_limit) },
                getAction = { Observable.error(Throwable("Realness Total Action Error")) },
                getLabel = { "currect total limit is $it" }
            ),
            DebugContract.Config(
                header = "Camera Close Delay",
                type = DebugContract.ConfigType.NUMERIC,
                initValue = "5000",
                detail = "Wait time before closing camera",
                setter = {
                    Observable.just(it)
                        .observeOn(Schedulers.io())
                        .map {
                            // The label reports this value in milliseconds, so the initValue of
                            // 5000 is shown as a 5000 ms delay.
                            RFConstant.defualt_camera_time_out_time = it
                        }
                },
                getter = { Observable.just(RFConstant.defualt_camera_time_out_time) },
                getAction = { Observable.error(Throwable("Camera Close Delay Action Error")) },
                getLabel = { "currect delay (ms) is $it" }
            ),
            DebugContract.Config(
                header = "Similarity Threshold",
                type = DebugContract.ConfigType.NUMERIC,
                initValue = "100",
                detail = "threshold for passing audit",
                setter = {
                    Observable.just(it)
                        .observeOn(Schedulers.io())
                        .map {
                            RFConstant.SameNessThreshold = it
                        }
                },
                getter = { Observable.just(RFConstant.SameNessThreshold) },
                getAction = { Observable.error(Throwable("Similarity Threshold Action Error")) },
                getLabel = { "currect threshold is $it" }
            ),
            DebugContract.Config(
                header = "Differentiate Threshold",
                type = DebugContract.ConfigType.NUMERIC,
                initValue = "100",
                detail = "threshold for determining different people",
                setter = {
                    Observable.just(it)
                        .observeOn(Schedulers.io())
                        .map {
                            RFConstant.DiffNessThreshold = it
                        }
                },
                getter = { Observable.just(RFConstant.DiffNessThreshold) },
                getAction = { Observable.error(Throwable("Differentiate Threshold Action Error")) },
                getLabel = { "currect threshold is $it" }
            ),
            DebugContract.Config(
                header = "White cover transparency",
                type = DebugContract.ConfigType.NUMERIC,
                initValue = "100",
                detail = "while cover transparency in camera page",
                setter = {
                    Observable.just(it)
                        .observeOn(Schedulers.io())
                        .map {
                            RFConstant.white_cover_transparency = it
                        }
                },
                getter = { Observable.just(RFConstant.white_cover_transparency) },
                getAction = { Observable.error(Throwable("White cover transparency Action Error")) },
                getLabel = { "currect transparency is $it" }
            ),
            DebugContract.Config(
                header = "Face min width",
                type = DebugContract.ConfigType.NUMERIC,
                initValue = "200",
                detail = "Minimum width of the face",
                setter = {
                    Observable.just(it)
                        .observeOn(Schedulers.io())
                        .map {
                            RFConstant.MIN_FACE_WIDTH = it
                        }
                },
                getter = { Observable.just(RFConstant.MIN_FACE_WIDTH) },
                getAction = { Observable.error(Throwable("Face min width Action Error")) },
                getLabel = { "currect min width is $it" }
            ),
            DebugContract.Config(
                header = "Camera2 mode",
                type = DebugContract.ConfigType.NUMERIC,
                initValue = "5",
                detail = "Camera2 mode",
                setter = {
                    Observable.just(it)
                        .observeOn(Schedulers.io())
                        .map {
                            RFConstant.CAMERA2_MODE = it
                        }
                },
                getter = { Observable.just(RFConstant.CAMERA2_MODE) },
                getAction = { Observable.error(Throwable("Camera2 mode Action Error")) },
                getLabel = { "currect mode is $it" }
            ),
            DebugContract.Config(
                header = "Camera Waiting Extension",
                type = DebugContract.ConfigType.NUMERIC,
                initValue = "10",
                detail = "Waiting Extension for user to approach enough ppl",
                setter = {
                    Observable.just(it)
                        .observeOn(Schedulers.io())
                        .map {
                            RFConstant.WATING_TIME_TO_COACH = it
                        }
                },
                getter = { Observable.just(RFConstant.WATING_TIME_TO_COACH) },
                getAction = { Observable.error(Throwable("Camera WTE Action Error")) },
                getLabel = { "currect time is $it" }
            ),
            DebugContract.Config(
                header = "Face Tolerance - Up/Down",
                type = DebugContract.ConfigType.NUMERIC,
                initValue = "90",
                detail = "face detection tolerance along x axle",
                setter = {
                    Observable.just(it)
                        .observeOn(Schedulers.io())
                        .map {
                            RFConstant.TOLERENCE_TILT_UD = it
                        }
                },
                getter = { Observable.just(RFConstant.TOLERENCE_TILT_UD) },
                getAction = { Observable.error(Throwable("Tolerence (tilt - U/D) Action Error")) },
                getLabel = { "currect tolerence is $it point is skipped." }
            ),
            DebugContract.Config(
                header = "Face Tolerance - Left/Right",
                type = DebugContract.ConfigType.NUMERIC,
                initValue = "90",
                detail = "face detection tolerance along y axle",
                setter = {
                    Observable.just(it)
                        .observeOn(Schedulers.io())
                        .map {
                            RFConstant.TOLERENCE_TILT_LR = it
                        }
                },
                getter = { Observable.just(RFConstant.TOLERENCE_TILT_LR) },
                getAction = { Observable.error(Throwable("Tolerence (tilt - LR) Action Error")) },
                getLabel = { "currect tolerence is $it point is skipped." }
            ),
            DebugContract.Config(
                header = "Imageless",
                type = DebugContract.ConfigType.BOOLEAN,
                initValue = "",
                detail = "set to imageless in this region",
                setter = {
                    Toast.makeText(getContext(), "Re-open app required to take effect.", Toast.LENGTH_SHORT).show()
                    Observable.just<Boolean>(it)
                        .observeOn(Schedulers.io())
                        .map {
                            // Only the DEFAULT_REGION key is changed, and entries for other
                            // regions are left as they were. The toast above is shown when setter
                            // is called, before this write runs, and even if the write later
                            // fails.
                            LocalData.imageLessMap[RFConstant.DEFAULT_REGION] = it
                            // The entry emits whatever loadImageType returns. It reloads with the
                            // weakly held context, which may be null here.
                            LocalImageData.loadImageType(getContext())
                        }
                },
                getter = { Observable.just(LocalData.imageLessMap[RFConstant.DEFAULT_REGION]) },
                getAction = { Observable.error(Throwable("Not Supported")) },
                getLabel = { enableMirrorCheck -> "" }
            ),
            DebugContract.Config(
                header = "Clear and Close",
                type = DebugContract.ConfigType.BUTTON,
                initValue = "Proceed",
                detail = "clear cache and close app",
                setter = {
                    Observable.just(true)
                        .observeOn(AndroidSchedulers.mainThread())
                        .flatMap {
                            // The outer chain first hops to the main thread. This inner chain then
                            // moves the server call and the local clearing onto an io thread, so
                            // the main thread is never blocked by them.
                            Observable.just(it)
                                .observeOn(Schedulers.io())
                                .flatMap {
                                    // Local data is cleared only after deleteSchedules() emits. If
                                    // it errors, the map is skipped and both the database and the
                                    // preferences stay intact.
                                    deleteSchedules().map {
                                        // The database is deleted first and the preferences after
                                        // it. Both calls use the same possibly null context.
                                        RFPooling.deleteRoomDatabase(getContext())
                                        clearPreference(getContext())
                                        true
                                    }
                                }
                        }
                },
                getter = { null },
                getAction = { Observable.error(Throwable("clear cache and close app")) },
                getLabel = { "" }
            )
        )
    }

    /**
     * A generic wrapper for responses whose JSON has "ResponseCode" and "Payload" keys. Gson maps
     * those keys onto code and payload.
     */
    data class Response<T>(
        @SerializedName("ResponseCode") val code: Int,
        @SerializedName("Payload") val payload: T
    )
    /**
     * Sent as the JSON body {"user_id": ...} of the POST to delete_all_schedules_user.
     */
    data class DeleteScheduleBody(@SerializedName("user_id") val userId: String)
    /**
     * Reads the boolean "status" field from the payload of that call.
     */
    data class DeleteScheduleResponse(@SerializedName("status") val status: Boolean)

    /**
     * Declares the Retrofit endpoints used for the delete request. It has no implementation here,
     * because Retrofit builds one from these annotations.
     */
    @Suppress("UNUSED")
    private interface HttpsMethods {
        @POST("delete_all_schedules_user")
        fun deleteSchedule(@Body body: DeleteScheduleBody): Observable<Response<DeleteScheduleResponse>>
        fun call()
    }
}
