/*
 * Builds the settings screen's item tree and saves settings on teardown, acting as the interactor
 * behind the settings contract. When the caller supplies no item tree, getDefault assembles a root
 * BUCKET holding CATEGORY headers, SWITCH items that read and write flags in
 * RFConstant.attributes, a version DESCRIPTION and CONTEXT items that open pages. Each item pairs
 * a label, a description lambda, an action lambda that returns an Observable and a value lambda.
 * The lite-to-full item drives a dialog through pullFacenetModel, whose progress pairs update the
 * dialog and whose subscription is kept in gcDisposable. onDestroy disposes those subscriptions
 * and then saves the configuration.
 */
package com.lantetix.rf.pages.setting

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.lantetix.core.dialog.RxDialog
import com.lantetix.core.entities.exceptions.NetworkWarningThrowable
import com.lantetix.core.entities.exceptions.NotEnoughPylonException
import com.lantetix.core.services.providers.RFLog
import com.lantetix.rf.R
import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.application.RFApplication
import com.lantetix.rf.entities.internal.RFSettingItem
import com.lantetix.rf.pages.license.OsLicenseFragment
import com.lantetix.rf.pages.web.WebActivity
import com.lantetix.rf.services.RFServicePresenter
import com.lantetix.rf.services.holders.RFFileHolder
import com.lantetix.rf.services.holders.RFNetworkHolder
import com.lantetix.rf.services.providers.RFPreferenceProvider
import com.lantetix.rf.utils.RFConstant

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import java.lang.ref.WeakReference
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * configs, when non-null, is shown as is; getDefault is used only when it is null.
 */
