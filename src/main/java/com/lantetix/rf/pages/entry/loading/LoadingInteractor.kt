/*
 * Runs the startup work behind the loading screen: it copies bundled resources (a language CSV,
 * tip sheet and onboarding images, a model file) into app-private storage, lists permissions that
 * are not yet granted, resolves the region from the last known location, and checks region assets,
 * the ML model and sign-in. Network work is returned as RxJava Observables on the io scheduler,
 * and subscriptions made internally go into gcDisposable, which onDestroy clears. Download
 * progress from the asset and model downloads is merged by tag in downloadProcess. Each update
 * pushes a percentage or "Loading" string through msgOutput, which toSubscribe and
 * getMsgObservable expose read-only. The activity is held weakly, so several methods fall back to
 * empty lists, false or an error once it has been collected.
 */
package com.lantetix.rf.pages.entry.loading

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.util.Log
import androidx.core.content.ContextCompat
import com.google.firebase.auth.FirebaseAuth
import com.lantetix.core.LanteTix
import com.lantetix.core.LanteTixCallback
import com.lantetix.core.entities.asset.RFRegionConfigHttp
import com.lantetix.core.entities.exceptions.NetworkWarningThrowable
import com.lantetix.core.entities.exceptions.NotEnoughPylonException
import com.lantetix.core.entities.geograph.RFLocation
import com.lantetix.core.services.providers.RFLog
import com.lantetix.rf.R
import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.application.RFApplication
import com.lantetix.rf.entities.OnboardingItem
import com.lantetix.rf.entities.RegionAssetsHttp
import com.lantetix.rf.entities.exceptions.LocationException
import com.lantetix.rf.services.holders.RFFileHolder
import com.lantetix.rf.services.holders.RFLocationHolder
import com.lantetix.rf.services.holders.RFNetworkHolder
import com.lantetix.rf.services.providers.RFAuthProvider
import com.lantetix.rf.services.providers.RFHttpsProvider
import com.lantetix.rf.services.providers.RFPreferenceProvider
import com.lantetix.rf.services.providers.RFRegionProvider
import com.lantetix.rf.services.providers.RFUserProvider
import com.lantetix.rf.utils.RFConstant
import com.lantetix.rf.utils.command.RFCommandProvider
import com.scottyab.rootbeer.RootBeer
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

/**
 * Implements the loading screen's interactor. Callers subscribe to the returned Observables and
 * read progress text from toSubscribe or getMsgObservable.
 */
class LoadingInteractor(rfActivity: RFActivity): LoadingContract.Interactor {

    /**
     * A weak reference lets the activity be collected while downloads are still running. The
     * activity getter reads it again on every call, so any call can see null.
     */
    private val activityWeak = WeakReference(rfActivity)
    internal val activity: RFActivity? get() = this.activityWeak.get()
    /**
     * Holds every subscription the interactor starts for itself: the Firebase sign-in retry loop,
     * the model download and the asset downloader. CompositeDisposable.clear disposes them but
     * keeps the container usable for later adds.
     */
    private val gcDisposable by lazy { CompositeDisposable() }
    /**
     * A PublishSubject replays nothing, so a subscriber only sees progress messages pushed after
     * it subscribed.
     */
    private val msgOutput: PublishSubject<String> = PublishSubject.create()
    private var openingLocation: RFLocation? = null
    private var configResponse: RFRegionConfigHttp.Response? = null
    /**
     * Created on first use and shared by the model check and the asset downloads.
     */
    internal val fileHolder: RFFileHolder by lazy { RFFileHolder(rfActivity) }
    /**
     * Maps a download tag ("splash", "banner", "on_boarding", "transponder", "facenet_model") to
     * its latest (downloaded, total) pair. A tag is present only while that download reports
     * progress and is removed when it completes.
     */
    private val downloadProcess: HashMap<String, Pair<Long, Long>> by lazy { HashMap() }

    /**
     * hide() wraps the subject so callers can subscribe but cannot push messages into it.
     */
    override fun toSubscribe(): Observable<String> = this.msgOutput.hide()

    /**
     * Cancels the internally held subscriptions. Observables already returned to callers are
     * disposed by whoever subscribed to them.
     */
    override fun onDestroy() { this.gcDisposable.clear() }

    /**
     * Uses RootBeer's heuristics on the application context, so the check still works after the
     * activity is gone. A true result means the device is treated as unsupported.
     */
    override fun notSupportedDevice(): Boolean {
        return RootBeer(RFApplication.INSTANCE).isRooted
    }

    override fun getMsgObservable(): Observable<String> = this.msgOutput.hide()

    /**
     * Always loads the stored config first. It writes the config back only when RFCommandProvider
     * reports that commands are not available for the activity.
     */
    override fun loadAppConfig() {
        RFPreferenceProvider.loadConfig(this.activity)
        // If the activity is gone, loadConfig has already run with null and the save step is
        // skipped.
        val act = this.activity ?: return
        if (!RFCommandProvider.isAvailable(act)) {
            RFPreferenceProvider.saveConfig(this.activity)
        }
    }

