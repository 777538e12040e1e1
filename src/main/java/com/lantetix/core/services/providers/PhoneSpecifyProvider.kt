/*
 * Keeps per-device overrides for camera API, preview size and NNAPI, read from a JSON config whose
 * top-level keys are upper-case "MANUFACTURER_MODEL" IDs. load first downloads the config into a
 * temp file and then renames it over the cached copy in the app's files directory. If the download
 * fails but a non-empty cached copy exists, load carries on with that copy. In both cases the
 * cached file is then parsed into the shared synchronized map. The override getters read that map
 * on every access, so they return null until a load has stored an entry for this device.
 */
package com.lantetix.core.services.providers

import android.content.Context
import android.os.Build
import com.google.gson.Gson
import com.lantetix.core.entities.RFSize
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.util.Collections
import java.util.HashMap
import com.lantetix.core.utils.serverUrl

object PhoneSpecifyProvider {
    // config source
    private val SPECIFY_JSON_URL = serverUrl("https://specify-config.example/android/pm_specify.json")

    /**
     * load writes this map from an IO scheduler thread while getters may read it from any thread.
     * putAll merges, so entries from an earlier load stay unless a later file replaces the same
     * key.
     */
    private val database: MutableMap<String, Map<String, String>> = Collections.synchronizedMap(HashMap<String, Map<String, String>>())

    private fun getCurrentPhone(): Map<String, String> {
        // For example, manufacturer "Acme" and model "x1" give "ACME_X1". An ID with no entry
        // gives an empty map, so every override below is null.
        val phoneID = "${Build.MANUFACTURER.uppercase()}_${Build.MODEL.uppercase()}"
        return database[phoneID] ?: emptyMap()
    }

    /**
     * A new Gson comes from createGson on each access.
     */
    private val gson: Gson get() = createGson()

    fun getOsLevel() = Build.VERSION.SDK_INT
    fun getBrand() = Build.BRAND
    fun getModel() = Build.MODEL
    fun getManufacture() = Build.MANUFACTURER
    /**
     * toInt throws NumberFormatException on a non-numeric value, and that exception reaches the
     * caller of this getter.
     */
    val cameraApi: Int? get() = getCurrentPhone()["camera_api"]?.toInt()?.also {
        RFLog.d(javaClass.simpleName, "Camera API Override: $it")
    }
    /**
     * The entry is itself a JSON string parsed into RFSize. If parsing throws, the error is logged
     * and the result is null, meaning no override.
     */
    val previewDimension: RFSize? get() = getCurrentPhone()["camera_preview_size"]?.let {
        try {
            return@let gson.fromJson(it, RFSize::class.java)
        } catch (_: Throwable) {

        }
        RFLog.d(javaClass.simpleName, "convert error: $it to RFSize")
        return@let null
    }?.also {
        RFLog.d(javaClass.simpleName, "Preview Dimension Override: ${it.width} x ${it.height}")
    }
    /**
     * Only the exact strings "true" or "false" give a value. Anything else, such as "TRUE" or "1",
     * gives null.
     */
    val enableNNAPI: Boolean? get() = getCurrentPhone()["enable_NNAPI"]?.toBooleanStrictOrNull()

    // load config
    fun loadAsync(context: Context) {
        // Errors from load end in onComplete, which only disposes, so a failed load is silent and
        // leaves the map as it was.
        load(context).subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
            .subscribe(object : Observer<Boolean> {
                private var d: Disposable? = null
                override fun onSubscribe(d: Disposable) {
                    this.d = d
                }

                override fun onNext(t: Boolean) {
                }

                override fun onError(e: Throwable) {
                    onComplete()
                }

                override fun onComplete() {
                    if (d != null && d?.isDisposed == false) {
                        d?.dispose()
                    }
                }

            })
    }

    fun load(context: Context): Observable<Boolean> {
        // If the download fails and a non-empty cached file exists, true is emitted so flatMap
        // still parses the cache. Otherwise the download error propagates. On success the new file
        // has already been renamed into place, so loadFromCache reads it.
        return loadFromServer(context).observeOn(Schedulers.io()).onErrorResumeNext { err: Throwable ->
            val cacheFile = File(context.filesDir, "pm_specify.json")
            return@onErrorResumeNext if (cacheFile.exists() && cacheFile.length() > 0) Observable.just(true) else Observable.error(err)
        }.flatMap { loadFromCache(context) }
    }
    internal fun loadFromCache(context: Context): Observable<Boolean> {
        return Observable.create { emitter ->
            val file = File(context.filesDir, "pm_specify.json")
            // A missing or empty cache is reported as false, not as an error.
            if (!file.exists() || file.length() == 0L){
                emitter.onNext(false)
                emitter.onComplete()
                return@create
            }

            try {
                val reader = BufferedReader(
                    FileReader(file)
                )
                val builder = StringBuilder()

                var line: String? = reader.readLine()
                while (line != null) {
                    builder.append(line)
                    builder.append('\n')
                    line = reader.readLine()
                }

                reader.close()

                // The top-level object maps each device ID to an object of setting strings. Any
                // read or parse failure in this block emits false instead of an error.
                val data = gson.fromJson(builder.toString(), Map::class.java)
                database.putAll(data as Map<out String, Map<String, String>>)
                emitter.onNext(true)
                emitter.onComplete()

            }catch (err: Throwable){
                emitter.onNext(false)
                emitter.onComplete()
            }
        }
    }
    private fun loadFromServer(context: Context): Observable<Boolean> {
        return Observable.create { emitter ->
            val file = File(context.filesDir, "pm_specify.json")
            val tmpFile = File(context.filesDir, "pm_specify.json.tmp")
            // clear before call
            if (tmpFile.exists()) {
                // A temporary file is removed and recreated empty so the download writes into a
                // fresh file while the previous config stays in place.
                tmpFile.delete()
            }
            // The download writes into tmpFile, and the per-progress Pair values are ignored in
            // onNext.
            tmpFile.createNewFile()
            RFHttpsProvider.get().downloadCallObservable(SPECIFY_JSON_URL, tmpFile)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(object : Observer<Pair<Long, Long>> {
                    private var d: Disposable? = null

                    override fun onSubscribe(d: Disposable) {
                        this.d = d
                    }

                    override fun onNext(t: Pair<Long, Long>) {
                    }

                    override fun onError(e: Throwable) {
                        if (d != null && d?.isDisposed == false) {
                            d?.dispose()
                        }
                        emitter.onError(e)
                    }

                    override fun onComplete() {
                        if (d != null && d?.isDisposed == false) {
                            d?.dispose()
                        }
                        // The cached file is replaced only once the download completes. An earlier
                        // error leaves the previous cache for load's fallback.
                        tmpFile.renameTo(file)
                        emitter.onNext(true)
                        emitter.onComplete()
                    }
                })
        }
    }

    private fun createGson(): Gson = GsonProvider.create()
}
