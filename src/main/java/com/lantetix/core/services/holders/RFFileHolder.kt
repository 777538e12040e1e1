/*
 * Manages the app's private files: it saves bitmaps or empty files to a chosen directory or the
 * cache, creates the target files for downloads, and returns the model, banner, transponder,
 * splash and on-boarding files once they are large enough. Most download methods delete and
 * recreate their target file as soon as they are called, then return an Observable that runs
 * RFHttpsProvider.downloadCallObservable on the io scheduler and passes on its Pair<Long, Long>
 * values. The getters read those same fixed names under filesDir, so they only succeed after the
 * matching download has filled the file. GPX trip files live in a cacheDir subfolder that is
 * pruned each time a file is saved or the folder is listed.
 */
package com.lantetix.core.services.holders

import android.content.Context
import android.graphics.Bitmap
import android.os.Environment
import android.os.StatFs
import com.lantetix.core.entities.exceptions.DataDoNotExistException
import com.lantetix.core.entities.exceptions.NotEnoughPylonException
import com.lantetix.core.services.providers.RFHttpsProvider
import io.reactivex.Observable
import io.reactivex.rxkotlin.toObservable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import com.lantetix.core.utils.serverUrl

/**
 * Holds only the Context; every path comes from its filesDir or cacheDir, so instances share state
 * only through the file system.
 */
class RFFileHolder(private val context: Context) {

    companion object {
        /**
         * Minimum byte length for the model file to count as present, and also the free space
         * required before downloadFacenet starts.
         */
        const val FACENET_MODEL_SIZE = 23650552L
        private val FACENET_URL = serverUrl("https://assets.example/facenet_512.tflite")
        /**
         * Name under filesDir that downloadFacenet writes and both getFacenetModel methods read.
         */
        private const val FACENET_FILE_NAME = "facenet_512_quantized.tflite"
    }