    /**
     * Copies the raw base_lang resource to filesDir/languages/base_lang.csv, but only when that
     * file does not exist yet. An existing copy is never overwritten, even if the bundled resource
     * changes.
     */
    override fun saveCsvToStorage(context: Context) {
        val inPutStream = context.resources.openRawResource(R.raw.base_lang)
        // The buffer is sized from the resource's file-descriptor length, and use closes that
        // descriptor. openRawResourceFd only works for resources stored uncompressed in the APK,
        // so this step depends on that.
        val buffer = ByteArray(context.resources.openRawResourceFd(R.raw.base_lang).use { it.length.toInt() })

        val outPutStream    : FileOutputStream
        val storageRoot     : File = context.filesDir
        val languages       : File = File(storageRoot, "languages")
        val baseLang        : File?
        if(!languages.exists() && !languages.isDirectory) languages.mkdirs()
        inPutStream.read(buffer)
        inPutStream.close()
        baseLang = File(languages, "base_lang.csv")
        // The resource has already been read and its stream closed at this point, even when the
        // copy is skipped.
        if(!baseLang.exists()) {
            outPutStream = FileOutputStream(baseLang)
            outPutStream.write(buffer)
            outPutStream.close()
        }
    }

    /**
     * Decodes ten tip-sheet drawables and writes each one twice as PNG, to tipsheetNd.png and
     * tipsheetNl.png, both from the same bitmap. Unlike the CSV and model copies, this overwrites
     * existing files on every call. After all ten succeed, it records tip sheet version 4 in the
     * core preference provider.
     */
    override fun saveTipsToStorage(context: Context) {
        val resources: Resources = context.resources
        val root: File = context.filesDir
        val tipsFolder: File
        val tip1d: InputStream
        val tip2d: InputStream
        val tip3d: InputStream

        val tip4d: InputStream
        val tip5d: InputStream
        val tip6d: InputStream

        val tip7d: InputStream
        val tip8d: InputStream
        val tip9d: InputStream

        val tip10d: InputStream

        var tip1dFile  : File?
        var tip2dFile  : File?
        var tip3dFile  : File?
        var tip4dFile  : File?
        var tip5dFile  : File?
        var tip6dFile  : File?
        var tip7dFile  : File?
        var tip8dFile  : File?
        var tip9dFile  : File?
        var tip10dFile : File?
        var tip1lFile  : File?
        var tip2lFile  : File?
        var tip3lFile  : File?
        var tip4lFile  : File?
        var tip5lFile  : File?
        var tip6lFile  : File?
        var tip7lFile  : File?
        var tip8lFile  : File?
        var tip9lFile  : File?
        var tip10lFile : File?

        tipsFolder = File(root, "rf_tips")
        // mkdir creates only the last directory, so this depends on filesDir already existing.
        if(!tipsFolder.exists()) { tipsFolder.mkdir() }
        // openRawResource on a drawable id returns the raw bytes of the image file, which
        // BitmapFactory decodes below. All ten streams are opened before any decoding starts.
        tip1d = resources.openRawResource(R.drawable.tipsheet1d)
        tip2d = resources.openRawResource(R.drawable.tipsheet2d)
        tip3d = resources.openRawResource(R.drawable.tipsheet3d)

        tip4d = resources.openRawResource(R.drawable.tipsheet4d)
        tip5d = resources.openRawResource(R.drawable.tipsheet5d)
        tip6d = resources.openRawResource(R.drawable.tipsheet6d)

        tip7d = resources.openRawResource(R.drawable.tipsheet7d)
        tip8d = resources.openRawResource(R.drawable.tipsheet8d)
        tip9d = resources.openRawResource(R.drawable.tipsheet9d)

        tip10d = resources.openRawResource(R.drawable.tipsheet10d)

        // Twenty target files, two per source image. Any existing file at these paths is replaced
        // when its FileOutputStream opens.
        tip1dFile  = File(tipsFolder, "tipsheet1d.png")
        tip2dFile  = File(tipsFolder, "tipsheet2d.png")
        tip3dFile  = File(tipsFolder, "tipsheet3d.png")
        tip4dFile  = File(tipsFolder, "tipsheet4d.png")
        tip5dFile  = File(tipsFolder, "tipsheet5d.png")
        tip6dFile  = File(tipsFolder, "tipsheet6d.png")
        tip7dFile  = File(tipsFolder, "tipsheet7d.png")
        tip8dFile  = File(tipsFolder, "tipsheet8d.png")
        tip9dFile  = File(tipsFolder, "tipsheet9d.png")
        tip10dFile = File(tipsFolder, "tipsheet10d.png")
        tip1lFile  = File(tipsFolder, "tipsheet1l.png")
        tip2lFile  = File(tipsFolder, "tipsheet2l.png")
        tip3lFile  = File(tipsFolder, "tipsheet3l.png")
        tip4lFile  = File(tipsFolder, "tipsheet4l.png")
        tip5lFile  = File(tipsFolder, "tipsheet5l.png")
        tip6lFile  = File(tipsFolder, "tipsheet6l.png")
        tip7lFile  = File(tipsFolder, "tipsheet7l.png")
        tip8lFile  = File(tipsFolder, "tipsheet8l.png")
        tip9lFile  = File(tipsFolder, "tipsheet9l.png")
        tip10lFile = File(tipsFolder, "tipsheet10l.png")

        // Sheets are processed in order. An IOException stops at the failing sheet: earlier files
        // stay written, later input streams stay open, and the version below is not updated.
        try {
            val img1: Bitmap
            val stream1  : FileOutputStream
            val stream1l : FileOutputStream
            // decodeStream returns null for data it cannot decode. compress would then throw a
            // NullPointerException, which the IOException handler does not catch.
            img1 = BitmapFactory.decodeStream(tip1d)
            stream1 = FileOutputStream(tip1dFile)
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            img1.compress(Bitmap.CompressFormat.PNG, 100, stream1)

            stream1l = FileOutputStream(tip1lFile)
            img1.compress(Bitmap.CompressFormat.PNG, 100, stream1l)
            tip1d.close()
            stream1.close()
            stream1l.close()


            val img2: Bitmap
            val stream2  : FileOutputStream
            val stream2l : FileOutputStream
            img2 = BitmapFactory.decodeStream(tip2d)
            stream2 = FileOutputStream(tip2dFile)
            img2.compress(Bitmap.CompressFormat.PNG, 100, stream2)

            stream2l = FileOutputStream(tip2lFile)
            img2.compress(Bitmap.CompressFormat.PNG, 100, stream2l)
            tip2d.close()
            stream2.close()
            stream2l.close()


            val img3: Bitmap
            val stream3  : FileOutputStream
            val stream3l : FileOutputStream
            img3 = BitmapFactory.decodeStream(tip3d)
            stream3 = FileOutputStream(tip3dFile)
            img3.compress(Bitmap.CompressFormat.PNG, 100, stream3)

            stream3l = FileOutputStream(tip3lFile)
            img3.compress(Bitmap.CompressFormat.PNG, 100, stream3l)
            tip3d.close()
            stream3.close()
            stream3l.close()

            val img4: Bitmap
            val stream4  : FileOutputStream
            val stream4l : FileOutputStream
            img4 = BitmapFactory.decodeStream(tip4d)
            stream4 = FileOutputStream(tip4dFile)
            img4.compress(Bitmap.CompressFormat.PNG, 100, stream4)

            stream4l = FileOutputStream(tip4lFile)
            img4.compress(Bitmap.CompressFormat.PNG, 100, stream4l)
            tip4d.close()
            stream4.close()
            stream4l.close()

            val img5: Bitmap
            val stream5  : FileOutputStream
            val stream5l : FileOutputStream
            img5 = BitmapFactory.decodeStream(tip5d)
            stream5 = FileOutputStream(tip5dFile)
            img5.compress(Bitmap.CompressFormat.PNG, 100, stream5)

            stream5l = FileOutputStream(tip5lFile)
            img5.compress(Bitmap.CompressFormat.PNG, 100, stream5l)
            tip5d.close()
            stream5.close()
            stream5l.close()

            val img6: Bitmap
            val stream6  : FileOutputStream
            val stream6l : FileOutputStream
            img6 = BitmapFactory.decodeStream(tip6d)
            stream6 = FileOutputStream(tip6dFile)
            img6.compress(Bitmap.CompressFormat.PNG, 100, stream6)

            stream6l = FileOutputStream(tip6lFile)
            img6.compress(Bitmap.CompressFormat.PNG, 100, stream6l)
            tip6d.close()
            stream6.close()
            stream6l.close()

            val img7: Bitmap
            val stream7  : FileOutputStream
            val stream7l : FileOutputStream
            img7 = BitmapFactory.decodeStream(tip7d)
            stream7 = FileOutputStream(tip7dFile)
            img7.compress(Bitmap.CompressFormat.PNG, 100, stream7)

            stream7l = FileOutputStream(tip7lFile)
            img7.compress(Bitmap.CompressFormat.PNG, 100, stream7l)
            tip7d.close()
            stream7.close()
            stream7l.close()

            val img8: Bitmap
            val stream8  : FileOutputStream
            val stream8l : FileOutputStream
            img8 = BitmapFactory.decodeStream(tip8d)
            stream8 = FileOutputStream(tip8dFile)
            img8.compress(Bitmap.CompressFormat.PNG, 100, stream8)

            stream8l = FileOutputStream(tip8lFile)
            img8.compress(Bitmap.CompressFormat.PNG, 100, stream8l)
            tip8d.close()
            stream8.close()
            stream8l.close()

            val img9: Bitmap
            val stream9  : FileOutputStream
            val stream9l : FileOutputStream
            img9 = BitmapFactory.decodeStream(tip9d)
            stream9 = FileOutputStream(tip9dFile)
            img9.compress(Bitmap.CompressFormat.PNG, 100, stream9)

            stream9l = FileOutputStream(tip9lFile)
            img9.compress(Bitmap.CompressFormat.PNG, 100, stream9l)
            tip9d.close()
            stream9.close()
            stream9l.close()

            val img10 : Bitmap
            val stream10  : FileOutputStream
            val stream10l : FileOutputStream
            img10 = BitmapFactory.decodeStream(tip10d)
            stream10 = FileOutputStream(tip10dFile)
            img10.compress(Bitmap.CompressFormat.PNG, 100, stream10)

            stream10l = FileOutputStream(tip10lFile)
            img10.compress(Bitmap.CompressFormat.PNG, 100, stream10l)
            tip10d.close()
            stream10.close()
            stream10l.close()


            Log.d("LoadingInteractor", "saveTipsToStorage - done")

            // This runs only after all ten sheets have been written. It uses the core package's
            // RFPreferenceProvider, which is a different class from the imported one.
            com.lantetix.core.services.providers.RFPreferenceProvider.updateTipSheetVersion(context, 4f)


        } catch (e: IOException) {
            // Failures are only logged, never rethrown, so callers cannot tell whether the copy
            // succeeded.
            e.printStackTrace()
            Log.d( "LoadingInteractor", "saveTipsToStorage - ${Unit}")
            e.printStackTrace()
        }

    }

