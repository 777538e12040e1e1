/*
 * Drives a RecyclerView that edits a leave schedule, either as one date or as a leave time per
 * week day, with the app config deciding which kinds exist. The init block picks the starting mode
 * and derives a regular weekly time. getItemCount and getItemViewType then lay out rows from the
 * config and the mode, and onCreateViewHolder turns each view type into a mode row, a date row or
 * one row per week day. Week day rows write edits into the shared weekSchedule map, forward them
 * to the interactor and rebind every row. Time entry goes through pickTimeObservable, whose dialog
 * emits a time, a DataDoNotExistException for clear, or nothing for cancel.
 */
package com.lantetix.rf.pages.schedule.one

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.TimePicker

import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView

import com.lantetix.core.dialog.RxDialog
import com.lantetix.core.entities.exceptions.DataDoNotExistException
import com.lantetix.core.entities.exceptions.PermissionDeniedException
import com.lantetix.core.entities.schedules.RFSchedule
import com.lantetix.core.entities.schedules.RFSchedule.WeekDay
import com.lantetix.rf.R
import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.apis.abstracts.RFRecyclerAdapter
import com.lantetix.rf.apis.abstracts.RFRecyclerHolder
import com.lantetix.rf.utils.RFConstant
import com.lantetix.rf.utils.RFConstant.APP_CONFIG

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * When weekDaySchedule is given, that same map object is kept and edited in place, while
 * oneTimeSchedule is only read. The constructor throws PermissionDeniedException when the config
 * enables neither kind of schedule.
 */