    /**
     * Formats the current UTC time using underscores only, giving a GPX file name when no trip id
     * is given; SimpleDateFormat is not thread safe, so this shared instance should not be used
     * from several threads at once.
     */
    private val dateFormatter = SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.ENGLISH).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }

    /**
     * Directory checks run at call time, and writing runs on the io scheduler at subscription. A
     * Bitmap becomes <name>.jpeg at JPEG quality 100, and any other input becomes an empty file
     * named <name> with no extension. A blank name is replaced by a random UUID with its dashes
     * removed, a 32-character hex string.
     */
    fun saveFile(src: Any, directory: File, name: String = ""): Observable<File> {
        if (!directory.exists()) {
            directory.mkdirs()
        }
        // mkdirs fails when a regular file already has this path, so this check turns that case
        // into an error emission instead of a failed write later.
        if (directory.exists() && !directory.isDirectory) {
            return Observable.error(Throwable("Selected directory is not a directory"))
        }
        return Observable.just(src)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .map { inputObj ->
                val fileName = name.ifBlank { UUID.randomUUID().toString().replace("-", "") }
                val file: File
                val fos: FileOutputStream = if (inputObj is Bitmap) {
                    file = File(directory,  "$fileName.jpeg")
                    // An existing file with this name is overwritten, because FileOutputStream
                    // truncates it.
                    if (!file.exists()) {
                        file.createNewFile()
                    }
                    val fos = FileOutputStream(file)
                    inputObj.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                    fos.close()
                    fos
                } else {
                    file = File(directory, fileName)
                    if (!file.exists()) {
                        file.createNewFile()
                    }
                    // Opening and closing the stream truncates any existing file to zero bytes.
                    FileOutputStream(file).also { it.close() }
                }
                file
            }
    }

    /**
     * Directories are removed together with their contents; both calls return a Boolean that is
     * discarded, so a failed delete goes unreported.
     */
    fun deleteFile(file: File) {
        if (file.isDirectory) {
            file.deleteRecursively()
        } else {
            file.delete()
        }
    }

    fun saveCache(src: Any, name: String = ""): Observable<File> {
        return saveFile(src, context.cacheDir, name)
    }

    @Suppress("unused")
    @Throws(IOException::class)
    fun downloadFacenet(): Observable<Pair<Long, Long>> {
        // Free space is checked before the old file is touched, so an existing model is kept when
        // space is short.
        if (availableStorage < FACENET_MODEL_SIZE) {
            return Observable.error(NotEnoughPylonException(FACENET_MODEL_SIZE))
        }
        val destination = File(context.filesDir, FACENET_FILE_NAME)
        // Deletion and creation happen at call time rather than at subscription, so the model
        // getters fail from this point until the download pushes the file to FACENET_MODEL_SIZE
        // bytes.
        if (destination.exists()) {
            destination.delete()
        }
        destination.createNewFile()
        return Observable.just(destination)
            .observeOn(Schedulers.io())
            .flatMap { file -> RFHttpsProvider.get().downloadCallObservable(FACENET_URL, file) }
    }

    /**
     * The check runs again on every subscription. A file shorter than FACENET_MODEL_SIZE is
     * deleted and reported as DataDoNotExistException, the same error as a missing file.
     */
    fun getFacenetModelObservable(): Observable<File> {
        return Observable.create { emitter ->
            val destination = File(context.filesDir, FACENET_FILE_NAME)
            if (destination.exists()) {
                if (destination.length() < FACENET_MODEL_SIZE) {
                    destination.delete()
                    emitter.onError(DataDoNotExistException("Model do not exist"))
                } else {
                    emitter.onNext(destination)
                    emitter.onComplete()
                }
            } else {
                emitter.onError(DataDoNotExistException("Model do not exist"))
            }
        }
    }

    /**
     * Synchronous counterpart of getFacenetModelObservable that throws instead of emitting an
     * error, and leaves a short file in place instead of deleting it.
     */
    @Suppress("unused")
    @Throws(DataDoNotExistException::class)
    fun getFacenetModel(): File {
        val destination = File(context.filesDir, FACENET_FILE_NAME)
        if (!destination.exists() || destination.length() < FACENET_MODEL_SIZE) {
            throw DataDoNotExistException("Model do not exist")
        }
        return destination
    }

    /**
     * Both region-specific banner files are recreated at once, then the two downloads are merged,
     * so their values interleave and the stream errors as soon as either download fails.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    @Throws(IOException::class)
    fun downloadBanners(region: String, lightUrl: String, darkUrl: String): Observable<Pair<Long, Long>> {
        val destinationLight = File(context.filesDir, "${region}_banner_light.png")
        if (destinationLight.exists()) {
            destinationLight.delete()
        }
        destinationLight.createNewFile()
        val observableLight = Observable.just(destinationLight)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .flatMap { file -> RFHttpsProvider.get().downloadCallObservable(lightUrl, file) }
        val destinationDark = File(context.filesDir, "${region}_banner_dark.png")
        if (destinationDark.exists()) {
            destinationDark.delete()
        }
        destinationDark.createNewFile()
        val observableDark = Observable.just(destinationDark)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .flatMap { file -> RFHttpsProvider.get().downloadCallObservable(darkUrl, file) }
            .subscribeOn(Schedulers.io())
        return observableLight.mergeWith(observableDark)
    }

    // Files of 66 bytes or less are treated as missing.
    fun getBanners(region: String): List<File> {
        val lightFile = File(context.filesDir, "${region}_banner_light.png")
        if (!lightFile.exists() || lightFile.length() <= 66) {
            return listOf()
        }
        val darkFile = File(context.filesDir, "${region}_banner_dark.png")
        if (!darkFile.exists() || darkFile.length() <= 66) {
            return listOf()
        }
        // Returns both files or none, light first and then dark.
        return listOf(lightFile, darkFile)
    }

    @Suppress("UNUSED_PARAMETER")
    fun getTransponder(region: String): File? {
        // The region argument is not used; every region shares a single transponder.png.
        val transponder = File(context.filesDir, "transponder.png")
        if (!transponder.exists() || transponder.length() <= 66) {
            return null
        }
        return transponder
    }

    /**
     * Returns horizontal light, horizontal dark, vertical light and vertical dark, the order of
     * urls indices 0 to 3 in downloadSplash, or an empty list if any one is missing or too short.
     */
    @Suppress("UNUSED_PARAMETER")
    fun getSplashScreens(region: String): List<File> {
        val splashLight = File(context.filesDir, "splash_h_light.png")
        if (!splashLight.exists() || splashLight.length() <= 66) {
            return listOf()
        }
        val splashDark = File(context.filesDir, "splash_h_dark.png")
        if (!splashDark.exists() || splashDark.length() <= 66) {
            return listOf()
        }
        val splashVerticalLight = File(context.filesDir, "splash_v_light.png")
        if (!splashVerticalLight.exists() || splashVerticalLight.length() <= 66) {
            return listOf()
        }
        val splashVerticalDark = File(context.filesDir, "splash_v_dark.png")
        if (!splashVerticalDark.exists() || splashVerticalDark.length() <= 66) {
            return listOf()
        }
        return listOf(splashLight, splashDark, splashVerticalLight, splashVerticalDark)
    }

    /**
     * Unlike the banner and splash downloads, all file work here happens on the io scheduler at
     * subscription. The on_boarding folder is emptied, including files from other regions, then
     * one file per map entry is created and every download is flat-mapped into a single stream.
     */
    fun downloadOnBoardings(region: String, onBoardings: Map<String, String>): Observable<Pair<Long, Long>> {
        val onBoardingDir = File(context.filesDir, "on_boarding")
        if (!onBoardingDir.exists()) {
            // mkdir is enough here because Context.getFilesDir creates filesDir when it returns
            // it.
            onBoardingDir.mkdir()
        }
        val dispatchers = Observable.just(onBoardingDir)
            .observeOn(Schedulers.io())
            .flatMap { file ->
                // Clear previously downloaded screens before fetching the new ones
                file.listFiles()?.forEach { it.delete() }
                // Map keys form the order part of the name, so region eu with key 2 gives
                // on_boarding/eu_2.png.
                val files = onBoardings.toList().map { (order, url) ->
                    val destinationScreen = File(file, "${region}_$order.png")
                    if (destinationScreen.exists()) {
                        destinationScreen.delete()
                    }
                    destinationScreen.createNewFile()
                    Pair(destinationScreen, url)
                }.toObservable()
                files.subscribeOn(Schedulers.io())
                    .flatMap { pair ->
                        RFHttpsProvider.get().downloadCallObservable(pair.second, pair.first)
                    }
            }
        return dispatchers
    }

    /**
     * Returns the file for the trip and creates it only when absent; an existing file with that
     * name is returned unchanged.
     */
    fun saveGPXFile(tripId: String): File {
        val tripName = if (tripId.isBlank()) dateFormatter.format(Date()) else tripId
        val gpxFolder = File(context.cacheDir, "gpxs")
        if (!gpxFolder.exists()) {
            gpxFolder.mkdir()
        }
        val gpxFile = File(gpxFolder, "${tripName}.gpx")
        if (!gpxFile.exists()) {
            // Keep only the most recently modified existing file
            val files = gpxFolder.listFiles()
            // Before the new file is created, every file except the newest is deleted, so the
            // folder holds at most two files afterwards. With files A, B and C from oldest to
            // newest, A and B are removed and C stays beside the new file.
            if (files != null && files.size > 1) {
                files.sortedBy { it.lastModified() }.take(files.size - 1).forEach { file ->
                    file.delete()
                }
            }
            gpxFile.createNewFile()
        }
        return gpxFile
    }

    /**
     * All four splash files are recreated at call time, before any download starts. urls needs at
     * least four entries; with fewer, reading a missing index throws IndexOutOfBoundsException
     * inside that download's flatMap once it is subscribed.
     */
    @Throws(IOException::class)
    fun downloadSplash(region: String, urls: List<String>): Observable<Pair<Long, Long>> {
        var destinationSplashH = File(context.filesDir, "splash_h_light.png")
        if (destinationSplashH.exists()) {
            destinationSplashH.delete()
        }
        destinationSplashH.createNewFile()
        val observableSplashH = Observable.just(destinationSplashH)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .flatMap { file -> RFHttpsProvider.get().downloadCallObservable(urls[0], file) }
        destinationSplashH = File(context.filesDir, "splash_h_dark.png")
        if (destinationSplashH.exists()) {
            destinationSplashH.delete()
        }
        destinationSplashH.createNewFile()
        val observableSplashHd = Observable.just(destinationSplashH)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .flatMap { file -> RFHttpsProvider.get().downloadCallObservable(urls[1], file) }
            .subscribeOn(Schedulers.io())
        destinationSplashH = File(context.filesDir, "splash_v_light.png")
        if (destinationSplashH.exists()) {
            destinationSplashH.delete()
        }
        destinationSplashH.createNewFile()
        val observableSplashV = Observable.just(destinationSplashH)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .flatMap { file -> RFHttpsProvider.get().downloadCallObservable(urls[2], file) }
            .subscribeOn(Schedulers.io())
        destinationSplashH = File(context.filesDir, "splash_v_dark.png")
        if (destinationSplashH.exists()) {
            destinationSplashH.delete()
        }
        destinationSplashH.createNewFile()
        val observableSplashVd = Observable.just(destinationSplashH)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .flatMap { file -> RFHttpsProvider.get().downloadCallObservable(urls[3], file) }
            .subscribeOn(Schedulers.io())
        // Merging subscribes to all four downloads at once; the stream completes only after every
        // one has completed, and it errors on the first failure.
        return observableSplashH.mergeWith(observableSplashHd)
            .mergeWith(observableSplashV)
            .mergeWith(observableSplashVd)
    }

    /**
     * The region argument is not used. Because transponder.png is recreated at call time,
     * getTransponder returns null until the download has written more than 66 bytes.
     */
    @Suppress("UNUSED_PARAMETER")
    @Throws(IOException::class)
    fun downloadTransponder(region: String, url: String): Observable<Pair<Long, Long>> {
        var destinationSplashH = File(context.filesDir, "transponder.png")
        if (destinationSplashH.exists()) {
            destinationSplashH.delete()
        }
        destinationSplashH.createNewFile()
        val observableTransponder = Observable.just(destinationSplashH)
            .observeOn(Schedulers.io())
            .flatMap { file -> RFHttpsProvider.get().downloadCallObservable(url, file) }
        return observableTransponder
    }

    /**
     * Trims the folder to the two newest files before listing. With four files, the two oldest by
     * lastModified are deleted. Empty files, such as one just created by saveGPXFile, are left out
     * of the result.
     */
    fun getGPXFiles(): List<File> {
        val gpxFiles = File(context.cacheDir, "gpxs")
        // Keep only the two most recently modified files
        val files = gpxFiles.listFiles()
        if (files != null && files.size > 2) {
            files.sortedBy { it.lastModified() }.take(files.size - 2).forEach { file -> file.delete() }
        }
        if (!gpxFiles.exists()) {
            gpxFiles.mkdir()
            return listOf()
        }
        gpxFiles.listFiles()?.let {
            return it.toList().filter { file -> file.length() > 0 }
        }
        return listOf()
    }

    /**
     * Free bytes on the data partition, worked out as available blocks times block size with Long
     * arithmetic and recomputed on every read.
     */
    private val availableStorage: Long
        get() {
            val stat = StatFs(Environment.getDataDirectory().path)
            return stat.availableBlocksLong * stat.blockSizeLong
        }
}
