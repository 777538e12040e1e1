/*
 * Drives a match detail screen by subscribing to updates of the matched user and to the link
 * status from the interactor, and passing the user's name, picture and button states to the view
 * controller. Each stream does its work on the io scheduler and applies results on the main
 * thread. All subscriptions go into one composite that onDestroy clears. The pair made by each
 * resume is also grouped in its own composite, so the next resume can drop it. Two inner adapters
 * render a five-star rating row and a weekday row that marks host schedule days and common days
 * with the matched user.
 */
package com.lantetix.rf.pages.match.one

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.lantetix.core.services.providers.RFLog
import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.apis.abstracts.RFRecyclerAdapter
import com.lantetix.rf.apis.abstracts.RFRecyclerHolder
import com.lantetix.rf.R
import com.lantetix.rf.entities.schedules.RFMatch
import com.lantetix.rf.pages.chat.one.ChatFragment
import com.lantetix.rf.utils.RFConstant
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * The activity is held only through a weak reference, while the view controller and the match are
 * held strongly for the presenter's whole life.
 */
class MatchPresenter(
    rfActivity: RFActivity,
    private val viewCtrl: MatchContract.ViewCtrl,
    private val match: RFMatch
):
    MatchContract.Presenter
{
    // Properties -------------------------------------------------------------------------------------------------------------------------------------------
    private val activity:
    RFActivity? get()= activityWeak.get()
    // Once the activity is collected, the activity getter returns null, and the safe calls in
    // onPop and onChat then do nothing.
    private val activityWeak:
    WeakReference<RFActivity> = WeakReference(rfActivity)

    // Built on first use from the same match, so every call in this presenter shares one
    // interactor.
    private val interactor:
    MatchContract.Interactor by lazy { MatchInteractor(match) }
    // Holds every subscription this presenter starts. onDestroy uses clear(), so the composite can
    // still accept new subscriptions afterwards.
    private val gcDisposable:
    CompositeDisposable by lazy{ CompositeDisposable() }
    // Stays null until the first resume, then refers to that resume's grouped subscriptions.
    private var resumeDisposable:
    Disposable? = null

    // Lazily created, so getRankAdapter always returns the same instance.
    private val rankAdapter:
    RankAdapter by lazy { RankAdapter() }
    // Lazily created and shared by onResume and getScheduleAdapter.
    private val scheduleAdapter:
    ScheduleAdapter by lazy { ScheduleAdapter() }

    // Methods ----------------------------------------------------------------------------------------------------------------------------------------------
    override fun onResume() {
        // The previous resume's subscriptions are dropped, so updates are not delivered twice.
        resumeDisposable?.let { gcDisposable.remove(it) }
        // Resets the schedule row and restarts its own update subscription on every resume.
        scheduleAdapter.setMatch(match)

        val userDisp= match
            .matchedUser
            .getOnUpdate()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    // A null name or picture leaves whatever the view already shows.
                    it.name?.let { viewCtrl.setUserName(it) }
                    it.profilePicture?.let { viewCtrl.setUserPicture(it) }
                },
                {
                    // Errors are only logged, and the view keeps its last state.
                    RFLog.e(javaClass.simpleName, "userDisp", it)
                }
            )

        // The result is destructured as a pair of flags. For example, isLinked=false and
        // isPending=true gives chat false, connect true and ignore true.
        val isLinkedInit= interactor
            .userIsLinked()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { (isLinked, isPending) ->
                    viewCtrl.setChat(isLinked)
                    viewCtrl.setConnect(isLinked || isPending)
                    viewCtrl.setIgnore(isLinked || isPending)
                },
                { RFLog.e(javaClass.simpleName, "isLinkedInit", it) }
            )
        // Grouping both subscriptions lets the next resume remove them as one unit. Adding the
        // group to gcDisposable lets onDestroy dispose them too.
        resumeDisposable= CompositeDisposable(userDisp, isLinkedInit).also { gcDisposable.add(it) }
    }
    override fun onDestroy() {
        // Disposes everything added so far, including resume groups and connect requests.
        gcDisposable.clear()
    }
    override fun onPop() {
        // Pops the screen through the activity's router.
        activity?.router?.pop()
    }
    override fun onIgnore() {
        interactor.userIgnore()
    }
    // The link request runs on io. The view then sets connect to true on the main thread, the link
    // status is queried again on io, and the chat and ignore states are applied on the main
    // thread.
    override fun onConnect() {
        val link= interactor
            .userLink()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { viewCtrl.setConnect(true); it }
            .observeOn(Schedulers.io())
            .flatMap { interactor.userIsLinked() }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { (isLinked, isPending) ->
                    viewCtrl.setChat(isLinked)
                    // Connect is not recomputed here and stays true. A pending result gives chat
                    // false and ignore true.
                    viewCtrl.setIgnore(isLinked || isPending)
                },
                { RFLog.e(javaClass.simpleName, "onConnect()", it) }
            )
        // Added only to gcDisposable and not to resumeDisposable, so a later resume does not
        // cancel a request that is still running.
        gcDisposable.add(link)
    }
    override fun onChat() {
        // Pushes a chat screen targeting the matched user. Nothing happens if the activity has
        // been collected.
        activity
            ?.router
            ?.push(
                ChatFragment()
                    .setTarget(match.matchedUser)
            )
    }
    override fun getRankAdapter(): RecyclerView.Adapter<out RecyclerView.ViewHolder> {
        return rankAdapter
    }
    override fun getScheduleAdapter(): RecyclerView.Adapter<out RecyclerView.ViewHolder> {
        return scheduleAdapter
    }

    // Inner Class ------------------------------------------------------------------------------------------------------------------------------------------
    private class RankAdapter
        : RFRecyclerAdapter()
    {
        // Properties ---------------------------------------------------------------------------------------------------------------------------------------
        private var rank= 0f

        // Methods ------------------------------------------------------------------------------------------------------------------------------------------
        fun setRank(rank: Float, max: Float= 1f) {
            // Scales the rating onto the star count. For example, rank 3.5 with max 5 gives
            // (3.5/5)*5 = 3.5.
            this.rank= (rank/max)*itemCount
        }

        // Overrides ----------------------------------------------------------------------------------------------------------------------------------------
        override fun getItemCount(): Int {
            // Fixed at five stars, which is also the scale used by setRank.
            return 5
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RFRecyclerHolder {
            return RankHolder(parent)
        }

        // Inner Class --------------------------------------------------------------------------------------------------------------------------------------
        inner class RankHolder(parent: ViewGroup)
            : RFRecyclerHolder(
                parent,
                AppCompatImageView(parent.context).apply {
                    /**
                     * Each star is a square with the side length of round_btn_m.
                     */
                    layoutParams= RecyclerView.LayoutParams(
                        resources.getDimensionPixelSize(R.dimen.round_btn_m),
                        resources.getDimensionPixelSize(R.dimen.round_btn_m)
                    )
                }
            )
        {
            override fun onBind(position: Int, inDayTheme: Boolean) {
                // The difference between rank and position picks the icon. With rank 3.5,
                // positions 0 to 2 give 1 or more, so they are filled. Position 3 gives 0.5, which
                // is an outlined star in brand color. Position 4 gives -0.5, which is an outlined
                // star in the theme's secondary icon color.
                if(rank - position <= 0)
                {
                    (itemView as AppCompatImageView).setImageResource(R.drawable.ic_star_border)
                    // Only an empty star depends on the theme; the other cases always use brand
                    // color.
                    if(inDayTheme) itemView.setColorFilter(resHolder.colorIcon.secondary)
                    else itemView.setColorFilter(resHolder.colorIconDark.secondary)
                }
                else if(rank - position <= 0.5f)
                {
                    (itemView as AppCompatImageView).setImageResource(R.drawable.ic_star_border)
                    itemView.setColorFilter(resHolder.colorBrand.primary)
                }
                else if(rank - position < 1f)
                {
                    (itemView as AppCompatImageView).setImageResource(R.drawable.ic_star_half)
                    // A half star is shown only when the difference lies strictly between 0.5 and
                    // 1.
                    itemView.setColorFilter(resHolder.colorBrand.primary)
                }
                else
                {
                    (itemView as AppCompatImageView).setImageResource(R.drawable.ic_star_fill)
                    itemView.setColorFilter(resHolder.colorBrand.primary)
                }
            }
        }
    }

    private class ScheduleAdapter
        : RFRecyclerAdapter()
    {
        // Properties ---------------------------------------------------------------------------------------------------------------------------------------
        private var disposable: Disposable? = null
        // Multiplies the row size in getItemCount. A value of 1 gives seven items.
        private var mode= 1
        // Filled from the mask of each key in the host timeline, and compared against position + 1
        // when binding.
        private val hostWeekDay= hashSetOf<Int>()
        private var date: Date? = null
        // Filled from getCommonDays when the matched user updates, and checked before hostWeekDay.
        val matchedWeekDay= hashSetOf<Int>()

        // Methods ------------------------------------------------------------------------------------------------------------------------------------------
        fun setMatch(match: RFMatch) {
            // New masks are added into the existing sets; this method does not remove entries.
            mode= 1
            match
                .hostSchedule
                .timeline
                .keys
                .forEach { hostWeekDay.add(it.mask) }
            // Dropping the previous subscription keeps a single update stream feeding
            // matchedWeekDay.
            disposable?.dispose()
            disposable= match
                .matchedUser
                .getOnUpdate()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        // Returns early when schedules is null (null != false) or empty (true !=
                        // false). Only a non-empty list continues.
                        if(it
                            .schedules
                            ?.isNullOrEmpty() != false) return@subscribe
                        val targetSchedule= match.targetSchedule ?: return@subscribe
                        match
                            .hostSchedule
                            .getCommonDays(targetSchedule, 30)
                            .forEach { matchedWeekDay.add(it.mask) }

                        // Refreshes the row after the common days are added.
                        notifyDataSetChanged()
                    },
                    { /* Do Nothing */ }
                )
            // Refreshes right away so host days appear before any update arrives.
            notifyDataSetChanged()
        }
        // Makes a separate mutated copy of idc_circle through its constant state so the color
        // change does not reach other users of that resource. The !! throws if the drawable is
        // missing or is not a GradientDrawable.
        private fun indicatorDrawable(context: Context): Drawable {
            val drawable= ContextCompat
                .getDrawable(context, R.drawable.idc_circle)
                ?.mutate()
            return (
                (
                    drawable
                        ?.constantState
                        ?.newDrawable()
                        ?.mutate()
                        ?: drawable?.mutate()
                ) as? GradientDrawable
            )
                ?.apply { setColor(resHolder.colorBrand.primary) }!!
        }
        // Builds a filled oval in code with the side length of round_btn_s and the brand color.
        private fun commonDrawable(context: Context): Drawable {
            val size= context
                .resources
                .getDimensionPixelSize(R.dimen.round_btn_s)
            return GradientDrawable()
                .apply {
                    shape= GradientDrawable.OVAL
                    setColor(resHolder.colorBrand.primary)
                    setSize(size, size)
                }
        }

        // Overrides ----------------------------------------------------------------------------------------------------------------------------------------
        override fun getItemCount(): Int {
            // With mode 1 this returns 1*6 + 1 = 7, one item per weekday position 0 to 6.
            return mode*6 + 1
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RFRecyclerHolder {
            return ScheduleHolder(parent)
        }
        // Stops the matched-user subscription when the adapter leaves its RecyclerView, then calls
        // through to the parent.
        override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
            disposable?.apply {
                if(!isDisposed) dispose()
            }
            super.onDetachedFromRecyclerView(recyclerView)
        }

        // Inner Class --------------------------------------------------------------------------------------------------------------------------------------
        inner class ScheduleHolder(parent: ViewGroup)
            : RFRecyclerHolder(
                parent,
                AppCompatTextView(parent.context)
                    .apply {
                    /**
                     * Each day cell is a square with the side length of round_btn_s, an edge_xs
                     * margin on every side, and centered text.
                     */
                    val size= parent
                        .context
                        .resources
                        .getDimensionPixelSize(R.dimen.round_btn_s)
                    val edge= parent
                        .context
                        .resources
                        .getDimensionPixelSize(R.dimen.edge_xs)
                    val params= RecyclerView.LayoutParams(size, size)
                    params.setMargins(edge, edge, edge, edge)
                    layoutParams= params
                    gravity= Gravity.CENTER
                }
            )
        {
            override fun onBind(position: Int, inDayTheme: Boolean) {
                // i runs from 1 to 7. It is compared with the stored masks and with
                // Calendar.DAY_OF_WEEK, where Sunday is 1.
                val i= position + 1
                // Turns the position into a language key. Positions outside 0 to 6 throw.
                when(position)
                {
                    0 -> "frag_match_schedule_sunday"
                    1 -> "frag_match_schedule_monday"
                    2 -> "frag_match_schedule_tuesday"
                    3 -> "frag_match_schedule_wednesday"
                    4 -> "frag_match_schedule_thursday"
                    5 -> "frag_match_schedule_friday"
                    6 -> "frag_match_schedule_saturday"
                    else -> throw ArrayIndexOutOfBoundsException()
                }.let { id -> (itemView as AppCompatTextView).text= RFConstant.LANG.getText(id) }

                // A matched day takes precedence over a host day. Otherwise the background is
                // cleared, so a recycled cell does not keep an old mark.
                if(matchedWeekDay.contains(i)) {
                    (itemView as AppCompatTextView)
                        .background= commonDrawable(itemView.context)
                } else if(hostWeekDay.contains(i)) {
                    (itemView as AppCompatTextView)
                        .background= indicatorDrawable(itemView.context)
                } else (itemView as AppCompatTextView)
                    .background= null
                // Text color follows the theme on every bind.
                itemView
                    .setTextColor(
                        if(inDayTheme) resHolder.colorText.primary
                        else resHolder.colorTextDark.primary
                    )
                // Makes today's cell bold. For example, Wednesday has DAY_OF_WEEK 4, so position 3
                // is bold. Other cells are reset to the default typeface, since cells are
                // recycled.
                if(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == i) {
                    itemView
                        .setTypeface(
                            itemView
                                .typeface,
                            Typeface.BOLD
                        )
                } else itemView
                    .setTypeface(Typeface.DEFAULT)
            }
        }
        inner class DateHolder(parent: ViewGroup)
            : RFRecyclerHolder(
                parent,
                AppCompatTextView(parent.context)
            )
        {
            /**
             * When date is null the bind returns early and the text is left unchanged.
             */
            override fun onBind(position: Int, inDayTheme: Boolean) {
                (itemView as AppCompatTextView).text= SimpleDateFormat("MMM dd hh:mm a", RFConstant.LOCALE)
                    .format(date ?: return)
            }
        }
    }
}