    /**
     * Decodes five onboarding drawables and writes each as a PNG under filesDir/onboarding_new,
     * overwriting existing files. No version is recorded afterwards.
     */
    override fun saveOnBoardingImagesToStorage(context: Context) {
        val resources: Resources = context.resources
        val root: File = context.filesDir
        val onboardingFolder: File
        val onboarding0: InputStream
        val onboarding1: InputStream
        val onboarding2: InputStream
        val onboarding3: InputStream
        val onboarding4: InputStream
        var onboarding0File  : File?
        var onboarding1File  : File?
        var onboarding2File  : File?
        var onboarding3File  : File?
        var onboarding4File  : File?

        onboardingFolder = File(root, "onboarding_new")
        // mkdir creates only the last directory, so this depends on filesDir already existing.
        if(!onboardingFolder.exists()) { onboardingFolder.mkdir() }
        onboarding0 = resources.openRawResource(R.drawable.img_onboarding_0)
        onboarding1 = resources.openRawResource(R.drawable.img_onboarding_1)
        onboarding2 = resources.openRawResource(R.drawable.img_onboarding_2)
        onboarding3 = resources.openRawResource(R.drawable.img_onboarding_3)
        onboarding4 = resources.openRawResource(R.drawable.img_onboarding_4)


        // Each resource is written to the file assigned to it here. Readers of onboarding_new
        // locate images by these file names.
        onboarding0File  = File(onboardingFolder, "onboarding_title_0.png")
        onboarding1File  = File(onboardingFolder, "onboarding_title_2.png")
        onboarding2File  = File(onboardingFolder, "onboarding_title_3.png")
        onboarding3File  = File(onboardingFolder, "onboarding_title_4.png")
        onboarding4File  = File(onboardingFolder, "onboarding_title_1.png")


        // Images are written in order, so an IOException leaves earlier images saved and later
        // streams open.
        try {
            val img0: Bitmap
            val stream0  : FileOutputStream
            img0 = BitmapFactory.decodeStream(onboarding0)
            stream0 = FileOutputStream(onboarding0File)
            img0.compress(Bitmap.CompressFormat.PNG, 100, stream0)
            onboarding0.close()
            stream0.close()

            val img1: Bitmap
            val stream1  : FileOutputStream
            img1 = BitmapFactory.decodeStream(onboarding1)
            stream1 = FileOutputStream(onboarding1File)
            img1.compress(Bitmap.CompressFormat.PNG, 100, stream1)
            onboarding1.close()
            stream1.close()

            val img2: Bitmap
            val stream2  : FileOutputStream
            img2 = BitmapFactory.decodeStream(onboarding2)
            stream2 = FileOutputStream(onboarding2File)
            img2.compress(Bitmap.CompressFormat.PNG, 100, stream2)
            onboarding2.close()
            stream2.close()

            val img3: Bitmap
            val stream3  : FileOutputStream
            img3 = BitmapFactory.decodeStream(onboarding3)
            stream3 = FileOutputStream(onboarding3File)
            img3.compress(Bitmap.CompressFormat.PNG, 100, stream3)
            onboarding3.close()
            stream3.close()

            val img4: Bitmap
            val stream4  : FileOutputStream
            img4 = BitmapFactory.decodeStream(onboarding4)
            stream4 = FileOutputStream(onboarding4File)
            img4.compress(Bitmap.CompressFormat.PNG, 100, stream4)
            onboarding4.close()
            stream4.close()



            // Logged only when all five images have been written.
            Log.d("LoadingInteractor", "saveOnBoardingImagesToStorage - done")


        } catch (e: IOException) {
            e.printStackTrace()
            Log.d( "LoadingInteractor", "saveOnBoardingImagesToStorage - ${Unit}")
            e.printStackTrace()
        }

    }

