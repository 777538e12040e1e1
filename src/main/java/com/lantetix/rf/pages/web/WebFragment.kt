/*
 * Shows a URL in a WebView with a top bar and a loading spinner, and reports a finished survey.
 * WebActivity builds the fragment through the chained setTitle and setUrl calls, onAttach creates
 * a WebPresenter from the host activity, and onViewCreated sets up the bar, loads the page and
 * installs PageClient. When a page finishes loading on the survey domain's host, PageClient reads
 * the surveyId from this fragment's url and sends a status update. On success an AdHocSurveyTask
 * leaves the page six seconds later; on failure a dialog is shown. The binding, title and url
 * fields are shared between the fragment and PageClient.
 */
package com.lantetix.rf.pages.web

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.HttpAuthHandler
import android.webkit.WebView
import android.webkit.WebViewClient
import com.lantetix.core.dialog.RxDialog
import com.lantetix.core.services.providers.RFHttpsProvider
import com.lantetix.core.services.providers.RFLog
import com.lantetix.core.utils.isIOException
import com.lantetix.rf.R
import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.apis.abstracts.RFFragment
import com.lantetix.rf.databinding.FragmentWebBinding
import com.lantetix.rf.entities.internal.ResPackage
import com.lantetix.rf.services.holders.RFNetworkHolder
import com.lantetix.rf.services.providers.RFUserProvider
import com.lantetix.rf.services.providers.TTSProvider
import com.lantetix.rf.utils.RFConstant
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.net.URI
import java.util.Timer
import java.util.TimerTask

class WebFragment : RFFragment(), WebContract.ViewCtrl {
    companion object {
        /**
         * Returns a bare fragment with no title or url, so nothing loads unless setUrl is called
         * before the view is created.
         */
        fun newInstance(): WebFragment {
            return WebFragment()
        }
    }

    /**
     * Set in onAttach; any use before that throws UninitializedPropertyAccessException.
     */
    lateinit var presenter: WebContract.Presenter
    /**
     * Set in onCreateView; PageClient reaches it only through safe calls, while onViewCreated
     * asserts it is non-null.
     */
    var binding: FragmentWebBinding? = null
    @JvmField
    var title: String? = null
    /**
     * Read once in onViewCreated to start the load, and later by getSurveyId; it is not updated as
     * the WebView navigates.
     */
    private var url: String? = null
    /**
     * With no title this gives "WebFragment null".
     */
    override val reportName: String get() = "WebFragment " + this.title

    fun setTitle(title: String): WebFragment {
        this.title = title
        return this
    }

