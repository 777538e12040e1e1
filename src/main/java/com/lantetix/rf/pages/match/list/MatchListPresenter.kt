/*
 * Shows a list of matches in a RecyclerView. onResume calls onRefresh, which loads matches from
 * the interactor on the io scheduler, passes them to the adapter on the main thread and stops the
 * refresh indicator on success or failure. While the list is empty, the adapter shows one message
 * cell instead. Each match cell subscribes to its matched user's updates to fill in the name and
 * picture. All subscriptions share one composite, which onDestroy clears, and tapping a cell
 * pushes a MatchFragment through the activity's router.
 */
package com.lantetix.rf.pages.match.list

import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.lantetix.core.services.providers.RFLog
import com.lantetix.rf.R
import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.apis.abstracts.RFRecyclerAdapter
import com.lantetix.rf.apis.abstracts.RFRecyclerHolder
import com.lantetix.rf.entities.schedules.RFMatch
import com.lantetix.rf.pages.match.one.MatchFragment
import com.lantetix.rf.utils.RFConstant
import de.hdodenhof.circleimageview.CircleImageView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference
import java.util.Vector

class MatchListPresenter(rfActivity : RFActivity, private val viewCtrl : MatchListContract.ViewCtrl) : MatchListContract.Presenter{
    /**
     * The activity is read through this weak reference, so activity can be null; every router call
     * uses a safe call and does nothing in that case.
     */
    private val activityWeak : WeakReference<RFActivity> = WeakReference(rfActivity)
    private val activity : RFActivity? get() = activityWeak.get()
    private val gcDisposable: CompositeDisposable by lazy{ CompositeDisposable()}
    private val interactor : MatchListContract.Interactor by lazy { MatchListInteractor(rfActivity) }
    private val matchListAdapter by lazy { MatchListAdapter()}

    override fun getAdapter() : RecyclerView.Adapter<out RecyclerView.ViewHolder>{ return matchListAdapter }

    override fun onResume() { onRefresh() }
    override fun onDestroy() { gcDisposable.clear()}

    override fun onPop() { activity?.router?.pop() }
    override fun onRefresh(){
        // On error, the list is set to empty rather than left as is, so setList still marks the
        // adapter loaded and the user sees the no-match text instead of a loading text that never
        // ends. Each refresh adds one more disposable that stays in the composite until onDestroy.
        gcDisposable.add(interactor.getMatches().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
            matchListAdapter.setList(it)
            viewCtrl.setRefreshing(false)
        },{
            matchListAdapter.setList(listOf())
            viewCtrl.setRefreshing(false)
            RFLog.e(javaClass.simpleName, "getMatchesDisp", it)
        }))
    }

    inner class MatchListAdapter : RFRecyclerAdapter() {
        private val list = Vector<RFMatch>()
        /**
         * Stays false until the first setList call, whether that call came from a result or an
         * error; StandAloneHolder uses it to choose between the two messages.
         */
        private var isLoaded = false
        // An empty list still shows one cell with a loading / no-match message
        override fun getItemCount(): Int {
            // For example, zero matches give one cell and three matches give three cells.
            return if(list.isEmpty()){ 1 }else{ list.size }
        }
        // 0: match cell, 1: single message cell
        override fun getItemViewType(position: Int): Int {
            return if(list.isEmpty()){ 1 }
            else{ 0 }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RFRecyclerHolder {
            return if (viewType == 0) MatchListHolder(
                parent
            ) else StandAloneHolder(parent)
        }

        /**
         * Copies the items into the adapter's own Vector, so later changes to the caller's list do
         * not reach the adapter, then redraws every cell.
         */
        fun setList(list : List<RFMatch>){
            isLoaded = true
            this.list.clear()
            this.list.addAll(list)
            notifyDataSetChanged()
        }

        private inner class StandAloneHolder(parent : ViewGroup) : RFRecyclerHolder(parent, R.layout.cell_central_string){
            override fun onBind(position : Int, inDayTheme : Boolean){
                itemView.findViewById<AppCompatTextView>(R.id.cell_center_string_text).apply {
                    setText(RFConstant.LANG.getText(if(isLoaded){"frag_match_list_no_match"}else{"frag_match_list_loading"}))
                    setTextColor((if(inDayTheme){ resHolder.colorText }else{ resHolder.colorTextDark }).secondary)
                }

            }
        }

        inner class MatchListHolder(parent : ViewGroup) : RFRecyclerHolder(parent, R.layout.cell_match_list) {
            private var mDisposable: Disposable? = null
            override fun onRecycle() {
                // CompositeDisposable.remove also disposes the subscription, so a recycled cell
                // stops receiving user updates.
                if (mDisposable != null && !mDisposable!!.isDisposed) {
                    gcDisposable.remove(mDisposable!!)
                }
                mDisposable = null
            }

            override fun onBind(position: Int, inDayTheme: Boolean) {
                val match = list[position]
                val matchedUser = match.matchedUser
                val hostSchedule = match.hostSchedule
                itemView.setOnClickListener{
                    activity?.router?.push(MatchFragment().setMatch(match))
                }
                // When a holder is rebound to another match, its old subscription is disposed
                // first; otherwise updates for the previous user would keep writing into this
                // reused view.
                if(mDisposable!=null && !mDisposable!!.isDisposed){ gcDisposable.remove(mDisposable!!) }
                mDisposable = matchedUser.getOnUpdate().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
                    itemView.findViewById<AppCompatTextView>(R.id.cell_match_list_name).text = it.name
                    // Without a picture, the image view keeps whatever bitmap it already showed.
                    if(it.profilePicture!=null){
                        itemView.findViewById<CircleImageView>(R.id.cell_match_list_profile_picture).setImageBitmap(it.profilePicture)
                    }
                }, {RFLog.e(javaClass.simpleName, "userDisp", it)})
                gcDisposable.add(mDisposable!!)

                // The localized text is a format pattern, and the host schedule's arvAddress fills
                // its placeholder.
                itemView.findViewById<AppCompatTextView>(R.id.cell_match_list_address).text = String.format(RFConstant.LANG.getText("frag_match_list_match_with"), hostSchedule.arvAddress)

                // Day and dark themes use the same pair of shades, primary for the name and
                // secondary for the address, taken from different colour sets.
                if(inDayTheme){
                    itemView.setBackgroundColor(resHolder.colorBackground.primary)
                    itemView.findViewById<AppCompatTextView>(R.id.cell_match_list_name).setTextColor(resHolder.colorText.primary)
                    itemView.findViewById<AppCompatTextView>(R.id.cell_match_list_address).setTextColor(resHolder.colorText.secondary)
                }else{
                    itemView.setBackgroundColor(resHolder.colorBackgroundDark.primary)
                    itemView.findViewById<AppCompatTextView>(R.id.cell_match_list_name).setTextColor(resHolder.colorTextDark.primary)
                    itemView.findViewById<AppCompatTextView>(R.id.cell_match_list_address).setTextColor(resHolder.colorTextDark.secondary)
                }

            }
        }
    }
}
