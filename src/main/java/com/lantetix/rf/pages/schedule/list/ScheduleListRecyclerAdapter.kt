/*
 * Binds each RFSchedule in the supplied list to a row showing its name, departure and arrival
 * addresses, an upcoming-time text loaded on a background thread, and a strip of seven weekday
 * cells. Tapping a row pushes a ScheduleFragment through the activity's router and drops the
 * schedule if that screen returns true. A long press shows a menu whose buttons either pass a
 * duplicate to the presenter or open a dialog that deletes through the presenter. The hosting
 * RFActivity is captured weakly when the adapter is attached to a RecyclerView, so the dialog and
 * navigation do nothing until then. Navigation and delete subscriptions go into one
 * CompositeDisposable, while each row holder owns its own upcoming-text subscription.
 */
package com.lantetix.rf.pages.schedule.list

import android.content.Context
import android.content.DialogInterface
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lantetix.core.dialog.RxDialog
import com.lantetix.core.entities.schedules.RFSchedule
import com.lantetix.core.services.providers.RFLog
import com.lantetix.rf.R
import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.apis.abstracts.RFRecyclerAdapter
import com.lantetix.rf.apis.abstracts.RFRecyclerHolder
import com.lantetix.rf.databinding.CellScheduleListBinding
import com.lantetix.rf.pages.schedule.one.ScheduleFragment
import com.lantetix.rf.utils.RFConstant
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference
import java.util.Calendar