    /**
     * Returns this for chaining; it only takes effect if called before onViewCreated, where the
     * load starts.
     */
    fun setUrl(url: String): WebFragment {
        this.url = url
        return this
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws ClassCastException unless the host is an RFActivity, whose router the
        // presenter uses.
        presenter = WebPresenter(context as RFActivity, this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentWebBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding!!.fragWebTopbar.cellTopbarBtnLeft.setImageResource(R.drawable.ic_arrow_back_black)
        binding!!.fragWebTopbar.cellTopbarBtnLeft.setOnClickListener {
            // The back arrow pops without marking any survey as completed.
            presenter.onPop()
        }
        binding!!.fragWebTopbar.cellTopbarTitle.setText(this.title)
        binding!!.fragWebLoading.setColor(resHolder.colorBrand.primary)
        binding?.fragWebTopbar?.root?.setBackgroundColor(Color.WHITE)

        // A null or blank url loads nothing. The Accept-Language header carries the three-letter
        // ISO 639-2 code of RFConstant.LOCALE, for example "eng" for English.
        if(!url.isNullOrBlank())
            binding!!.fragWebFrame.loadUrl(url!!, mapOf("Accept-Language" to RFConstant.LOCALE.isO3Language))

        // isAdHocTrip comes from the core RFConstant, while surveyUrl belongs to the app's
        // RFConstant. Outside an ad hoc trip the stored survey URL is cleared as soon as the page
        // opens. On an ad hoc trip it is kept until AdHocSurveyTask clears it.
        if(!com.lantetix.core.utils.RFConstant.isAdHocTrip) {
            RFConstant.surveyUrl = ""
        }

        binding!!.fragWebFrame.apply {
            settings.setSupportZoom(true)
            settings.setUseWideViewPort(true)
            settings.setLoadWithOverviewMode(true)
            settings.setDomStorageEnabled(true)
            settings.setJavaScriptEnabled(true)
            setHorizontalScrollBarEnabled(false)
            this.setVerticalScrollBarEnabled(false)
            // An https page never loads http subresources.
            this.settings.mixedContentMode =
                android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW
            setWebViewClient(PageClient())
        }

    }

    fun getDomainName(url: String): String {
        val uri = try { URI(url) } catch (e: java.net.URISyntaxException) { return "" }
        val domain = uri.host ?: return ""
        return domain.removePrefix("www.")
    }

    internal fun updateSurveyStatus(): Observable<String> {
        val surveyId = getSurveyId()
        RFLog.d("MainPresenter", "updateSurveyStatus")
        // The surveyId check runs when this method is called, not on subscribe. A URL without
        // "surveyId=" digits, or with digits beyond Int range, gives an Observable that reaches
        // onError.
        val surveyIdInt = surveyId?.toIntOrNull()
            ?: return Observable.error(IllegalStateException("surveyId missing or invalid"))
        // Sends the current user's id, the parsed survey id and "production"; each response is
        // mapped to its String form.
        return RFHttpsProvider.get()
            .updateUserSurveyCall(RFUserProvider.currentUser().userId, surveyIdInt, "production")
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .map {
                return@map it.toString()
            }
    }

    private fun getSurveyId(): String? {
        val regex = Regex("surveyId=(\\d+)")
        val matchResult = regex.find(url.toString())
        Log.d(reportName, "getSurveyId: ${matchResult?.groupValues?.getOrNull(1)}")
        return matchResult?.groupValues?.getOrNull(1)
    }

    /**
     * An inner class, so it can read the fragment's binding and title and start the survey update.
     */
    inner class PageClient : WebViewClient() {
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            binding?.fragWebLoading?.setVisibility(View.VISIBLE)
            binding?.fragWebIcon?.setVisibility(View.GONE)
            super.onPageStarted(view, url, favicon)
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            binding?.fragWebLoading?.setVisibility(View.GONE)
            // The icon stays hidden when the page has no favicon.
            view?.favicon?.let {
                binding?.fragWebIcon?.setImageBitmap(it)
                binding?.fragWebIcon?.setVisibility(View.VISIBLE)
            }
            binding?.fragWebTopbar?.cellTopbarTitle?.setText(title ?: view?.title)
            super.onPageFinished(view, url)
            // The url parameter here is the finished page's, but the survey id still comes from
            // the fragment's url field. Every finished load on the survey host starts a new
            // update, including later navigations within that site.
            if(getDomainName(url.toString()) == getDomainName(RFConstant.surveyDomain)) {
                // The subscribeOn nearest the source, inside updateSurveyStatus, picks the thread;
                // observeOn moves the callbacks to the main thread, where dialogs are built.
                updateSurveyStatus()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        object : io.reactivex.Observer<String> {
                            lateinit var d : Disposable
                            override fun onError(e: Throwable) {
                                RFLog.d("MainPresenter", "updateSurveyStatus onError: " +e)
                                Log.d("MainPresenter", "updateSurveyStatus onError: " +e)
                                val host = activity ?: return
                                if(e.isIOException()) {
                                    // Connected Wi-Fi selects the wifi texts, and anything else
                                    // selects the network texts; with no context the device counts
                                    // as not connected.
                                    val connected = context?.let { RFNetworkHolder(it).isWifiConnected() } ?: false
                                    var title = RFConstant.LANG.getText(if(connected) "general_error_wifi_title" else "general_error_network_title")
                                    var msg = RFConstant.LANG.getText(if(connected) "general_error_wifi_desc" else "general_error_network_desc")
                                    // Nothing is shown if the fragment has lost its activity by the
                                    // time the error arrives.
                                    RxDialog.Builder(host)
                                        .setIcon(R.drawable.ic_offline)
                                        .setTitle(title)
                                        .setMessage(msg)
                                        .setPositiveButton(RFConstant.LANG.getText("general_error_network_retry")) { dialog, _ ->
                                            dialog.dismiss()
                                            // Retry runs this callback again with the same view
                                            // and url, which repeats the domain check and the
                                            // status update but not the page load.
                                            onPageFinished(view, url)
                                        }
                                        .setNeutralButton(RFConstant.LANG.getText("general_error_network_dismiss")) { dialog, _ ->
                                            dialog.dismiss()
                                        }
                                        .create().show()
                                } else {
                                    RxDialog.Builder(host)
                                        .setMessage(e.message)
                                        .setPositiveButton(RFConstant.LANG.getText("general_error_dismiss")) { dialog, _ ->
                                            dialog.dismiss()
                                        }
                                        .create().show()
                                    // Nothing is spoken when the error has no message.
                                    e.message?.let { TTSProvider.get().speak(it) }
                                }

                            }

                            override fun onComplete() {

                                Log.d(reportName, "onComplete() ")
                                // Leave the survey page six seconds after the status update completes.
                                val adHocTimer: Timer = Timer()
                                // The task keeps this fragment and checks isAdHocTrip only when it
                                // runs, so swap or pop is decided six seconds from now.
                                val adHocTask = AdHocSurveyTask(this@WebFragment)
                                // Each completion gets its own Timer thread; cancelling it in
                                // finally stops that thread after the single run, even if the task
                                // throws.
                                adHocTimer.schedule(object : TimerTask() {
                                    override fun run() {
                                        try {
                                            adHocTask.run()
                                        } finally {
                                            adHocTimer.cancel()
                                        }
                                    }
                                }, 6000)
                            }

                            override fun onSubscribe(d: Disposable) {
                                this.d = d
                            }

                            // The response text is ignored; only completion or an error changes
                            // anything.
                            override fun onNext(response: String) {

                            }
                        }
                    )
            }
        }

        override fun onReceivedHttpAuthRequest(
            view: WebView,
            handler: HttpAuthHandler,
            host: String,
            realm: String
        ) {
            // HTTP authentication requests are declined.
            handler.cancel()
        }
    }

    /**
     * Theme changes are ignored, so the top bar stays white and the spinner keeps the brand colour
     * set in onViewCreated.
     */
    override fun onThemeChange(resPack: ResPackage, inDayTime: Boolean) {

    }
}