class ScheduleRecyclerAdapter(private val interactor: ScheduleContract.Interactor,
                              weekDaySchedule: HashMap<RFSchedule.WeekDay, Pair<Int, Int>>?,
                              private var oneTimeSchedule: Date?,
                              private var inEditMode: Boolean) : RFRecyclerAdapter() {

    // --------------------------------------------------------------------------------- constants

    companion object {

        /**
         * Values of mode; after init only the spinner in ModeHolder changes it.
         */
        private const val MODE_ONE_TIME = 0
        private const val MODE_WEEKLY = 1

        /**
         * Negative, so it can never equal a position, which weekly rows use as their view type.
         */
        private const val HOLDER_DATE = -1
        /**
         * Weekly-only layouts return the position as the view type, so position 0 becomes the mode
         * row because this value is 0.
         */
        private const val HOLDER_MODE = 0
        private const val HOLDER_WEEKDAY = 2

    }

    // ------------------------------------------------------------------------- private variables

    private var activityWeak: WeakReference<RFActivity>? = null

    /**
     * Set in init, then only by the mode spinner; getItemCount and getItemViewType read it, so any
     * change must be followed by notifyDataSetChanged.
     */
    private var mode: Int

    /**
     * Maps a week day to (hour, minute), and a missing key means the day is off. After
     * construction, setTime and clearTime are the only writers.
     */
    private val weekSchedule = weekDaySchedule ?: HashMap(7)

    // --------------------------------------------------------------------------------- properties

    private var weeklyRegularTime: Pair<Int, Int>? = null

    // ---------------------------------------------------------------------- private inner classes

    private inner class DateHolder(parent: ViewGroup) :
        RFRecyclerHolder(parent, R.layout.cell_label_text_inform) {

        /**
         * Row for the one-time schedule; with no date set it shows the current time instead.
         */
        override fun onBind(position: Int, inDayTheme: Boolean) {
            with(itemView.findViewById<AppCompatTextView>(R.id.cell_label_text_inform_label)) {
                if (inDayTheme) setTextColor(resHolder.colorText.secondary)
                else setTextColor(resHolder.colorTextDark.secondary)

                text = RFConstant.LANG.getText("frag_schedule_adapter_dep_at_label")
            }
            with(itemView.findViewById<AppCompatTextView>(R.id.cell_label_text_inform_value)) {
                if (inDayTheme) setTextColor(resHolder.colorText.primary)
                else setTextColor(resHolder.colorTextDark.primary)

                // Uses a 12-hour clock with AM/PM, so 14:05 shows as 02:05 PM after the month and
                // two-digit day.
                text = SimpleDateFormat("MMM dd hh:mm a", RFConstant.LOCALE).format(
                    oneTimeSchedule ?: Date()
                )
            }

            // inEditMode is read at tap time, so the listener keeps following later edit mode
            // changes.
            itemView.setOnClickListener {
                if (inEditMode) pickTime(oneTimeSchedule)
            }
        }

    }

    /**
     * Spinner adapter that builds a fresh themed text view on each call and never reuses
     * convertView.
     */
    inner class ModeAdapter(context: Context, private val modes: List<String>) : BaseAdapter() {

        private val viewHeight = context.resources.getDimensionPixelSize(R.dimen.rectangle_btn_m_h)
        private val paddingHorizontal = context.resources.getDimensionPixelSize(R.dimen.edge_xs)
        private val paddingVertical = context.resources.getDimensionPixelSize(R.dimen.edge_s)

        private val fontSize = context.resources.getDimension(R.dimen.text_m)

        override fun getCount(): Int = modes.size

        override fun getItem(position: Int): Any = modes[position]

        override fun getItemId(position: Int): Long = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            if (parent == null || parent.context == null) return View(parent?.context)

            return AppCompatTextView(parent.context).also { view ->
                view.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    viewHeight
                )
                view.setPadding(0, paddingHorizontal, paddingVertical, paddingHorizontal)
                view.gravity = Gravity.CENTER_VERTICAL

                view.text = modes[position]
                view.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize)

                // A null activity, as before attach, counts as day theme, since only an explicit
                // false selects the dark colors.
                if (getActivity()?.isDayTime != false) {
                    view.setTextColor(resHolder.colorText.primary)
                    view.setBackgroundColor(resHolder.colorBackground.primary)
                } else {
                    view.setTextColor(resHolder.colorTextDark.primary)
                    view.setBackgroundColor(resHolder.colorBackgroundDark.primary)
                }
            }

        }

    }

    /**
     * Top row, holding the mode spinner, the regular weekly time and a gradient edge whose
     * visibility depends on Sunday.
     */
    inner class ModeHolder(parent: ViewGroup) :
        RFRecyclerHolder(parent, R.layout.cell_schedule_mode) {

        /**
         * The spinner is shown only when both kinds are enabled; in every other case there is
         * nothing to choose.
         */
        private val isVisible = APP_CONFIG.scheduleOneTimeEnabled && APP_CONFIG.scheduleWeeklyEnabled

        /**
         * Built on first use, with weekly first and then one-time, and setSelection and
         * onItemSelected below map indices 0 and 1 by that order.
         */
        private val modeAdapter by lazy {
            with(parent.context) {
                ModeAdapter(
                    this@with,
                    ArrayList<String>().apply {
                        if (APP_CONFIG.scheduleWeeklyEnabled) {
                            add("Weekly Basis")
                        }
                        if (APP_CONFIG.scheduleOneTimeEnabled) {
                            add("Date Specified")
                        }
                    })
            }
        }

        @Suppress("SetTextI18n")
        override fun onBind(position: Int, inDayTheme: Boolean) {
            with(itemView.findViewById<LinearLayoutCompat>(R.id.cell_schedule_mode_container)) {
                setBackgroundColor(resHolder.run { if (inDayTheme) colorBackground else colorBackgroundDark }.primary)
                visibility = if (inEditMode) View.VISIBLE else View.GONE
            }
            with(itemView.findViewById<AppCompatSpinner>(R.id.cell_schedule_mode_spinner)) {
                if (isVisible) {
                    visibility = View.VISIBLE
                    adapter = modeAdapter
                    // Both kinds are listed here, weekly first.
                    setSelection(if (mode == MODE_WEEKLY) 0 else 1)
                    onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                            val selected = if (position == 0) MODE_WEEKLY else MODE_ONE_TIME
                            // Only a real change re-lays out the list. Rebinding reinstalls this
                            // listener, and without the guard a repeated report of the current
                            // item would trigger another full rebind.
                            if (selected != mode) {
                                mode = selected
                                // Row count and view types depend on mode, so every row must be
                                // rebuilt.
                                notifyDataSetChanged()
                            }
                        }

                        override fun onNothingSelected(parent: AdapterView<*>?) {}
                    }
                } else {
                    visibility = View.GONE
                }
            }
            with(itemView.findViewById<AppCompatTextView>(R.id.cell_schedule_mode_content)) {
                if (inDayTheme) setTextColor(resHolder.colorText.secondary)
                else setTextColor(resHolder.colorTextDark.secondary)

                // Shows the time as two-digit fields, e.g. (7, 5) becomes 07 : 05.
                text = if (weeklyRegularTime == null) "Regular leave time: ${"Click to set"}"
                else weeklyRegularTime.let { time ->
                    "Regular leave time: ${String.format("%02d : %02d", time!!.first, time.second)}"
                }

                setOnClickListener {
                    if (!inEditMode) return@setOnClickListener

                    // Seeds the picker with the current regular time, or with the clock's time
                    // when none is set. Setting it changes only the default used when a day is
                    // switched on, and days already set keep their times.
                    pickTimeObservable(weeklyRegularTime?.first, weeklyRegularTime?.second)
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                            { time ->
                                weeklyRegularTime = time

                                this@with.text =
                                        "Regular leave time: ${String.format("%02d : %02d", time.first, time.second)}"
                            },
                            { error ->
                                when (error) {
                                    is DataDoNotExistException -> {
                                        // Clear removes the regular time, so the next day switched
                                        // on opens the picker. Other errors fall through the when
                                        // and are dropped.
                                        weeklyRegularTime = null
                                        this@with.text = "Regular leave time: ${"Click to set"}"
                                    }
                                }
                            }).let { gcDisposable.add(it) }
                }
            }
            with(itemView.findViewById<View>(R.id.cell_schedule_mode_edge)) {
                background = GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM,
                    intArrayOf((if (inDayTheme) Color.LTGRAY else Color.DKGRAY), Color.TRANSPARENT)
                )

                // Sunday never draws its own top edge because it has no previous day, so this row
                // draws the edge instead when Sunday is off.
                visibility = if (mode == MODE_WEEKLY && weekSchedule[WeekDay.SUNDAY] == null) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }
        }

    }

    /**
     * numericDayOfWeek is the view type, which is the adapter position, and it must equal one
     * WeekDay mask or construction throws. Because each day has its own view type, a holder is
     * only ever rebound for its own day, so dayOfWeek can be fixed here.
     */
    inner class WeekDayHolder(parent: ViewGroup, numericDayOfWeek: Int) :
        RFRecyclerHolder(
            parent, LinearLayoutCompat(parent.context).apply {
                orientation = LinearLayoutCompat.VERTICAL
                layoutParams = RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT
                )
            }
        ) {

        val dayOfWeek = when (numericDayOfWeek) {
            WeekDay.SUNDAY.mask -> WeekDay.SUNDAY
            WeekDay.MONDAY.mask -> WeekDay.MONDAY
            WeekDay.TUESDAY.mask -> WeekDay.TUESDAY
            WeekDay.WEDNESDAY.mask -> WeekDay.WEDNESDAY
            WeekDay.THURSDAY.mask -> WeekDay.THURSDAY
            WeekDay.FRIDAY.mask -> WeekDay.FRIDAY
            WeekDay.SATURDAY.mask -> WeekDay.SATURDAY
            else -> throw Throwable()
        }

        // There is no wrap-around: Sunday has no previous day and Saturday no next day, which
        // decides where edges appear.
        val previousDay = when (numericDayOfWeek) {
            WeekDay.SUNDAY.mask -> null
            WeekDay.MONDAY.mask -> WeekDay.SUNDAY
            WeekDay.TUESDAY.mask -> WeekDay.MONDAY
            WeekDay.WEDNESDAY.mask -> WeekDay.TUESDAY
            WeekDay.THURSDAY.mask -> WeekDay.WEDNESDAY
            WeekDay.FRIDAY.mask -> WeekDay.THURSDAY
            WeekDay.SATURDAY.mask -> WeekDay.FRIDAY
            else -> throw Throwable()
        }

        val nextDay = when (numericDayOfWeek) {
            WeekDay.SUNDAY.mask -> WeekDay.MONDAY
            WeekDay.MONDAY.mask -> WeekDay.TUESDAY
            WeekDay.TUESDAY.mask -> WeekDay.WEDNESDAY
            WeekDay.WEDNESDAY.mask -> WeekDay.THURSDAY
            WeekDay.THURSDAY.mask -> WeekDay.FRIDAY
            WeekDay.FRIDAY.mask -> WeekDay.SATURDAY
            WeekDay.SATURDAY.mask -> null
            else -> throw Throwable()
        }

        // Property initializers run in order, so the views stack as top edge, label-switch cell,
        // then bottom edge.
        val topEdge = View(parent.context).also {
            val height =
                parent.context.resources.getDimensionPixelSize(R.dimen.edge_xs)
            it.layoutParams = LinearLayoutCompat.LayoutParams(
                LinearLayoutCompat.LayoutParams.MATCH_PARENT, height
            )
            (itemView as LinearLayoutCompat).addView(it)
        }

        val container =
            View.inflate(parent.context, R.layout.cell_label_switch, null).also { container ->
                (itemView as LinearLayoutCompat).addView(container)
            }

        val bottomEdge = View(parent.context).also {
            val height =
                parent.context.resources.getDimensionPixelSize(R.dimen.edge_xs)
            it.layoutParams = LinearLayoutCompat.LayoutParams(
                LinearLayoutCompat.LayoutParams.MATCH_PARENT, height
            )
            (itemView as LinearLayoutCompat).addView(it)
        }

        override fun onBind(position: Int, inDayTheme: Boolean) {
            // dayTime is null when the day is off, and it decides the background, switch state,
            // value text and edges.
            this@ScheduleRecyclerAdapter.weekSchedule[dayOfWeek].also { dayTime ->
                if (inDayTheme) {
                    // Set days use the primary background and off days the secondary one; the
                    // edges below mark where the two meet.
                    container.setBackgroundColor(
                        (if (dayTime != null) this@ScheduleRecyclerAdapter.resHolder.colorBackground.primary
                        else this@ScheduleRecyclerAdapter.resHolder.colorBackground.secondary)
                    )

                    topEdge.background = GradientDrawable(
                        GradientDrawable.Orientation.BOTTOM_TOP,
                        intArrayOf(Color.LTGRAY, Color.TRANSPARENT)
                    )
                    bottomEdge.background = GradientDrawable(
                        GradientDrawable.Orientation.TOP_BOTTOM,
                        intArrayOf(Color.LTGRAY, Color.TRANSPARENT)
                    )
                } else {
                    container.setBackgroundColor(
                        (if (dayTime != null) this@ScheduleRecyclerAdapter.resHolder.colorBackgroundDark.primary
                        else this@ScheduleRecyclerAdapter.resHolder.colorBackgroundDark.secondary)
                    )

                    topEdge.background = GradientDrawable(
                        GradientDrawable.Orientation.BOTTOM_TOP,
                        intArrayOf(Color.DKGRAY, Color.TRANSPARENT)
                    )
                    bottomEdge.background = GradientDrawable(
                        GradientDrawable.Orientation.TOP_BOTTOM,
                        intArrayOf(Color.DKGRAY, Color.TRANSPARENT)
                    )
                }

                with(container.findViewById<AppCompatTextView>(R.id.cell_label_switch_label)) {
                    if (inDayTheme) setTextColor(this@ScheduleRecyclerAdapter.resHolder.colorText.secondary)
                    else setTextColor(this@ScheduleRecyclerAdapter.resHolder.colorTextDark.secondary)

                    text = when (dayOfWeek) {
                        WeekDay.SUNDAY -> RFConstant.LANG.getText("frag_schedule_adapter_sun")
                        WeekDay.MONDAY -> RFConstant.LANG.getText("frag_schedule_adapter_mon")
                        WeekDay.TUESDAY -> RFConstant.LANG.getText("frag_schedule_adapter_tue")
                        WeekDay.WEDNESDAY -> RFConstant.LANG.getText("frag_schedule_adapter_wed")
                        WeekDay.THURSDAY -> RFConstant.LANG.getText("frag_schedule_adapter_thu")
                        WeekDay.FRIDAY -> RFConstant.LANG.getText("frag_schedule_adapter_fri")
                        WeekDay.SATURDAY -> RFConstant.LANG.getText("frag_schedule_adapter_sat")
                    }
                }
                with(container.findViewById<SwitchCompat>(R.id.cell_label_switch_toggle)) {
                    this@ScheduleRecyclerAdapter.resHolder.wrapSwitchStyle(this, inDayTheme)

                    // The switch and value rows are hidden outside edit mode. The stored times are
                    // still shown as text. The previous bind's listener is taken off first, so
                    // showing the stored state changes nothing; it is set again below.
                    this.setOnCheckedChangeListener(null)
                    this.isChecked = (dayTime != null)

                    this.visibility = if (inEditMode) View.VISIBLE else View.GONE
                }
                with(container.findViewById<AppCompatTextView>(R.id.cell_label_switch_value)) {
                    this.setTextColor(
                        (if (inDayTheme) this@ScheduleRecyclerAdapter.resHolder.colorText
                        else this@ScheduleRecyclerAdapter.resHolder.colorTextDark).primary
                    )

                    // Leaves the text null for an off day; otherwise the localized leave-time
                    // pattern is filled with hour, then minute.
                    this.text = dayTime?.let {
                        String.format(
                            RFConstant.LANG.getText("frag_schedule_adapter_leave_time"),
                            it.first, it.second
                        )
                    }

                    this.setOnClickListener {
                        if (!inEditMode) return@setOnClickListener
                        // Re-picks this day's time starting from its stored value, and the new
                        // text appears through the rebind done by setTime.
                        pickTimeObservable(dayTime?.first, dayTime?.second)
                            .subscribeOn(AndroidSchedulers.mainThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                { time ->
                                    String.format(
                                        RFConstant.LANG.getText("frag_schedule_adapter_leave_time"),
                                        time.first, time.second
                                    )

                                    setTime(dayOfWeek, time.first, time.second)
                                },
                                { error ->
                                    when (error) {
                                        is DataDoNotExistException -> {
                                            // Clear turns the day off. Unchecking the switch runs
                                            // the checked-change listener installed below, which
                                            // clears the day as well.
                                            this.text = null
                                            this.visibility = View.GONE

                                            (container.findViewById(R.id.cell_label_switch_toggle) as SwitchCompat).isChecked =
                                                    false
                                            clearTime(dayOfWeek)
                                        }
                                    }
                                }).let { gcDisposable.add(it) }
                    }
                }
                with(container.findViewById<SwitchCompat>(R.id.cell_label_switch_toggle)) {
                    // Switching a day on applies the regular time when there is one; otherwise the
                    // picker's result becomes both this day's time and the regular time.
                    this.setOnCheckedChangeListener { buttonView, isChecked ->
                        container.findViewById<AppCompatTextView>(R.id.cell_label_switch_value)
                            .also { (it as View).visibility = if (isChecked) View.VISIBLE else View.GONE }

                        when {
                            isChecked && weeklyRegularTime == null -> {
                                // Only a day switched on while no regular time exists opens the
                                // dialog. On cancel or clear nothing is stored, and the switch
                                // stays on until the next rebind reads the map again.
                                pickTimeObservable(dayTime?.first, dayTime?.second)
                                    .subscribeOn(AndroidSchedulers.mainThread())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(
                                        { time ->
                                            weeklyRegularTime = time

                                            setTime(dayOfWeek, time.first, time.second)
                                        },
                                        {
                                            // We don't set weekly regular time due to canceled
                                        })
                                    .let { gcDisposable.add(it) }
                            }
                            // Example: with a regular time of (8, 30), switching Tuesday on stores
                            // Tuesday as (8, 30) with no dialog.
                            isChecked && weeklyRegularTime != null -> {
                                setTime(
                                    dayOfWeek,
                                    weeklyRegularTime!!.first, weeklyRegularTime!!.second
                                )
                            }
                            else -> {
                                clearTime(dayOfWeek)
                            }
                        }
                    }
                }

                // The top edge shows on a set day whose previous day is off, e.g. Monday set with
                // Sunday off.
                displayTopEdge(
                    (dayTime != null
                            && previousDay != null
                            && this@ScheduleRecyclerAdapter.weekSchedule[previousDay] == null)
                )
                // The bottom edge shows on a set day whose next day is off, and always on a set
                // Saturday since it has no next day.
                displayBottomEdge(
                    (dayTime != null
                            && (nextDay == null
                            || this@ScheduleRecyclerAdapter.weekSchedule[nextDay] == null))
                            || false
                )
            }
        }

        private fun displayTopEdge(isVisible: Boolean) {
            topEdge.visibility = if (isVisible) View.VISIBLE else View.GONE
        }

        private fun displayBottomEdge(isVisible: Boolean) {
            bottomEdge.visibility = if (isVisible) View.VISIBLE else View.GONE
        }

        // Writes to the shared map, forwards the change to the interactor, then rebinds all rows,
        // since neighbouring rows' edges and the mode row's edge read this map.
        fun setTime(dayOfWeek: WeekDay, hours: Int, minutes: Int) {
            this@ScheduleRecyclerAdapter.weekSchedule.put(dayOfWeek, hours to minutes)
            this@ScheduleRecyclerAdapter.interactor.setSchedule(dayOfWeek, hours, minutes)
            this@ScheduleRecyclerAdapter.notifyDataSetChanged()
        }

        // Mirrors setTime, but removes the day, so its row gets the secondary background and no
        // edges.
        fun clearTime(dayOfWeek: WeekDay) {
            this@ScheduleRecyclerAdapter.weekSchedule.remove(dayOfWeek)
            this@ScheduleRecyclerAdapter.interactor.clearSchedule(dayOfWeek)
            this@ScheduleRecyclerAdapter.notifyDataSetChanged()
        }

    }

    // ---------------------------------------------------------------------------------- services

    private val gcDisposable = CompositeDisposable()

    // -------------------------------------------------------------- constructor & initializing

    init {
        // With both kinds enabled, any given week map, even an empty one, starts in weekly mode;
        // otherwise the only enabled kind is used.
        this.mode = when {
            (APP_CONFIG.scheduleWeeklyEnabled && APP_CONFIG.scheduleOneTimeEnabled) -> {
                if (weekDaySchedule != null) MODE_WEEKLY else MODE_ONE_TIME
            }
            (APP_CONFIG.scheduleWeeklyEnabled) -> MODE_WEEKLY
            (APP_CONFIG.scheduleOneTimeEnabled) -> MODE_ONE_TIME
            else -> throw PermissionDeniedException()
        }

        // The most frequent leave time among the given week days becomes the regular one
        this.weeklyRegularTime =
            if (weekDaySchedule != null && weekDaySchedule.isNotEmpty()) {
                // Keys fold hour and minute into one number, e.g. (8, 30) becomes 830, which stays
                // unique while minutes are below 100. With Mon (8, 30), Tue (8, 30) and Wed (9,
                // 0), the 830 group has two entries and wins. On a tie, the group met first in the
                // map's iteration order wins.
                weekDaySchedule.values
                    .groupBy { pair -> pair.first * 100 + pair.second }
                    .entries.maxByOrNull { pair -> pair.value.size }
                    ?.value?.firstOrNull()
            } else null
    }

    /**
     * Null before the adapter is attached or after the activity has been collected.
     */
    private fun getActivity() = activityWeak?.get()

    // ------------------------------------------------------------------- sustaining & recycling

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)

        // Requires the RecyclerView's context to be an RFActivity, otherwise the cast throws. The
        // weak reference keeps the adapter from holding the activity strongly.
        this.activityWeak = WeakReference(recyclerView.context as RFActivity)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)

        // clear disposes pending dialog subscriptions but, unlike dispose, leaves the container
        // usable if the adapter is attached again.
        this.gcDisposable.clear()
    }

    // ---------------------------------------------------------------------------------- rendering

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = when {
        (viewType == HOLDER_DATE) -> DateHolder(parent)
        (viewType == HOLDER_MODE) -> ModeHolder(parent)
        else -> WeekDayHolder(parent, viewType)
    }

    /**
     * With both kinds enabled, position 0 is the mode row, followed by the date row or by
     * positions 1 to 7 as week day view types. Weekly only returns the position itself, so 0 is
     * the mode row. One-time only makes the single row the date row.
     */
    override fun getItemViewType(position: Int) = when {
        (APP_CONFIG.scheduleWeeklyEnabled && APP_CONFIG.scheduleOneTimeEnabled) -> {
            when (position) {
                0 -> HOLDER_MODE
                else -> if (mode == MODE_ONE_TIME) HOLDER_DATE else position
            }
        }
        APP_CONFIG.scheduleWeeklyEnabled -> position
        APP_CONFIG.scheduleOneTimeEnabled -> HOLDER_DATE
        else -> HOLDER_MODE
    }

    // The mode row comes first, followed by either the date row or the seven week days
    override fun getItemCount() = when {
        (APP_CONFIG.scheduleWeeklyEnabled && APP_CONFIG.scheduleOneTimeEnabled) -> {
            if (mode == MODE_ONE_TIME) 2 else 8
        }
        APP_CONFIG.scheduleWeeklyEnabled -> 8
        // One-time only has just the date row and no mode row.
        APP_CONFIG.scheduleOneTimeEnabled -> 1
        else -> 0
    }

    // --------------------------------------------------------------------------------- editing

    fun setEditMode(inEditMode: Boolean) {
        this.inEditMode = inEditMode

        // Rebinds so that switches and the mode container show or hide for the new flag.
        notifyDataSetChanged()
    }

    // --------------------------------------------------------------------------------- utilities

    private fun pickTimeObservable(hours: Int?, minutes: Int?): Observable<Pair<Int, Int>> {
        // Built at call time so the picker is seeded now; the dialog itself appears only when the
        // Observable is subscribed.
        val dialogView = View.inflate(getActivity(), R.layout.dialog_time_picker, null)
        val timePicker = dialogView.findViewById<TimePicker>(R.id.dialog_time_picker_time)

        val calendar = Calendar.getInstance()

        with(timePicker) {
            this.setIs24HourView(true)
            // Missing values fall back to the current clock time, shown in 24-hour form.
            this.hour = (hours ?: calendar.get(Calendar.HOUR_OF_DAY))
            this.minute = (minutes ?: calendar.get(Calendar.MINUTE))
        }

        val activity = getActivity()

        // Without an activity the result is empty, which subscribers see exactly like a cancel:
        // completion with no value.
        return if (activity != null) {
            val rxDialogBuilder = RxDialog.Builder(
                activity,
                if (getActivity()?.isDayTime != false) R.style.DialogDayTheme else R.style.DialogNightTheme
            )

            // Each subscription builds and shows its own dialog, and callers subscribe on the main
            // thread because showing it touches views.
            Observable.create { emitter ->
                rxDialogBuilder
                    .setView(dialogView)
                    .setPositiveButton(RFConstant.LANG.getText("frag_schedule_adapter_time_set")) { dialog, _ ->
                        dialog.dismiss()

                        val time = (timePicker.hour to timePicker.minute)

                        // Set emits one (hour, minute) pair and then completes.
                        emitter.onNext(time)
                        emitter.onComplete()
                    }
                    .setNegativeButton(RFConstant.LANG.getText("frag_schedule_adapter_time_clear")) { dialog, _ ->
                        dialog.dismiss()

                        // Clear is signalled as this error, and callers treat it as removing the
                        // time.
                        emitter.onError(DataDoNotExistException())
                    }
                    .setNeutralButton(RFConstant.LANG.getText("frag_schedule_adapter_time_cancel")) { dialog, _ ->
                        dialog.dismiss()

                        // Cancel completes with no value, so callers change nothing.
                        emitter.onComplete()
                    }
                    .create()
                    .show()
            }
        } else {
            Observable.empty()
        }
    }

    private fun pickTime(time: Date?) {
    }

}
