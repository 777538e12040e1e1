/*
 * Manages files in the app's private storage: it writes bitmaps into caller-chosen or cache
 * directories, downloads a model file and several image sets into fixed names under filesDir,
 * reads those files back and keeps a small rolling set of GPX files in the cache. Each download
 * method first deletes and recreates its target files on the calling thread, then returns an
 * Observable that streams progress pairs from RFHttpsProvider on the io scheduler. The getters
 * rebuild the same paths and accept a file only when it exists and passes a minimum length check.
 * Download and getter therefore have to agree on the file names and thresholds.
 */
package com.lantetix.rf.services.holders

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.os.StatFs
import com.lantetix.core.entities.exceptions.DataDoNotExistException
import com.lantetix.core.entities.exceptions.NotEnoughPylonException
import com.lantetix.rf.services.providers.RFHttpsProvider
import com.lantetix.rf.services.providers.RFPreferenceProvider
import io.reactivex.Observable
import io.reactivex.rxkotlin.toObservable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import kotlin.Pair
import com.lantetix.core.utils.serverUrl

class RFFileHolder(private val context: Context) {
    /**
     * Fixed to UTC and an English locale, so the same instant always gives the same text, made
     * only of digits and underscores, which is safe to use as a file name.
     */
    private val dateFormatter: SimpleDateFormat = SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.ENGLISH).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }

    /**
     * The directory is created eagerly at call time, but the file is written inside map on the io
     * scheduler only after subscription.
     */
    fun saveFile(src: Any, directory: File, name: String = ""): Observable<File> {
        if (!directory.exists()) {
            directory.mkdirs()
        }
        // This rejects a path that already exists as a regular file. A directory that mkdirs
        // failed to create still falls through to the else branch.
        return if (directory.exists() && !directory.isDirectory) {
            Observable.error(Throwable("Selected directory is not a directory"))
        } else {
            Observable.just(src).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).map {
                var fm = name
                if (fm.isBlank()) {
                    // A blank name becomes a UUID with its four hyphens removed, which leaves 32
                    // hex characters.
                    fm = UUID.randomUUID().toString().replace("-", "")
                }
                return@map if (it is Bitmap) {
                    // The extension is appended even when the caller gave a name, so passing
                    // "photo" produces "photo.jpeg".
                    fm += ".jpeg"
                    val format = Bitmap.CompressFormat.JPEG
                    val file = File(directory, fm)
                    if (!file.exists()) {
                        file.createNewFile()
                    }
                    val stream = FileOutputStream(file)
                    // Quality 100 is the maximum JPEG quality that compress accepts.
                    it.compress(format, 100, stream)
                    stream.close()
                    file
                } else {
                    val file = File(directory, fm)
                    if (!file.exists()) {
                        file.createNewFile()
                    }
                    FileOutputStream(file).close()
                    file
                }
            }
        }
    }

    /**
     * Directories are removed with all their contents. For a plain file, the boolean result of
     * delete is discarded.
     */
    fun deleteFile(file: File) {
        if (file.isDirectory) {
            file.deleteRecursively()
        } else {
            file.delete()
        }
    }

    /**
     * Saves into cacheDir, which the system may clear when storage runs low.
     */
    fun saveCache(src: Any, name: String = ""): Observable<File> {
        return saveFile(src, context.cacheDir, name)
    }

    // FACENET

    fun downloadFacenet(): Observable<Pair<Long, Long>> {
        // The free-space check runs before any existing model is deleted, so a failed check leaves
        // the current model untouched.
        return if (availableStorage >= FACENET_MODEL_SIZE) {
            val file = File(context.filesDir, FACENET_FILE_NAME)
            if (file.exists()) {
                file.delete()
            }
            // The empty target file is created on the calling thread when this method is called,
            // not when the result is subscribed.
            file.createNewFile()
            Observable.just(file).observeOn(Schedulers.io()).flatMap {
                RFHttpsProvider.get().downloadCallObservable(FACENET_URL, it)
            }
        } else {
            // The exception receives the required size in bytes.
            Observable.error(NotEnoughPylonException(FACENET_MODEL_SIZE))
        }
    }

    fun getFacenetModelObservable(): Observable<File> {
        return Observable.create { emitter ->
            val file = File(context.filesDir, FACENET_FILE_NAME)
            if (file.exists()) {
                // A file shorter than FACENET_MODEL_SIZE counts as an incomplete download. It is
                // deleted so the model is re-downloaded, and the error is reported as if the file
                // were missing.
                if (file.length() < FACENET_MODEL_SIZE) {
                    file.delete()
                    emitter.onError(DataDoNotExistException("Model do not exist"))
                } else {
                    emitter.onNext(file)
                    emitter.onComplete()
                }
            } else {
                emitter.onError(DataDoNotExistException("Model do not exist"))
            }
        }
    }

    /**
     * This is the blocking counterpart of getFacenetModelObservable. It uses the same size check
     * but leaves a short file on disk.
     */
    fun getFacenetModel(): File {
        val file = File(context.filesDir, FACENET_FILE_NAME)
        if (!file.exists() || file.length() < FACENET_MODEL_SIZE) {
            throw DataDoNotExistException("Model do not exist")
        }
        return file
    }

    // BANNER
    /**
     * Downloads the banners into "banner_light.png" and "banner_dark.png".
     * @return download progress of both files
     */
    fun downloadBanners(region: String, lightUrl: String, darkUrl: String): Observable<Pair<Long, Long>> {
        // Both targets are truncated before either download starts, so getBanners returns an empty
        // list until both files are written again.
        val light = File(context.filesDir, "banner_light.png")
        if (light.exists()) {
            light.delete()
        }
        light.createNewFile()
        val observeLight = Observable.just(light)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .flatMap { RFHttpsProvider.get().downloadCallObservable(lightUrl, it) }

        val dark = File(context.filesDir, "banner_dark.png")
        if (dark.exists()) {
            dark.delete()
        }
        dark.createNewFile()
        val observeDark = Observable.just(dark)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .flatMap { RFHttpsProvider.get().downloadCallObservable(darkUrl, it) }
            .subscribeOn(Schedulers.io())
        // The merged stream runs both downloads concurrently and interleaves their progress pairs.
        // An error from either one terminates the whole stream.
        return observeLight.mergeWith(observeDark)
    }

    /**
     * @return banner files like: [ "banner_light.png", "banner_dark.png" ], or an empty list if one is missing
     */
    fun getBanners(region: String): List<File> {
        val light = File(context.filesDir, "banner_light.png")
        // Files of 66 bytes or less are treated as missing. Both files must pass, otherwise the
        // result is empty instead of partial.
        if (light.exists() && light.length() > 66) {
            val dark = File(context.filesDir, "banner_dark.png")
            if (dark.exists() && dark.length() > 66) {
                return listOf(light, dark)
            }
            return emptyList()
        }
        return emptyList()
    }

    // SPLASH SCREEN

    /**
     * Downloads urls[0..3] into "splash_h_light.png", "splash_h_dark.png", "splash_v_light.png", "splash_v_dark.png".
     * @return download progress of all files
     */
    fun downloadSplash(
        region: String,
        urls: List<String>
    ): Observable<Pair<Long, Long>> {
        // urls is indexed inside each flatMap lambda, so a list shorter than four fails only when
        // that download is subscribed. By then all four files have already been recreated empty.
        val hLight = File(context.filesDir, "splash_h_light.png")
        if (hLight.exists()) {
            hLight.delete()
        }
        hLight.createNewFile()
        val observeHLight = Observable.just(hLight)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .flatMap { RFHttpsProvider.get().downloadCallObservable(urls[0], it) }
        val hDark = File(context.filesDir, "splash_h_dark.png")
        if (hDark.exists()) {
            hDark.delete()
        }
        hDark.createNewFile()
        val observeHDark = Observable.just(hDark)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .flatMap { RFHttpsProvider.get().downloadCallObservable(urls[1], it) }
            .subscribeOn(Schedulers.io())

        val vLight = File(context.filesDir, "splash_v_light.png")
        if (vLight.exists()) {
            vLight.delete()
        }
        vLight.createNewFile()
        val observeVLight = Observable.just(vLight)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .flatMap { RFHttpsProvider.get().downloadCallObservable(urls[2], it) }
            .subscribeOn(Schedulers.io())

        val vDark = File(context.filesDir, "splash_v_dark.png")
        if (vDark.exists()) {
            vDark.delete()
        }
        vDark.createNewFile()
        val observeVDark = Observable.just(vDark)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .flatMap { RFHttpsProvider.get().downloadCallObservable(urls[3], it) }
            .subscribeOn(Schedulers.io())

        // The four downloads run concurrently, and their progress pairs arrive interleaved in one
        // stream.
        return observeHLight
            .mergeWith(observeHDark)
            .mergeWith(observeVLight)
            .mergeWith(observeVDark)
    }

    /**
     * @return splash files like: [ "splash_h_light.png", "splash_h_dark.png", "splash_v_light.png", "splash_v_dark.png" ], or an empty list if one is missing
     */
    fun getSplashScreens(region: String): List<File> {
        val hLight = File(context.filesDir, "splash_h_light.png")
        // The result is all-or-nothing: any of the four files at 66 bytes or less yields an empty
        // list.
        if (hLight.exists() && hLight.length() > 66) {
            val hDark = File(context.filesDir, "splash_h_dark.png")
            if (hDark.exists() && hDark.length() > 66) {
                val vLight = File(context.filesDir, "splash_v_light.png")
                if (vLight.exists() && vLight.length() > 66) {
                    val vDark = File(context.filesDir, "splash_v_dark.png")
                    if (vDark.exists() && vDark.length() > 66) {
                        return listOf(hLight, hDark, vLight, vDark)
                    }
                    return emptyList()
                }
                return emptyList()
            }
            return emptyList()
        }
        return emptyList()
    }

    // TRANSPONDER

    /**
     * Downloads the transponder image into "transponder.png".
     * @return download progress
     */
    fun downloadTransponder(region: String, url: String): Observable<Pair<Long, Long>> {
        val file = File(context.filesDir, "transponder.png")
        if (file.exists()) {
            file.delete()
        }
        file.createNewFile()
        // Unlike the banner and splash downloads, there is no subscribeOn here, so the just
        // emission happens on the subscribing thread before moving to io.
        return Observable.just(file).observeOn(Schedulers.io()).flatMap {
            RFHttpsProvider.get().downloadCallObservable(url, it)
        }
    }

    /**
     * @return the transponder image, or null if it is missing
     */
    fun getTransponder(region: String): File? {
        // The same 66-byte threshold used for banners and splash screens applies here.
        val trans = File(context.filesDir, "transponder.png")
        if (trans.exists() && trans.length() > 66) {
            return trans
        }
        return null
    }

    fun downloadOnBoardings(region: String, onBoardings: Map<String, String>): Observable<Pair<Long, Long>> {
        val dir = File(context.filesDir, "on_boarding")
        if (!dir.exists()) {
            dir.mkdir()
        }
        return Observable.just(dir).observeOn(Schedulers.io()).flatMap { data ->
            data.listFiles()?.let { files -> files.forEach { it?.delete() } }
            val list = arrayListOf<Pair<File, String>>()
            onBoardings.toList().forEach { pair ->
                val file = File(data, region + "_" + pair.first + ".png")
                if (file.exists()) {
                    file.delete()
                }
                file.createNewFile()
                list.add(file to pair.second)
            }
            val files = list.map { Uri.fromFile(it.first) }
            // The URIs are stored in preferences before any download finishes, so readers of those
            // preferences can see files that are still empty.
            RFPreferenceProvider.saveOnBoardings(context, files)
            // flatMap subscribes to every download without a concurrency limit, so all entries
            // download in parallel.
            list.toObservable().subscribeOn(Schedulers.io()).flatMap { downloadPair ->
                RFHttpsProvider.get().downloadCallObservable(downloadPair.second, downloadPair.first)
            }
        }
    }

    fun saveGPXFile(tripId: String): File {
        // A blank trip id falls back to the current UTC timestamp, so two calls within the same
        // second produce the same name.
        val id = tripId.ifBlank {
            dateFormatter.format(Date())
        }
        val dir = File(context.cacheDir, "gpxs")
        if (!dir.exists()) {
            dir.mkdir()
        }
        val file = File(dir, "$id.gpx")
        // Pruning happens only when a new file is about to be created. With three existing files,
        // the two oldest are deleted, the newest is kept, and the new file brings the count to
        // two.
        if (!file.exists()) {
            // keep only the newest existing file besides the new one
            dir.listFiles()?.let { files ->
                if (files.size > 1) {
                    files.sortedBy { it.lastModified() }
                        .take(files.size - 1)
                        .forEach { it.delete() }
                }
            }
            file.createNewFile()
        }
        return file
    }

    /**
     * The folder is pruned to the two newest files on every read. With five files, the three
     * oldest are deleted.
     */
    val GPXFiles: List<File> get() {
        val dir = File(context.cacheDir, "gpxs")
        // keep only the two newest files
        dir.listFiles()?.let { files ->
            if (files.size > 2) {
                files.sortedBy { it.lastModified() }
                    .take(files.size - 2).forEach { it.delete() }
            }
        }

        // The existence check comes after pruning. If the folder is missing, listFiles returns
        // null and pruning is skipped.
        return if (!dir.exists()) {
            dir.mkdir()
            listOf()
        } else {
            // Zero-length files, such as one just created by saveGPXFile but not yet written, are
            // excluded from the result.
            dir.listFiles()?.toList()?.filter { it.length() > 0 } ?: listOf()
        }
    }

    companion object {
        private const val FACENET_FILE_NAME = "facenet_512_quantized.tflite"
        /**
         * Size in bytes. It serves both as the minimum free space required before a download and
         * as the minimum length for a valid model file.
         */
        const val FACENET_MODEL_SIZE: Long = 23650552
        private val FACENET_URL = serverUrl("https://rfmodelbucket.s3.amazonaws.com/rf_facenet_512.tflite")
    }

    /**
     * Free bytes on the data partition, computed as available blocks times block size. It is
     * re-evaluated on each read.
     */
    private val availableStorage: Long
        get() {
            val stat = StatFs(Environment.getDataDirectory().path)
            return stat.availableBlocksLong * stat.blockSizeLong
        }
}