class SettingInteractor(rfActivity: RFActivity,
                        private val configs: RFSettingItem<*>?) : SettingContract.Interactor {

    /**
     * Collects the download subscription made from the lite-to-full dialog so onDestroy can
     * dispose it; lazy, so the container is only created on first use.
     */
    private val gcDisposable : CompositeDisposable by lazy { CompositeDisposable() }
    /**
     * The activity is held weakly so this interactor does not keep it alive; every use goes
     * through the activity getter, which can return null once the activity is collected.
     */
    private val activityWeak  : WeakReference<RFActivity?> = WeakReference(rfActivity)
    private val activity : RFActivity? get() = activityWeak.get()

    // API implementation
    override fun onDestroy() {
        // Clearing first disposes any running download subscription so its callbacks stop touching
        // the dialog before the configuration is saved.
        gcDisposable.clear()
        saveConfig()
    }

    /**
     * With no configs a new default tree is built on every call, so description and value lambdas
     * read the current attribute values each time they run.
     */
    override fun getDisplayable(): RFSettingItem<*> {
        return configs ?: getDefault()
    }

    /**
     * Passes the weakly held activity, which may already be null at this point.
     */
    override fun saveConfig(): Boolean {
        return RFPreferenceProvider.saveConfig(activity)
    }

    // internal functions and variables
    @Suppress("UNCHECKED_CAST", "RedundantLambdaArrow")
    private fun getDefault() : RFSettingItem<out Any> {
        // The root BUCKET's own lambdas are placeholders (empty description, Unit action and
        // value); only the children added in apply carry behaviour.
        return RFSettingItem<Unit>(
                RFSettingItem.Type.BUCKET,
                RFConstant.LANG.getText("frag_setting_title"),
                { "" },
                { _ -> Observable.just(Unit) },
                {} )
            .apply {
                // map tag
                this.add(RFSettingItem(
                        RFSettingItem.Type.CATEGORY,
                        RFConstant.LANG.getText("frag_setting_tag_map"),
                        { RFConstant.LANG.getText("frag_setting_tag_map") },
                        { _ -> Observable.just(Unit) },
                        {}))
                // The action lambda writes the switch value straight into RFConstant.attributes
                // and echoes it back, and the description lambda reads the same flag, so the text
                // follows the switch; the cast to RFSettingItem<Any?> lets a Boolean item sit in
                // the mixed list.
                this.add(RFSettingItem<Boolean>(
                        RFSettingItem.Type.SWITCH,
                        RFConstant.LANG.getText("frag_setting_item_map_facing"),
                        { RFConstant.LANG.getText(if (RFConstant.attributes.alwaysFacingNorth) "frag_setting_item_map_facing_north" else "frag_setting_item_map_facing_forward") },
                        { b -> RFConstant.attributes.alwaysFacingNorth = b ;Observable.just(b) },
                        { RFConstant.attributes.alwaysFacingNorth }) as RFSettingItem<Any?>)
                // sounds tag
                this.add(RFSettingItem(
                        RFSettingItem.Type.CATEGORY,
                        RFConstant.LANG.getText("frag_setting_tag_sounds"),
                        { RFConstant.LANG.getText("frag_setting_tag_sounds") },
                        { _ -> Observable.just(Unit) },
                        {}))
                // Same pattern as the map-facing switch, backed by the voicePrompt flag.
                this.add(RFSettingItem<Boolean>(
                        RFSettingItem.Type.SWITCH,
                        RFConstant.LANG.getText("frag_setting_item_tts"),
                        { RFConstant.LANG.getText(if (RFConstant.attributes.voicePrompt) "frag_setting_item_tts_enable" else "frag_setting_item_tts_disable") },
                        { b -> RFConstant.attributes.voicePrompt = b;Observable.just(b) },
                        { RFConstant.attributes.voicePrompt }) as RFSettingItem<Any?>)
                // trip tag and ad-hoc trip switch, built but not added to the list
                RFSettingItem<Unit>(
                        RFSettingItem.Type.CATEGORY,
                        RFConstant.LANG.getText("frag_setting_tag_trip"),
                        { RFConstant.LANG.getText("frag_setting_tag_trip") },
                        { _ -> Observable.just(Unit) },
                        {})
                // The flag is stored before any permission handling, so it stays true even if
                // microphone permission is then refused.
                RFSettingItem<Boolean>(
                        RFSettingItem.Type.SWITCH,
                        RFConstant.LANG.getText("frag_setting_item_adhoc"),
                        { RFConstant.LANG.getText(if (RFConstant.attributes.adHocTrip) "frag_setting_item_adhoc_enable" else "frag_setting_item_adhoc_disable") },
                        { b ->
                            RFConstant.attributes.adHocTrip = b
                            // Permission is only examined when switching on and while the activity
                            // still exists; switching off just stores false.
                            if(null != activity && true == b) {
                                activity?.let {
                                    // Nothing more is done when RECORD_AUDIO is already granted
                                    // apart from a debug log.
                                    if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(it, Manifest.permission.RECORD_AUDIO)) {
                                        RFLog.d("SettingsInteractor", "MICROPHONE Permission needed")
                                        // When the platform says a rationale should be shown, a
                                        // toast explains the need and the app's system details
                                        // page is opened so the user can grant the permission
                                        // there.
                                        if(ActivityCompat.shouldShowRequestPermissionRationale(it, Manifest.permission.RECORD_AUDIO)) {
                                            RFLog.d("SettingsInteractor", "MICROPHONE Permission denied")
                                            Toast.makeText(it,RFConstant.LANG.getText("frag_setting_record_audio_permissions_text"), Toast.LENGTH_LONG).show()
                                            val intent = Intent()
                                            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                                            intent.addCategory(Intent.CATEGORY_DEFAULT)
                                            // The package: URI selects this app's own details
                                            // page.
                                            intent.data = Uri.parse("package:" + it.packageName)
                                            // NEW_TASK, NO_HISTORY and EXCLUDE_FROM_RECENTS keep
                                            // the settings page out of this app's back stack and
                                            // recents list.
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                                            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                                            it.startActivity(intent)
                                        } else {
                                            RFLog.d("SettingsInteractor", "MICROPHONE Permission requested")
                                            // Asks the system directly; the answer arrives in the
                                            // activity's permission-result callback under request
                                            // code 104, not here.
                                            ActivityCompat.requestPermissions(it, listOf(
                                                    Manifest.permission.RECORD_AUDIO
                                            ).toTypedArray(), 104)
                                        }
                                    } else {
                                        RFLog.d("SettingsInteractor", "MICROPHONE Permission already granted")
                                    }
                                }
                            }
                            // The action emits the new value right away, without waiting for the
                            // permission outcome.
                            Observable.just(b)
                        },
                        { RFConstant.attributes.adHocTrip })

                // info tag
                this.add(RFSettingItem(
                        RFSettingItem.Type.CATEGORY,
                        RFConstant.LANG.getText("frag_setting_tag_about"),
                        { RFConstant.LANG.getText("frag_setting_tag_about") },
                        { _ -> Observable.just(Unit) },
                        {}))
                // The value lambda returns a fixed version label; the action lambda just echoes a
                // String back.
                this.add(RFSettingItem<String>(
                        RFSettingItem.Type.DESCRIPTION,
                        RFConstant.LANG.getText("frag_setting_item_version"),
                        { RFConstant.LANG.getText("frag_setting_item_version_desc") },
                        { it: String -> Observable.just(it) },
                        { String.format("%s (%d)", "3.25203.1639p",112) }) as RFSettingItem<Any?>)

                // lite-to-full download item, built but not added to the list
                RFSettingItem<Context>(
                        RFSettingItem.Type.CONTEXT,
                        RFConstant.LANG.getText("frag_setting_item_lite_to_full"),
                        { "" },
                        { activity ->
                            if(activity is RFActivity) {
                                // Here the lambda parameter activity shadows the interactor's
                                // activity property; the dialog theme follows the activity's day
                                // or night mode.
                                val alertDialog = RxDialog.Builder(activity,
                                        if(activity.isDayTime) R.style.DialogDayTheme else R.style.DialogNightTheme)
                                        .setTitle(RFConstant.LANG.getText("frag_setting_item_lite_to_full_title"))
                                        .setMessage(String.format(RFConstant.LANG.getText("frag_setting_item_lite_to_full_desc"), formatSize(93942196)))
                                        .setCancelable(false)
                                        .setNeutralButton(RFConstant.LANG.getText("frag_setting_item_lite_to_full_cancel"),
                                                        fun(dialog: DialogInterface?, which: Int) {
                                                            // The neutral button only dismisses; it is disabled
                                                            // while a download runs or once it is done.
                                                            dialog?.dismiss()
                                                        })
                                        .setPositiveButton(RFConstant.LANG.getText("frag_setting_item_lite_to_full_proceed"),
                                                        fun(_: DialogInterface?, _: Int) {})
                                        .create()

                                // The positive listener is replaced after show() so that a click
                                // starts the download rather than running the builder's empty
                                // handler.
                                alertDialog.show()
                                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)?.apply {
                                    // Each click subscribes again to pullFacenetModel(true),
                                    // asking it to check for Wi-Fi first.
                                    setOnClickListener { _ ->
                                        pullFacenetModel(true)
                                                .subscribeOn(Schedulers.io())
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .onErrorResumeNext(Function<Throwable, ObservableSource<out Pair<Long, Long>>> { if(it is NetworkWarningThrowable) {
                                                    // On a Wi-Fi warning the dialog turns into a
                                                    // confirmation: the message changes, the positive
                                                    // button becomes Continue, and its click emits true
                                                    // once and completes.
                                                    Observable.create { emitter: ObservableEmitter<Boolean> ->
                                                        alertDialog.setMessage(RFConstant.LANG.getText("frag_setting_item_lite_to_full_wifi_warning"))
                                                        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)?.setText(RFConstant.LANG.getText("frag_setting_item_lite_to_full_continue"))
                                                        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)?.setOnClickListener { _ ->
                                                            emitter.onNext(true)
                                                            emitter.onComplete()
                                                        }}.observeOn(Schedulers.io())
                                                        .flatMap { boolean -> pullFacenetModel(!boolean) }} else {
                                                    Observable.error(it) }
                                                })
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribe({
                                                    // Unequal pairs are progress, for example (25, 100)
                                                    // gives 25.0 per cent; an equal pair, including the
                                                    // (1, 1) sent when the model is already present,
                                                    // means finished.
                                                    if(it.first != it.second) {
                                                        (it.first.toDouble() / it.second * 100)
                                                                .let { progress ->
                                                                    alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL)?.isEnabled = false
                                                                    // Both buttons are disabled during the download so
                                                                    // it cannot be cancelled or started twice from the
                                                                    // dialog.
                                                                    alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)?.isEnabled = false
                                                                    alertDialog.setMessage(String.format(RFConstant.LANG.getText("frag_setting_item_lite_to_full_progress_desc"), progress))
                                                                }
                                                    } else {
                                                        // On completion only the positive button stays
                                                        // usable, relabelled to close the app.
                                                        alertDialog.setMessage(String.format(RFConstant.LANG.getText("frag_setting_item_lite_to_full_progress_completed"), RFConstant.APP_NAME))
                                                        alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL)?.isEnabled = false
                                                        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)?.isEnabled = true
                                                        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)?.setText(RFConstant.LANG.getText("frag_setting_item_lite_to_full_close_app"))
                                                        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)?.let {
                                                            it.setOnClickListener {
                                                                alertDialog.dismiss()
                                                                // Closing shuts down the service presenter and then
                                                                // finishes the interactor's activity, not the lambda
                                                                // parameter.
                                                                RFServicePresenter.close()
                                                                this@SettingInteractor.activity?.finish()
                                                            }
                                                        }
                                                    }
                                                }, {
                                                    // NotEnoughPylonException gets the storage message;
                                                    // every other error, including the Throwable sent
                                                    // when there is no activity, gets the generic
                                                    // failure message.
                                                    alertDialog.setMessage(RFConstant.LANG.getText(
                                                            if(it is NotEnoughPylonException)
                                                                "frag_setting_item_lite_to_full_not_enough_storage" else
                                                                "frag_setting_item_lite_to_full_download_failed"))
                                                    // After a failure the neutral button is enabled
                                                    // again so the dialog can be dismissed, and the
                                                    // positive button stays disabled.
                                                    alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL)?.isEnabled = true
                                                    alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)?.isEnabled = false
                                                }).apply {
                                                    // Kept in gcDisposable so onDestroy can dispose it
                                                    // if the screen goes away mid-download.
                                                    gcDisposable.add(this)
                                                }
                                    }
                                }
                                // Both branches emit the context they got; the dialog work happens
                                // as a side effect.
                                Observable.just(activity)
                            } else {
                                Observable.just(activity)
                            }
                        }, { activity ?: RFApplication.INSTANCE as Context })

                // The value lambda prefers the live activity and falls back to the application
                // context when it has been collected.
                this.add(RFSettingItem<Context>(
                        RFSettingItem.Type.CONTEXT,
                        RFConstant.LANG.getText("frag_setting_item_osl"),
                        { RFConstant.LANG.getText("frag_setting_item_osl_desc") },
                        { activity ->
                            if(activity is RFActivity)
                                // The licence page is pushed only when the given context is an
                                // RFActivity.
                                activity.router.push(OsLicenseFragment())
                            Observable.just(activity)
                        }, { activity ?: RFApplication.INSTANCE as Context }))

                // One Bundle is shared by the terms and privacy items, so each click overwrites
                // the title and url keys with that item's values.
                val bundle = Bundle()
                this.add(RFSettingItem<Context>(
                        RFSettingItem.Type.CONTEXT,
                        RFConstant.LANG.getText("frag_setting_item_t_t"),
                        { RFConstant.LANG.getText("frag_setting_item_t_t_desc") },
                        { activity ->
                            if(activity is RFActivity)
                                // Only this put depends on the RFActivity check; the url put and
                                // the push below run in every case.
                                bundle.putString("title", RFConstant.LANG.getText("frag_setting_item_t_t"))
                            bundle.putString("url", RFConstant.APP_CONFIG.tAndCUrl)
                            // Uses the interactor's own activity and asserts it is non-null; the
                            // page data goes nested under the "bundle" key of a new Bundle.
                            this@SettingInteractor.activity!!.router.push(WebActivity::class.java, Bundle().apply {
                                putBundle("bundle", bundle)
                            })
                            Observable.just(activity)
                        }, { activity ?: RFApplication.INSTANCE as Context }))
                // Same as the terms item but with the privacy URL and title.
                this.add(RFSettingItem<Context>(
                        RFSettingItem.Type.CONTEXT,
                        RFConstant.LANG.getText("frag_setting_item_privacy"),
                        { RFConstant.LANG.getText("frag_setting_item_privacy_desc") },
                        { activity ->
                            if(activity is RFActivity)
                                bundle.putString("title", RFConstant.LANG.getText("frag_setting_item_privacy"))
                            bundle.putString("url", RFConstant.APP_CONFIG.privacyUrl)
                            this@SettingInteractor.activity!!.router.push(WebActivity::class.java, Bundle().apply {
                                putBundle("bundle", bundle)
                            })
                            Observable.just(activity)
                        }, { activity ?: RFApplication.INSTANCE as Context }))
            }
    }

    /**
     * Yields Pair(done, total) values; an equal pair marks completion.
     */
    private fun pullFacenetModel(checkWifiStatus: Boolean):Observable<Pair<Long,Long>> {
        // Everything depends on the activity; without one the stream fails with a plain Throwable
        // at the end.
        activity?.let {
            val fileHolder = RFFileHolder(it)
            // If the model is already available, one (1, 1) pair is emitted and the lite flag is
            // cleared.
            return fileHolder.getFacenetModelObservable()
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .map { _ ->
                        RFConstant.attributes.isLiteVersion = false
                        return@map Pair<Long,Long>(1,1) }
                    .onErrorResumeNext(Function<Throwable, ObservableSource<out Pair<Long, Long>>> {
                        // A failure to get the model marks the app as lite before deciding how to
                        // go on.
                        RFConstant.attributes.isLiteVersion = true
                        // The activity is asserted non-null again here, when the error handler
                        // runs.
                        val networkHolder = RFNetworkHolder(activity!!)
                        // A storage shortage is passed on without a download attempt.
                        if(it is NotEnoughPylonException) {
                            Observable.error(it)
                        } else if (!networkHolder.isWifiConnected && checkWifiStatus) {
                            Observable.error(NetworkWarningThrowable("Wifi"))
                        } else {
                            // Cleared only once the download reports it has finished.
                            // Download progress pairs flow on to the dialog.
                            fileHolder.downloadFacenet()
                                    .doOnNext { p -> if (p.first == p.second) RFConstant.attributes.isLiteVersion = false } } })
        }
        return Observable.error(Throwable())
    }

    /**
     * Divides by 1024 until the value is at most 1024 or GB is reached, then prints two decimals,
     * for example 5000000 gives 4882.81 after one step and 4.77 MB after two.
     */
    private fun formatSize(sizeInByte:Long):String {
        var size = sizeInByte.toDouble()
        var u = 0
        val ss = arrayOf("Byte", "KB", "MB", "GB")

        // The comparison is strict, so exactly 1024 bytes prints as 1024.00 Byte, and anything
        // larger than 1024 GB stays in GB.
        while (size > 1024 && u < ss.size - 1) {
            size /= 1024
            u += 1
        }
        // Building the BigDecimal from the double's string form rounds the printed decimal value;
        // RoundingMode.UP rounds away from zero, so 4.7683 becomes 4.77.
        return "${BigDecimal(size.toString()).setScale(2, RoundingMode.UP)} ${ss[u]}"
    }
}
