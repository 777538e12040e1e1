/*
 * Drives the survey screen and doubles as its RecyclerView adapter. onResume fetches the user's
 * survey data through SurveyInteractor, stores the completed titles and active surveys, and hides
 * the view's progress dialog. The list shows one row per completed survey plus a final row for the
 * active survey; getItemViewType picks the row type and the inner holders build the rows.
 * Navigation goes through the hosting RFActivity's router, which is held weakly. Subscriptions
 * collect in gcDisposable until onDestroy clears them, along with the interactor's.
 */
package com.lantetix.rf.pages.survey

import android.content.Context
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.lantetix.core.entities.user.ActiveSurvey
import com.lantetix.core.services.providers.RFLog
import com.lantetix.rf.R
import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.apis.abstracts.RFRecyclerAdapter
import com.lantetix.rf.apis.abstracts.RFRecyclerHolder
import com.lantetix.rf.databinding.CellCentralStringBinding
import com.lantetix.rf.databinding.CellLabelTextActiveSurveysBinding
import com.lantetix.rf.databinding.CellLabelTextSurveysBinding
import com.lantetix.rf.databinding.FragmentSurveyBinding
import com.lantetix.rf.pages.web.WebActivity
import com.lantetix.rf.pages.web.WebFragment

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.lang.ref.WeakReference

class SurveyPresenter(private val viewCtrl: SurveyContract.ViewCtrl,
                      context: Context)
    : RFRecyclerAdapter()
    , SurveyContract.Presenter{

    private var binding : FragmentSurveyBinding? = null

    private val interactor: SurveyContract.Interactor by lazy {
        SurveyInteractor()
    }

    /**
     * Held weakly so the presenter does not keep the activity alive; if the context is not an
     * RFActivity the reference is empty and the ?. router calls below do nothing.
     */
    private val _activity = if (context is RFActivity) WeakReference(context) else WeakReference<RFActivity>(null)
    private val activity get() = _activity.get()

    var completedSurveys = ArrayList<String>()
    var activeSurveys  = ArrayList<ActiveSurvey>()

    private val gcDisposable = CompositeDisposable()
    private val TAG = "SurveyPresenter"

    override fun onResume(){
        Log.d(this.javaClass.simpleName, "onResume")

        // Subscribes on IO and delivers on the main thread, so the adapter and view are touched
        // only from the UI thread; the !! casts throw if the response lacks either list, and both
        // success and failure hide the progress dialog.
        val disposable = interactor.retrieveSurvey()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ survey ->
                notifyDataSetChanged()
                completedSurveys = survey.completedSurveys!!
                activeSurveys = survey.activeSurveys!!
                viewCtrl.hideProgressDialog()
            }) { e ->
                RFLog.e(TAG, "interactor::retrieveSurvey", e!!)
                viewCtrl.hideProgressDialog()
            }

        gcDisposable.add(disposable)
    }

    override fun onDestroy(){
        gcDisposable.clear()
        interactor.onDestroy()
    }

    override fun getAdapter(): RecyclerView.Adapter<out RecyclerView.ViewHolder> {
        return this
    }

    override fun getSurveyText(): String{

        var surveyTitle=""

        // Only the first active survey is used here and elsewhere in the presenter; an empty list
        // yields an empty title.
        if(!activeSurveys.isNullOrEmpty()) {
            Log.d(this.javaClass.simpleName, "survey title: ${activeSurveys[0].surveyTitle}")
            surveyTitle = activeSurveys[0].surveyTitle.toString()
        }
        else
            Log.d(this.javaClass.simpleName, "survey empty")

        return surveyTitle
    }

    override fun openSurveyUrl(){
        // Expects at least one active survey: indexing the first entry throws on an empty list.
        this.activity?.router?.push(WebFragment().setUrl(activeSurveys[0].surveyLink.toString()))
    }

    override fun getActiveSurvey(): ArrayList<ActiveSurvey> {
        return activeSurveys
    }

    override fun pop() {
        activity?.router?.pop()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RFRecyclerHolder =
        when (viewType) {
            SurveyContract.AttributeType.COMPLETED_SURVEYS.code -> SurveyViewHolder(parent)
            SurveyContract.AttributeType.ACTIVE_SURVEYS.code -> ActiveSurveyViewHolder(parent)
            else -> RFRecyclerHolder.Empty(parent)
        }

    /**
     * One row per completed survey plus one trailing row for the active survey, so an empty list
     * still gives a single row.
     */
    override fun getItemCount(): Int = completedSurveys.count() + 1
    /**
     * Integer division makes every position before the last 0 and the last one 1: with 2 completed
     * surveys, positions 0 and 1 give 1/3 and 2/3, both 0, and position 2 gives 3/3 = 1;
     * onCreateViewHolder matches these against the AttributeType codes.
     */
    override fun getItemViewType(position: Int) = (position + 1) / (completedSurveys.count() + 1)

    inner class SurveyViewHolder(root: ViewGroup) : RFRecyclerHolder(root, R.layout.cell_label_text_surveys) {
        override fun onBind(position: Int, inDayTheme: Boolean) {
            val binding = CellLabelTextSurveysBinding.bind(itemView)

            // Positions here cover only the completed rows, so position indexes completedSurveys
            // directly; the title is underlined through HTML.
            if(completedSurveys.isNotEmpty()){
                binding.cellLabelSurveyCompleted.visibility = View.VISIBLE
                binding.cellLabelSurveyCompleted.text =
                    Html.fromHtml("<u>" + completedSurveys[position] + "</u>")
            }
        }
    }

    inner class ActiveSurveyViewHolder(root: ViewGroup) : RFRecyclerHolder(root, R.layout.cell_label_text_active_surveys) {
        override fun onBind(position: Int, inDayTheme: Boolean) {
            val binding = CellLabelTextActiveSurveysBinding.bind(itemView)

            // With no active survey the whole container is hidden rather than left blank.
            if(activeSurveys.isNotEmpty()){
                RFLog.d(TAG, "Active survey title: ${activeSurveys[0].surveyTitle}")

                binding.llActiveSurvey.visibility = View.VISIBLE
                binding.cellLabelSurveyActive.visibility = View.VISIBLE
                binding.cellLabelSurveyActive.text = Html.fromHtml("<u>"+activeSurveys[0].surveyTitle+"</u>")
                binding.cellLabelSurveyActive.setOnClickListener{
                    val bundle = Bundle()
                    bundle.putString("title", activeSurveys.get(0).surveyTitle)
                    bundle.putString("url", activeSurveys.get(0).surveyLink)
                    // Pops the current page before pushing WebActivity with the first survey's
                    // title and url nested under the bundle key; the !! throws if the activity
                    // reference is gone.
                    activity!!.router.pop()
                    activity!!.router.push(WebActivity::class.java, Bundle().apply { putBundle("bundle", bundle) })
                }
            } else{
                RFLog.d(TAG, "No active survey")
                binding.llActiveSurvey.visibility = View.GONE
            }
        }
    }

    private inner class LoadMoreHolder(root: ViewGroup)
        : RFRecyclerHolder(root, R.layout.cell_central_string){
        override fun onBind(position: Int, inDayTheme: Boolean){
            CellCentralStringBinding.bind(itemView)
                .apply{
                    cellCenterStringText.text = "Load More"
                    root.setOnClickListener {
                        // Re-runs onResume, which starts a new survey request and adds another
                        // subscription to gcDisposable.
                        onResume()
                    }
                }
        }
    }

}