class ScheduleListRecyclerAdapter(
    private val presenter: ScheduleListContract.Presenter,
    internal val list: ArrayList<RFSchedule>
) : RFRecyclerAdapter() {

    private val gcDisposable = CompositeDisposable()
    /**
     * Held weakly so the adapter does not keep the activity alive; it stays null until
     * onAttachedToRecyclerView runs.
     */
    private var activityWeak: WeakReference<RFActivity>? = null
    private val activity: RFActivity?
        get() = this.activityWeak?.get()

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Casting the RecyclerView's context means the list must sit directly in an RFActivity;
        // any other context throws ClassCastException here.
        this.activityWeak = WeakReference(recyclerView.context as RFActivity)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RFRecyclerHolder {
        return ScheduleListHolder(parent)
    }

    override fun getItemCount(): Int {
        return this.list.size
    }

    /**
     * The list is not changed here, so whether the copy appears depends on what the presenter does
     * with it.
     */
    fun duplicateSchedule(schedule: RFSchedule) {
        this.presenter.addDuplicate(schedule.duplicate())
    }

    fun removeSchedule(position: Int, schedule: RFSchedule) {
        val activity = this.activity ?: return
        // Uses the night dialog theme only when the activity reports it is not daytime, and the
        // day theme otherwise.
        val dialogStyle =
            if (this.activity != null && !this.activity!!.isDayTime)
                R.style.DialogNightTheme
            else
                R.style.DialogDayTheme
        val dialog = activity.let {
            val builder = RxDialog.Builder(it, dialogStyle)
                .setTitle(RFConstant.LANG.getText("frag_schedule_list_delete_title"))
                .setMessage(
                    String.format(
                        RFConstant.LANG.getText("frag_schedule_list_delete_content"),
                        String.format(" %s", schedule.name ?: "")
                    )
                )
                .setNeutralButton(RFConstant.LANG.getText("frag_schedule_list_delete_btn_neutral")) { dialog, _ ->
                    dialog.dismiss()
                }
                .setPositiveButton(RFConstant.LANG.getText("frag_schedule_list_delete_btn_positive")) { _, _ -> }
            builder.create()
        }
        dialog.show()
        // The positive button gets its own listener after show(), and that listener never
        // dismisses, so the dialog stays up while the delete runs and closes only when the
        // presenter reports success.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE)?.setOnClickListener { btn ->
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL)?.isEnabled = false
            btn.isEnabled = false
            dialog.setCancelable(false)

            val disposable = this.presenter.delete(schedule)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ deleted ->
                    if (deleted) {
                        dialog.dismiss()
                        // Removes by value rather than by position, then rebinds every row, so
                        // positions captured by holders are refreshed.
                        this.list.remove(schedule)
                        this.notifyDataSetChanged()
                    } else {
                        // On a false result only the neutral button and cancelling come back; the
                        // positive button stays disabled, so retrying means closing and reopening
                        // the dialog.
                        dialog.getButton(DialogInterface.BUTTON_NEUTRAL)?.isEnabled = true
                        dialog.setCancelable(true)
                        dialog.setMessage(RFConstant.LANG.getText("frag_schedule_list_delete_failed"))
                    }
                }, { e ->
                    dialog.getButton(DialogInterface.BUTTON_NEUTRAL)?.isEnabled = true
                    dialog.setCancelable(true)
                    dialog.setMessage(RFConstant.LANG.getText("frag_schedule_list_delete_failed"))
                    RFLog.e(this::class.java.simpleName, "removeSchedule", e)
                })
            this.gcDisposable.add(disposable)
        }
    }

    private fun toSchedule(position: Int, schedule: RFSchedule) {
        val activity = this.activity ?: return
        // With no router nothing is pushed and the disposable stays null, so nothing is added to
        // the composite.
        val disposable = activity.router?.let { router ->
            router.pushFor(ScheduleFragment().setSchedule(schedule), Boolean::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ removed ->
                    // A true value from the pushed ScheduleFragment removes the schedule from the
                    // list by value. Every row is then rebound, as it is on an error.
                    if (removed) this.list.remove(schedule)
                    this.notifyDataSetChanged()
                }, {
                    this.notifyDataSetChanged()
                })
        }
        disposable?.apply { this@ScheduleListRecyclerAdapter.gcDisposable.add(this) }
    }


    /**
     * Row holder; it keeps a per-row subscription for the upcoming text that must be dropped on
     * rebind and recycle.
     */
    inner class ScheduleListHolder(parent: ViewGroup) : RFRecyclerHolder(parent, R.layout.cell_schedule_list) {

        private var disposable: Disposable? = null
        private val binding = CellScheduleListBinding.bind(itemView)

        /**
         * The weekday strip gets its adapter and horizontal layout once per holder; later binds
         * only hand it a new schedule.
         */
        init {
            this.binding.cellScheduleListWeekdays.apply {
                adapter = WeekDayAdapter()
                layoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)
                isNestedScrollingEnabled = false
            }
        }

        override fun onBind(row: Int, inDayTheme: Boolean) {
            // The schedule and row read here are captured by the click listeners below, which are
            // replaced on every bind so a recycled view never acts on an earlier row.
            val schedule = this@ScheduleListRecyclerAdapter.list[row]
            val day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK)

            this.itemView.setOnClickListener {
                this@ScheduleListRecyclerAdapter.toSchedule(row, schedule)
            }

            // Hidden on every bind so a menu opened on a recycled view does not show up on the new
            // row.
            this.binding.cellScheduleListMenu.visibility = View.GONE
            this.itemView.setOnLongClickListener {
                this.binding.cellScheduleListMenu.visibility = View.VISIBLE
                return@setOnLongClickListener true
            }

            this.binding.cellScheduleListContainer.apply {
                // Theme and expiry pick one of four colours: for example a day-theme expired
                // schedule uses colorBackground.secondary, a night-theme current one
                // colorBackgroundDark.primary.
                setBackgroundColor(
                    if (inDayTheme && schedule.isExpired()) {
                        this@ScheduleListRecyclerAdapter.resHolder.colorBackground.secondary
                    } else if (inDayTheme && !schedule.isExpired()) {
                        this@ScheduleListRecyclerAdapter.resHolder.colorBackground.primary
                    } else if (!inDayTheme && schedule.isExpired()) {
                        this@ScheduleListRecyclerAdapter.resHolder.colorBackgroundDark.secondary
                    } else {
                        this@ScheduleListRecyclerAdapter.resHolder.colorBackgroundDark.primary
                    }
                )
            }

            this.binding.cellScheduleListTitle.apply {
                // Text and colour are set only when the name is present; a null or blank name just
                // hides the title.
                visibility = if (schedule.name.isNullOrBlank()) {
                    View.GONE
                } else {
                    text = schedule.name
                    setTextColor(if (inDayTheme) this@ScheduleListRecyclerAdapter.resHolder.colorText.primary else this@ScheduleListRecyclerAdapter.resHolder.colorTextDark.primary)
                    View.VISIBLE
                }
            }

            this.binding.cellScheduleListDepIcon.apply {
                setColorFilter(this@ScheduleListRecyclerAdapter.resHolder.colorBrand.primary)
            }

            this.binding.cellScheduleListDepAddress.apply {
                text = schedule.depAddress
                setTextColor(if (inDayTheme) this@ScheduleListRecyclerAdapter.resHolder.colorText.primary else this@ScheduleListRecyclerAdapter.resHolder.colorTextDark.primary)
            }

            this.binding.cellScheduleListArvIcon.apply {
                setColorFilter(this@ScheduleListRecyclerAdapter.resHolder.colorBrand.primary)
            }

            this.binding.cellScheduleListArvAddress.apply {
                text = schedule.arvAddress
                setTextColor(if (inDayTheme) this@ScheduleListRecyclerAdapter.resHolder.colorText.primary else this@ScheduleListRecyclerAdapter.resHolder.colorTextDark.primary)
            }

            this.binding.cellScheduleListWeekdays.apply {
                // The weekday strip is shown only for schedules with no date.
                visibility = if (schedule.date == null) View.VISIBLE else View.GONE
                // The adapter was set in init, so this normally updates it; the else branch covers
                // an adapter cleared elsewhere.
                if (this.adapter != null) {
                    (this.adapter as WeekDayAdapter).setSchedule(schedule)
                } else {
                    this.adapter = WeekDayAdapter().setSchedule(schedule)
                }
            }

            this.binding.cellScheduleListDate.apply {
                visibility = View.VISIBLE
                // The previous row's subscription is dropped first so a late emission for an
                // earlier schedule cannot overwrite this row's text.
                this@ScheduleListHolder.disposable?.let {
                    if (!it.isDisposed) {
                        it.dispose()
                        this@ScheduleListHolder.disposable = null
                    }
                }

                // Each emission replaces the text on the main thread; an error is only logged and
                // leaves whatever text was there.
                this@ScheduleListHolder.disposable = schedule
                    .getUpcomingObservable()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        text = it
                    }, {
                        RFLog.e("getUpcomingObservable()", it)
                    })

                setTextColor(if (inDayTheme) this@ScheduleListRecyclerAdapter.resHolder.colorText.primary else this@ScheduleListRecyclerAdapter.resHolder.colorTextDark.primary)
            }

            this.binding.cellScheduleListMenuDuplicate.apply {
                text = RFConstant.LANG.getText("frag_schedule_list_btn_duplicate")
                setOnClickListener {
                    this@ScheduleListHolder.binding.cellScheduleListMenu.visibility = View.GONE
                    this@ScheduleListRecyclerAdapter.duplicateSchedule(schedule)
                }
            }
            this.binding.cellScheduleListMenuDelete.apply {
                text = RFConstant.LANG.getText("frag_schedule_list_delete_btn")
                setTextColor(this@ScheduleListRecyclerAdapter.resHolder.colorAccent.primary)
                setOnClickListener {
                    this@ScheduleListHolder.binding.cellScheduleListMenu.visibility = View.GONE
                    this@ScheduleListRecyclerAdapter.removeSchedule(row, schedule)
                }
            }
        }

        /**
         * Ends the upcoming-text subscription when the view is recycled so it stops updating a
         * view that no longer belongs to this schedule.
         */
        override fun onRecycle() {
            this.disposable?.let {
                if (!it.isDisposed) {
                    it.dispose()
                }
            }
            this.disposable = null
        }

    }

    /**
     * Shows seven day cells, Sunday first, and circles the days found in the schedule's timeline.
     */
    private class WeekDayAdapter : RFRecyclerAdapter() {
        /**
         * Holds the mask of each timeline key; the cell at position p is circled when the set
         * contains p + 1, so a mask of 1 circles Sunday.
         */
        private val weekDays = HashSet<Int>()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RFRecyclerHolder {
            return WeekDayHolder(parent)
        }

        override fun getItemCount(): Int {
            return 7
        }

        fun setSchedule(schedule: RFSchedule): WeekDayAdapter {
            // The adapter is reused across rows, so drop the days of the previous schedule
            this.weekDays.clear()
            schedule.timeline.forEach {
                this.weekDays.add(it.key.mask)
            }
            this.notifyDataSetChanged()
            return this
        }

        private fun indicatorDrawable(context: Context): Drawable {
            // The drawable is copied through its constant state and mutated so setting the colour
            // on one cell does not change the shared idc_circle state used elsewhere.
            val drawable = ContextCompat.getDrawable(context, R.drawable.idc_circle)?.mutate()
            // The !! throws if the resource is missing or is not a GradientDrawable.
            return ((drawable?.constantState?.newDrawable()?.mutate() ?: drawable?.mutate()) as? GradientDrawable)?.apply {
                this.setColor(this@WeekDayAdapter.resHolder.colorBrand.primary)
            }!!
        }

        /**
         * The cell is a plain text view built in code instead of inflated from a layout.
         */
        inner class WeekDayHolder(parent: ViewGroup) : RFRecyclerHolder(parent, AppCompatTextView(parent.context)) {
            init {
                (this.itemView as AppCompatTextView).apply {
                    // Each cell is a square of round_btn_s with an edge_s margin on every side.
                    layoutParams = RecyclerView.LayoutParams(
                        parent.context.resources.getDimensionPixelSize(R.dimen.round_btn_s),
                        parent.context.resources.getDimensionPixelSize(R.dimen.round_btn_s)
                    ).apply {
                        val margin = parent.context.resources.getDimensionPixelSize(R.dimen.edge_s)
                        setMargins(margin, margin, margin, margin)
                    }
                    gravity = Gravity.CENTER
                }
            }

            override fun onBind(position: Int, inDayTheme: Boolean) {
                (this.itemView as AppCompatTextView).apply {
                    // Positions 0 to 6 map to Sunday through Saturday; any other position throws.
                    text = when (position) {
                        0 -> RFConstant.LANG.getText("frag_schedule_list_sun")
                        1 -> RFConstant.LANG.getText("frag_schedule_list_mon")
                        2 -> RFConstant.LANG.getText("frag_schedule_list_tue")
                        3 -> RFConstant.LANG.getText("frag_schedule_list_wed")
                        4 -> RFConstant.LANG.getText("frag_schedule_list_thu")
                        5 -> RFConstant.LANG.getText("frag_schedule_list_fri")
                        6 -> RFConstant.LANG.getText("frag_schedule_list_sat")
                        else -> throw ArrayIndexOutOfBoundsException()
                    }

                    if (this@WeekDayAdapter.weekDays.contains(position + 1)) {
                        background = this@WeekDayAdapter.indicatorDrawable(this.context)
                    } else {
                        background = null
                    }

                    // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so position +
                    // 1 matches today: on a Wednesday it is 4 and the cell at position 3 is drawn
                    // bold in the brand colour.
                    if (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) != position + 1) {
                        // Resetting to DEFAULT stops a recycled cell that was bold for today from
                        // staying bold.
                        typeface = Typeface.DEFAULT
                        setTextColor(if (inDayTheme) this@WeekDayAdapter.resHolder.colorText.primary else this@WeekDayAdapter.resHolder.colorTextDark.primary)
                    } else {
                        setTextColor(this@WeekDayAdapter.resHolder.colorBrand.primary)
                        // Bold is applied on top of the view's current typeface.
                        setTypeface(typeface, Typeface.BOLD)
                    }
                }
            }
        }
    }
}