    /**
     * Copies the bundled model to filesDir/facenet_512_quantized.tflite only when that file is
     * absent, so an existing copy is kept.
     */
    override fun saveModelToStorage(context: Context) {
        val inputStream = context.resources.openRawResource(R.raw.facenet_512_quantized)
        // As with the CSV copy, sizing from openRawResourceFd requires the resource to be stored
        // uncompressed.
        val buffer = ByteArray(context.resources.openRawResourceFd(R.raw.facenet_512_quantized).use { it.length.toInt() })

        val outPutStream    : FileOutputStream
        val storageRoot     : File = context.filesDir
        val facenetModel    : File?
        if(!storageRoot.exists() && !storageRoot.isDirectory) storageRoot.mkdirs()
        inputStream.read(buffer)
        inputStream.close()
        facenetModel = File(storageRoot, "facenet_512_quantized.tflite")
        // The resource is read into memory before this check, even when the file already exists.
        if(!facenetModel.exists()) {
            outPutStream = FileOutputStream(facenetModel)
            outPutStream.write(buffer)
            outPutStream.close()
        }
    }

    /**
     * Returns the location permissions that are not granted, each as a (label, permission) pair.
     * Fine and coarse location share the label "Location". An empty result means every permission
     * is granted, or that the activity has been collected, because the null check skips every
     * entry.
     */
    override fun getMandatoryLocationPermission(): List<Pair<String, String>> {
        val permissionImportants = mutableListOf<Pair<String, String>>()
        val permissionPairs = mutableListOf<Pair<String,String>>()
        permissionPairs.add(Pair("Location",    Manifest.permission.ACCESS_FINE_LOCATION))
        permissionPairs.add(Pair("Location",    Manifest.permission.ACCESS_COARSE_LOCATION))

        for(permission in permissionPairs)
            if(this.activity != null && ContextCompat.checkSelfPermission(this.activity!!,permission.second) != PackageManager.PERMISSION_GRANTED)
                permissionImportants.add(permission)

        return permissionImportants
    }

    /**
     * Builds the list according to config and API level, then keeps only entries not yet granted.
     * For example, API 33 with bypassEntryCamera false checks 7 permissions; API 28 with it true
     * checks 4.
     */
    override fun getMandatoryPermission(): List<Pair<String, String>> {
        val permissionImportants = mutableListOf<Pair<String, String>>()
        val bypassCamera = RFConstant.APP_CONFIG.bypassEntryCamera
        val permissionPairs = mutableListOf<Pair<String,String>>()
        permissionPairs.add(Pair("Location",    Manifest.permission.ACCESS_FINE_LOCATION))
        permissionPairs.add(Pair("Location",    Manifest.permission.ACCESS_COARSE_LOCATION))
        // VIBRATE and ACCESS_NETWORK_STATE are normal permissions granted at install, so they
        // normally pass the check below.
        permissionPairs.add(Pair("Vibrate",     Manifest.permission.VIBRATE))
        permissionPairs.add(Pair("Network States", Manifest.permission.ACCESS_NETWORK_STATE))
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) permissionPairs.add(Pair("Notifications",Manifest.permission.POST_NOTIFICATIONS))
        if(!bypassCamera) permissionPairs.add(Pair("Camera",      Manifest.permission.CAMERA))
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) permissionPairs.add(Pair("Full Screen Notification",Manifest.permission.USE_FULL_SCREEN_INTENT))

        // Order is kept, so location entries come first in the result. A collected activity yields
        // an empty list.
        for(permission in permissionPairs)
            if(this.activity != null && ContextCompat.checkSelfPermission(this.activity!!,permission.second) != PackageManager.PERMISSION_GRANTED)
                permissionImportants.add(permission)

        return permissionImportants
    }

    /**
     * Checks the non-location, non-camera subset of the mandatory list. A permission can therefore
     * appear in both results.
     */
    override fun getOptionalPermission(): List<Pair<String, String>> {
        val permissionImportants = mutableListOf<Pair<String, String>>()
        val permissionPairs = mutableListOf<Pair<String,String>>()
        permissionPairs.add(Pair("Vibrate",     Manifest.permission.VIBRATE))
        permissionPairs.add(Pair("Network States", Manifest.permission.ACCESS_NETWORK_STATE))
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) permissionPairs.add(Pair("Notifications",Manifest.permission.POST_NOTIFICATIONS))
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) permissionPairs.add(Pair("Full Screen Notification",Manifest.permission.USE_FULL_SCREEN_INTENT))

        for(permission in permissionPairs)
            if(this.activity != null && ContextCompat.checkSelfPermission(this.activity!!,permission.second) != PackageManager.PERMISSION_GRANTED)
                permissionImportants.add(permission)

        return permissionImportants
    }

    /**
     * Takes the last known location and waits at most 30 seconds. It then initialises localisation
     * at those coordinates and applies the region and brand colours before emitting the library's
     * result once. With no activity at call time, it fails immediately with LocationException.
     */
    override fun getRegionConfig(): Observable<Boolean> {

        return this.activity?.let { activity ->
            RFLocationHolder.getLastLocationObservable(activity)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .timeout(30, TimeUnit.SECONDS)
                .onErrorResumeNext { _: Throwable ->
                    Observable.error(LocationException())
                }
                .flatMap { location ->
                    this.openingLocation = location

                    // Observable.create turns the callback API into a stream. If the activity has
                    // been collected when the location arrives, the !! below throws and RxJava
                    // delivers that exception through onError.
                    Observable.create<Boolean> { emitter ->
                        LanteTix.get().initialiseLocalisation(
                            this.activity!!, location.latitude, location.longitude,
                            object: LanteTixCallback.Result<Boolean> {
                                // The region and colour updates run before emitting, whether the
                                // result is true or false, so subscribers see the region already
                                // applied.
                                override fun onResult(result: Boolean) {

                                    // Re-applies RFConstant.REGION for the activity, then brand
                                    // colours are read from that region's resource pack.
                                    RFRegionProvider.changeRegion(this@LoadingInteractor.activity, RFConstant.REGION)
                                    this@LoadingInteractor.activity?.let { act ->
                                        LanteTix.setColor(RFRegionProvider.getResPack(act).colorBrand.primary,
                                            RFRegionProvider.getResPack(act).colorBrand.secondary)
                                    }
                                    // resHolder region is set only if the activity is still alive.
                                    // The colour step above is skipped in the same case.
                                    this@LoadingInteractor.activity?.resHolder?.region = RFConstant.REGION

                                    emitter.onNext(result)
                                    emitter.onComplete()
                                }

                                // Errors from localisation pass through unchanged. Only the
                                // location step is remapped to LocationException.
                                override fun onFailure(error: Throwable) {
                                    emitter.onError(error)
                                }

                            })
                    }
                }
        } ?: Observable.error(LocationException())
    }

    /**
     * Starts an anonymous Firebase sign-in as a side task that does not affect the result. It then
     * runs the asset check and the account sign-in in parallel and combines them. Both steps use
     * RFConstant.REGION and the current activity.
     */
    override fun verifyAssetsAndSignIn(context: Context): Observable<Boolean> {
        this.signInFireAuth()

        // Fetches the region's asset manifest, then loads or refreshes local images against its
        // version. A failure here fails the whole zip.
        val assetsObservable = RFHttpsProvider.get().getAssetsCall(RFConstant.REGION)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .flatMap { assetResponse ->
                this.loadOrUpdateImages(RFConstant.REGION, assetResponse.assetsVersion,
                    assetResponse.assetsUrls)
            }

        // Sign-in errors become false, so this branch never fails. reduce ANDs every emission into
        // one value, so a single false gives false.
        val signInObservable = this.attemptSignIn()
            .onErrorReturnItem(false)
            .reduce { t1, t2 -> t1 && t2 }
            .toObservable()

        // Emits true only when both branches report true. For example, assets true with sign-in
        // false emits false, while an asset error ends the stream with that error.
        return Observable.zip(assetsObservable, signInObservable,
            BiFunction<Boolean, Boolean, Boolean> { assetsReady, signedIn -> assetsReady && signedIn })
    }

    /**
     * Returns onboarding pages only on first launch or when the debug flag forces them; otherwise
     * it returns an empty list.
     */
    override fun getOnBoarding(): List<OnboardingItem> {

        if(!RFPreferenceProvider.isFirstLaunch(this.activity) && !RFConstant.debugs.showOnBoarding){
            return emptyList()
        }

        // The first-launch check above runs even with a null activity; this line then returns
        // empty in that case.
        val activity: RFActivity = this.activity ?: return emptyList()
        return OnboardingItem.load(activity)
    }

    /**
     * Uses the stored model when available and marks the app as full version. Otherwise it chooses
     * between lite mode, downloading on Wi-Fi (or when ignoreWifi is set), and failing with a
     * Wi-Fi warning. The returned stream emits true once, on completion, and forwards any error.
     */
    override fun verifyMLModel(ignoreWifi: Boolean): Observable<Boolean> = Observable.create { emitter ->
        val downloadFacenet = this.fileHolder.getFacenetModelObservable()
                .subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                .map {
                    // Reaching map means the model is already available, so the lite flag is
                    // cleared.
                    RFConstant.attributes.isLiteVersion = false
                    // A zero total makes the subscriber skip progress reporting for this value.
                    val result: Pair<Long, Long> = Pair(0,0)
                    result
                }.onErrorResumeNext { e: Throwable ->
                    val networkHolder = this.activity?.let { activity -> RFNetworkHolder(activity) }
                    // Lite is the default on every failure path. Only the download branch below
                    // resets it.
                    RFConstant.attributes.isLiteVersion = true
                    // Branches are checked in order: NotEnoughPylonException is rethrown first,
                    // then lite mode (if enabled) completes without downloading, then Wi-Fi or
                    // ignoreWifi triggers a download.
                    if (e is NotEnoughPylonException) Observable.error(e)
                    else if (RFConstant.APP_CONFIG.liteVersionEnabled) Observable.just(Pair(0L,0L))
                    else if ((networkHolder != null && networkHolder.isWifiConnected()) || ignoreWifi) {
                        // Set before the download runs, so it stays false even if the download
                        // later fails.
                        RFConstant.attributes.isLiteVersion = false
                        this.fileHolder.downloadFacenet().map {
                            // Progress values with a zero or negative total are mapped to (0, 0),
                            // so they never enter downloadProcess.
                            if (it.second <= 0) Pair(0L, 0L)
                            else it
                        }
                    }
                    else Observable.error(NetworkWarningThrowable("wifi"))
                }.subscribe({ if (it.second > 0) this.updateDownloadProcess("facenet_model", it) },
                        { emitter.onError(it) },
                        {
                        // Removes the model tag from the progress map before signalling success.
                        this.updateDownloadProcess("facenet_model", null)
                        emitter.onNext(true)
                        emitter.onComplete() })

        // Added to gcDisposable so onDestroy stops the download.
        this.gcDisposable.add(downloadFacenet)
    }

    /**
     * Skips downloading (emitting one (0, 0)) when evaluateAssetsVersion returns true and banners,
     * splash screens and the transponder are present locally. Onboarding images are not part of
     * that check. Otherwise, it downloads the four image groups in parallel and reports progress
     * under separate tags.
     */
    private fun loadOrUpdateImages(region: String, assetLoadedVer: Float, imgAssets: RegionAssetsHttp.ImageUrls) = Observable.create<Boolean> { emitter ->
        val downloadSequence: Observable<Pair<Long, Long>> =
            if (RFPreferenceProvider.evaluateAssetsVersion(this.activity, region, assetLoadedVer)
                    && this.fileHolder.getBanners(region).isNotEmpty()
                    && this.fileHolder.getSplashScreens(region).isNotEmpty()
                    && this.fileHolder.getTransponder(region) != null) {

                // A single zero-progress item lets the same completion path below emit true.
                Observable.just(Pair(0L, 0L))
            } else {
                // URLs are read through the current activity, which may be null here.
                val splashImages = imgAssets.getSplashUrls(this.activity)
                val splash = this.fileHolder.downloadSplash(region, splashImages)
                    .subscribeOn(Schedulers.io())
                    .map {
                        this.updateDownloadProcess("splash", it)
                        it
                    }

                val bannerImages = imgAssets.getBannerUrls(this.activity)
                // Requires at least two banner URLs. A shorter list throws inside create, and
                // RxJava reports that through onError.
                val banner = this.fileHolder.downloadBanners(region,
                    bannerImages[0], bannerImages[1])
                    .subscribeOn(Schedulers.io())
                    .map {
                        this.updateDownloadProcess("banner", it)
                        it
                    }

                val onBoardingImages = imgAssets.onBoardings
                val onBoarding = this.fileHolder.downloadOnBoardings(region, onBoardingImages)
                    .subscribeOn(Schedulers.io())
                    .map {
                        this.updateDownloadProcess("on_boarding", it)
                        it
                    }

                // Each group subscribes on io by itself, so the merge below runs all four at the
                // same time.
                val transponder = this.fileHolder.downloadTransponder(region, imgAssets.transponderImageUrl)
                    .subscribeOn(Schedulers.io())
                    .map {
                        this.updateDownloadProcess("transponder", it)
                        it
                    }

                // merge completes only after all four groups complete. The first error ends the
                // merge and cancels the other downloads.
                splash.mergeWith(banner)
                    .mergeWith(onBoarding)
                    .mergeWith(transponder)
            }

        // onNext does nothing because progress is already recorded in the map steps above.
        val downloader = downloadSequence
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe({
            }, {
                emitter.onError(it)
            }, {
                // Clearing all four tags also covers the skip path, where none were set. Each
                // removal sends a fresh message, ending at "Loading" once the map is empty.
                this.updateDownloadProcess("splash", null)
                this.updateDownloadProcess("banner", null)
                this.updateDownloadProcess("on_boarding", null)
                this.updateDownloadProcess("transponder", null)
                emitter.onNext(true)
                emitter.onComplete()
            })

        // Tied to gcDisposable, so onDestroy cancels the downloads.
        this.gcDisposable.add(downloader)
    }

    /**
     * Requires a non-empty session result and a non-empty current user id. It then signs that user
     * in to both the app backend and LanteTix in parallel and emits the AND of all results. A null
     * activity gives false without signing in.
     */
    private fun attemptSignIn(): Observable<Boolean> {
        return this.activity?.let { activity ->
            RFAuthProvider.isSignedIn(activity)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map {
                    // A missing session or user id throws, and the caller turns that error into
                    // false.
                    val user = RFAuthProvider.currentUserId
                    if (it.isEmpty() || user.isEmpty()) throw Throwable()
                    else user
                }.flatMap { user ->
                    RFUserProvider.signIn(this.activity, user)
                        .subscribeOn(Schedulers.io())
                        .map { true }
                        .onErrorResumeNext { it: Throwable -> Observable.error<Boolean>(it) }
                        .mergeWith(Observable.create<Boolean> { emitter ->
                            LanteTix.get().signInAccount(user, object: LanteTixCallback.Result<Boolean> {
                                // tryOnError does not send the error to the global RxJava error
                                // handler if the stream was already disposed.
                                override fun onFailure(error: Throwable) {
                                    emitter.tryOnError(error)
                                }

                                // The backend sign-in maps each of its emissions to true, so this
                                // result decides the reduce. For example, true from the backend
                                // and false here gives false.
                                override fun onResult(result: Boolean) {
                                    emitter.onNext(result)
                                    emitter.onComplete()
                                }
                            })
                        }.subscribeOn(Schedulers.io()))
                        .reduce { acc, b -> acc && b }.toObservable()
                        .onErrorResumeNext { it: Throwable -> Observable.error<Boolean>(it) }
                }
        } ?: Observable.just(false)
    }

    /**
     * Signs in anonymously to Firebase in the background. retry() resubscribes immediately and
     * without limit after each failure, calling signInAnonymously again, until it succeeds or
     * onDestroy disposes it.
     */
    private fun signInFireAuth() {
        val signInSubscription = Observable.create<Boolean> { emitter ->
            FirebaseAuth.getInstance().signInAnonymously()
                .addOnSuccessListener {
                    emitter.onNext(true); emitter.onComplete()
                }.addOnFailureListener {
                    // Logged on every failed attempt, because the error is caught by retry and not
                    // by the subscriber.
                    RFLog.e("signInFireAuth", it)
                    emitter.onError(it)
                }
        }.subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).retry()
            .subscribe({}, { RFLog.e("signInFireAuth", it) })

        // Keeping the subscription here is the only way the retry loop stops before it succeeds.
        this.gcDisposable.add(signInSubscription)
    }

    private fun saveCsvToStorage(context: Context, fileName: String) {
        val inputStream = context.resources.openRawResource(context.resources.getIdentifier("base_lang.csv","raw", context.packageName))
        val outPutStream =  FileOutputStream(File(context.filesDir, fileName))

        inputStream.copyTo(outPutStream)
        inputStream.close()
        outPutStream.close()
    }

    /**
     * Synchronized because progress arrives from several io threads, and a PublishSubject must not
     * receive onNext calls concurrently.
     */
    @Synchronized
    private fun updateMessage(msg: String) { this.msgOutput.onNext(msg) }

    /**
     * Locks on the same monitor as updateMessage. This keeps the shared HashMap and the messages
     * consistent while the four asset downloads and the model download report at once. A non-null
     * pair records the tag's latest progress; null removes the tag.
     */
    @Synchronized
    internal fun updateDownloadProcess(tag: String, process: Pair<Long, Long>?) {
        // The first pair for a tag only adds a start log; the stored value is the latest pair
        // either way.
        if (process != null) {
            if (this.downloadProcess[tag] == null) {
                RFLog.d(this.javaClass.simpleName, "download start - $tag")
                this.downloadProcess[tag] = process
            }
            this.downloadProcess[tag] = process
        } else {
            this.downloadProcess.remove(tag)
        }

        // The completion log is written for every null call, including tags that never started.
        if (process == null) {
            RFLog.d(this.javaClass.simpleName, "download complete- $tag")
        }

        // each entry is (downloaded, total)
        val curProcess = this.downloadProcess.values.toList()
        // The percentage is the summed downloaded bytes over the summed totals of all active tags.
        // For example, (50, 200) and (150, 200) give 200 / 400 = 0.5, shown as "50.00%
        // Downloaded".
        val totalDownloadInfo = if (curProcess.isEmpty()) "Loading" else {
            // String.format uses the default locale, so the decimal separator follows the device
            // locale.
            String.format("%.2f%% Downloaded",
                        ((curProcess.sumOf { it.first } / curProcess.sumOf { it.second }.toFloat()) * 100) )
        }
        this.updateMessage(totalDownloadInfo)
    }

    private val TAG = "LoadingInteractor"

    companion object {
        private const val LANG_ID_TAG = "id_android"

        private const val LANG_DEFAULT_TAG = "text_eng_us"
    }
}
