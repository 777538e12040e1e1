/*
 * Loads trip history in eight-week windows, stepping back from the present, and shows it as a
 * RecyclerView list whose adapter is the presenter itself. onResume requests the newest window
 * only while the list is empty. Each success sorts the trips by their first reward's claim time,
 * stores the totals the response reports and moves startDateEpoch/endDateEpoch one window further
 * back. retrieveMoreTrips then keeps chaining older windows while too few trips are loaded.
 * Requests run on the io scheduler and deliver results on the main thread, and each subscription
 * is added to gcDisposable so onDestroy can dispose it. TripViewHolder draws each trip card from
 * trips and isDayTime, and nests a RewardsAdapter of RewardsViewHolder rows for that trip's
 * rewards.
 */
package com.lantetix.rf.pages.trips.all

import android.content.Context
import android.content.res.ColorStateList
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lantetix.core.dialog.RxDialog
import com.lantetix.core.entities.user.ProfileHttp
import com.lantetix.core.services.providers.RFLog
import com.lantetix.rf.R
import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.apis.abstracts.RFRecyclerAdapter
import com.lantetix.rf.apis.abstracts.RFRecyclerHolder
import com.lantetix.rf.databinding.CellCentralStringBinding
import com.lantetix.rf.databinding.CellLabelTripInfoBinding
import com.lantetix.rf.entities.internal.ResPackage
import com.lantetix.rf.utils.RFConstant
import com.lantetix.rf.utils.isDayTime
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Date
import java.util.Locale

/**
 * Serves as both the contract presenter and the list adapter. getAdapter hands the view this same
 * object, so the list the view shows is always the trips field below.
 */
class AllPresenter(private val viewCtrl: AllContract.ViewCtrl, context: Context) : RFRecyclerAdapter(), AllContract.Presenter {

    /**
     * Built on first use. onDestroy forwards to it, which builds it at that point if no fetch ever
     * ran.
     */
    private val interactor: AllContract.Interactor by lazy {
        AllInteractor()
    }
    /**
     * Read at bind time by TripViewHolder and passed to each RewardsAdapter as its light-mode
     * flag. Only onThemeChanged writes it here, so cells already on screen keep their colours
     * until they are bound again.
     */
    var isDayTime: Boolean = false
    /**
     * Holds the activity weakly so the presenter does not keep it alive. The safe cast leaves the
     * reference null when the context is not an RFActivity.
     */
    private val _activity: WeakReference<RFActivity?> = WeakReference(context as? RFActivity)
    private val activity: RFActivity? get() = _activity.get()
    /**
     * Collects every fetch subscription so that clearing it in onDestroy disposes all of them at
     * once.
     */
    private val gcDisposable = CompositeDisposable()

    /**
     * Kept newest first by the first reward's claimTime. onResume replaces it, while
     * retrieveMoreTrips appends to it and sorts it again.
     */
    var trips: ArrayList<ProfileHttp.Response.TripArray> = arrayListOf()
    /**
     * Falls back to 1 when the response omits userTotalRewardedTrips. The chaining checks require
     * trips.size < totalTrips, so with this default one loaded trip already stops the chain, since
     * 1 < 1 is false.
     */
    private var totalTrips:Int = 1
    /**
     * Counts retrieveMoreTrips calls over the presenter's whole lifetime. It is only ever
     * incremented, so tripFetchLimit caps all empty-list retries together rather than each chain
     * separately.
     */
    private var tripFetchCount:Int = 0
    private var tripFetchLimit:Int = 3
    /**
     * Taken from totalRewardedTrips, defaulting to 0, and only exposed through getCurrentTrips.
     */
    private var currentTrips:Int = 0
    var TAG:String = "AllPresenter"
    /**
     * 8 weeks × 7 days × 86,400,000 ms per day = 4,838,400,000 ms.
     */
    var timeGap: Long = 4838400000L  // 8 weeks
    /**
     * Despite the names, startDateEpoch is the newer bound and endDateEpoch the older one. Both
     * are set at construction, so the first window runs from construction time back eight weeks.
     */
    var startDateEpoch: Long = System.currentTimeMillis()
    var endDateEpoch: Long = startDateEpoch - timeGap

    /**
     * Builds the Date pair before subscribing, so the request uses the window as it stands now
     * even though the success handler moves it afterwards.
     */
    override fun onResume() {

        val startDate  = Date(startDateEpoch)
        val endDate = Date(endDateEpoch)
        Log.d(TAG, "onResume()")
        Log.d(TAG, "startDate: $startDate - startDateEpoch: $startDateEpoch")
        Log.d(TAG, "endDate: $endDate - endDateEpoch: $endDateEpoch")
        // With this guard, returning to the screen after a load neither refetches nor resets the
        // window. Only an empty list triggers a request.
        if(trips.isEmpty()) {
            // The request runs on an io thread, and results and errors are observed on the main
            // thread, where the adapter and the view controller may be touched.
            var disposable = interactor.retrieveTripHistory(endDate, startDate).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ res ->
                Log.d(TAG, "interactor::retrieveTripHistory: "+res)
                notifyDataSetChanged()
                // Replaces the list rather than appending. A trip whose rewards list is empty gets
                // a null key and sorts to the end.
                this.trips =  res.tripArray!!.sortedByDescending { it.rewards?.firstOrNull()?.claimTime }.toCollection(ArrayList())
                this.totalTrips = res.userTotalRewardedTrips ?: 1
                this.currentTrips = res.totalRewardedTrips ?: 0
                // Slides the window back by one gap. For example, now…now−8w becomes
                // now−8w…now−16w. This only happens on success.
                this.startDateEpoch = this.endDateEpoch
                this.endDateEpoch = this.startDateEpoch - timeGap
                viewCtrl.hideProgressDialog()


                // Starts the chain when fewer than two trips arrived and the server reports more.
                // From here on, retrieveMoreTrips applies its own fetch limit.
                if(trips.size < 2 && trips.size < totalTrips){
                    Log.d(TAG, "onResume trips.size<2 , retrieveMoreTrips()..")
                    retrieveMoreTrips()
                }

            }, { e ->
                RFLog.e(TAG, "interactor::retrieveTripHistory", e)
                viewCtrl.hideProgressDialog()
                // Chooses the dialog style from the activity's own isDayTime flag rather than this
                // presenter's field.
                RxDialog.Builder(activity!!,  activity?.let { activity ->
                    if (activity.isDayTime) R.style.DialogDayTheme else R.style.DialogNightTheme
                } ?: R.style.DialogDayTheme
                )
                    .setTitle(RFConstant.LANG.getText("frag_main_list_err_network_title"))
                    .setMessage(RFConstant.LANG.getText("frag_main_list_err_network_desc"))
                    .setPositiveButton(RFConstant.LANG.getText("frag_main_list_err_network_retry")) { dialog, _ ->
                        dialog.dismiss()
                        // Retrying reruns onResume. Because the window only moves on success and
                        // the list is still empty here, the same window is requested again.
                        this.onResume()
                    }.setNegativeButton(RFConstant.LANG.getText("frag_main_list_err_network_dismiss")) { dialog, _ ->
                        dialog.dismiss()
                    }.create().show()
            })

            // Registering the subscription lets onDestroy dispose it, so no callback touches the
            // view after teardown.
            gcDisposable.add(disposable)
        }
    }

    override fun getAdapter(): RecyclerView.Adapter<out RecyclerView.ViewHolder> {
        return this
    }

    /**
     * Clearing disposes the pending fetches before the interactor gets its own teardown call.
     */
    override fun onDestroy() {
        RFLog.d(TAG, "onDestroy()")
        gcDisposable.clear()
        interactor.onDestroy()
    }

    /**
     * Does nothing when the activity has already been released from the weak reference.
     */
    override fun pop() {
        activity?.router?.pop()
    }

    /**
     * Type 1 maps to a trip card, and any other type maps to the load-more cell.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RFRecyclerHolder {
        return if (viewType == 1) TripViewHolder(parent)
        else LoadMoreHolder(parent)
    }

    /**
     * Every position reports type 1, so each row is built as a TripViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return 1
    }

    /**
     * Only stores the flag. Colours change when cells are next bound.
     */
    override fun onThemeChanged(resPack: ResPackage, inDayTime: Boolean) {
        Log.d(TAG, "onThemeChange - inDayTime: $inDayTime")
        this.isDayTime = inDayTime // Set the theme
    }

    /**
     * One row per trip; no extra position is added to the count.
     */
    override fun getItemCount(): Int {
        return trips.size
    }

    override fun getTotalTrips(): Int {
        return totalTrips
    }

    override fun getCurrentTrips(): Int {
        return currentTrips
    }

    override fun getTripSize(): Int {
        return trips.size
    }

    /**
     * Fetches the window currently held in startDateEpoch/endDateEpoch, merges the result into
     * trips and, depending on the check below, calls itself for the next older window.
     */
    override fun retrieveMoreTrips() {
        Log.d(TAG,"retrieveMoreTrips...")

        val startDate  = Date(startDateEpoch)
        val endDate = Date(endDateEpoch)

        // Incremented before the request is sent, so failed calls also count toward
        // tripFetchLimit.
        tripFetchCount++

        Log.d(TAG, "startDate: $startDate")
        Log.d(TAG, "endDate: $endDate")

        // The older bound is passed first, matching onResume's call.
        var disposable = interactor.retrieveTripHistory(endDate, startDate) // Get more trips from the next, older date window
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe ({ res ->
                Log.d(TAG, "interactor::retrieveTripHistory: " + res)

                // These two counts feed only the log line below.
                val oldItemCount = this.trips.size
                val newItemCount = res.tripArray?.size ?: 0 // Get the new number of items added
                // Appended without de-duplication. The sort that follows restores newest-first
                // order across old and new trips.
                this.trips.addAll(res.tripArray!!)
                // Keys compare as text. ISO timestamps in one format therefore order by time,
                // trips with no rewards fall to the end, and a "none" key sorts above any
                // timestamp that starts with a digit.
                this.trips = this.trips.sortedByDescending { it.rewards?.firstOrNull()?.claimTime }.toCollection(
                    ArrayList()
                )
                this.totalTrips = res.userTotalRewardedTrips ?: 1
                this.currentTrips = res.totalRewardedTrips ?: 0

                Log.d(
                    TAG,
                    "retrieveMoreTrips - oldCount: " + oldItemCount + ", "
                    + "newCount: " + newItemCount + ", " + "currentTrips: " + this.currentTrips
                    + ", totalTrips: " + this.totalTrips + ", trips size: " + this.trips.size
                )

                // A full refresh is used because the re-sort can move existing rows, not just add
                // new ones at the end.
                notifyDataSetChanged()
                // The window moves only on success. After an error, the next call asks for the
                // same window again.
                this.startDateEpoch = this.endDateEpoch
                this.endDateEpoch = this.startDateEpoch - timeGap

                // Each pass steps back one more window. The chain keeps fetching while fewer than
                // two trips are loaded and the list is still below totalTrips; while no trip is
                // loaded, tripFetchLimit also bounds it. A failed request ends the chain, because
                // the error handler here only logs.
                if (this.trips.size < 2 && this.trips.size < this.totalTrips && (this.trips.isNotEmpty() || this.tripFetchCount < this.tripFetchLimit)) {
                    Log.d(TAG, "trips.size<2 , retrieveMoreTrips()..")
                    Log.d(
                        TAG,
                        "trips.size: " + this.trips.size + " , tripFetchCount: " + this.tripFetchCount
                    )
                    retrieveMoreTrips()
                }
            }, { e ->
                RFLog.e(TAG, "interactor::retrieveTripHistory", e)
            })

        gcDisposable.add(disposable)
    }

    /**
     * Example: "ab_cd" becomes "Ab_cd", then "Ab-cd", then "AB-cd".
     */
    fun transformString(input: String): String {
        // Capitalize the first letter
        val capitalized = input.replaceFirstChar { it.uppercase() }

        // Replace underscores with hyphens
        val withHyphens = capitalized.replace("_", "-")

        // Capitalize first two letters
        val firstTwoUppercased = input.take(2).uppercase()
        // Needs at least two characters, or replaceRange throws. The first two characters are
        // taken from the original input, so an underscore there survives: "a_b" becomes "A-b",
        // then "A_b".
        val finalResult = withHyphens.replaceRange(0, 2, firstTwoUppercased)

        return finalResult
    }
    /**
     * Takes an ISO zoned timestamp and returns its calendar date in the device zone as MM-dd-yyyy.
     * An instant shortly after midnight UTC therefore shows the previous day in zones west of UTC.
     * The literal "null" comes from toString() on a null value and, like the "none" marker,
     * yields "-"; any other unparseable text throws.
     */
    fun convertUtcToLocalDate(utcDate: String): String {
        if(utcDate != "null" && utcDate != "none"){
             // Input UTC date string
            val utcDateTime = ZonedDateTime.parse(utcDate)

            // Convert to local time zone
            val localDateTime = utcDateTime.withZoneSameInstant(ZoneId.systemDefault())

            // Format the date as "MM-dd-yyyy"
            val formatter = DateTimeFormatter.ofPattern("MM-dd-yyyy")
            return localDateTime.format(formatter)
        }else{
            return "-"
        }
    }
    /**
     * Inner so it can read trips, isDayTime, activity and transformString from the presenter. Both
     * branches set visibility explicitly so that a recycled cell does not keep a previous trip's
     * layout.
     */
    private inner class TripViewHolder(root: ViewGroup) : RFRecyclerHolder(root, R.layout.cell_label_trip_info) {

        override fun onBind(position: Int, inDayTheme: Boolean) {

            // Binds the existing item view on every call instead of caching the binding in the
            // holder.
            val binding: CellLabelTripInfoBinding = CellLabelTripInfoBinding.bind(itemView)

            // Only logs when the list is empty, leaving the cell's views unchanged.
            if (trips.isNotEmpty()) {
                if (this@AllPresenter.isDayTime) {
                    binding.rlItem.setBackgroundColor(resHolder.colorMenuBackground.primary)
                    binding.rlTrips.background = resHolder.drawableRoundedCornersBackground.primary
                    // The plate passes through transformString, so it needs at least two
                    // characters once converted to text.
                    binding.tvNumberPlate.text = transformString(trips[position]?.licensePlate.toString())
                    binding.tvNumberPlate.setTextColor(ContextCompat.getColor(activity!!.applicationContext, R.color.color_menu_secondary_title_text_primary))
                    binding.tvTransponder.text = "·  " + trips[position]?.transponderId
                    binding.tvTransponder.setTextColor(ContextCompat.getColor(activity!!.applicationContext, R.color.color_menu_secondary_title_text_primary))
                    binding.ivCarIcon.drawable.setTint(resHolder.colorRegularText.primary)

                } else {
                    binding.rlItem.setBackgroundColor(resHolder.colorMenuBackground.secondary)
                    binding.rlTrips.background = resHolder.drawableRoundedCornersBackground.secondary
                    binding.tvNumberPlate.text = transformString(trips[position]?.licensePlate.toString())
                    binding.tvNumberPlate.setTextColor(ContextCompat.getColor(activity!!.applicationContext, R.color.color_menu_secondary_title_text_secondary))
                    binding.tvTransponder.text = "·  " + trips[position]?.transponderId
                    binding.tvTransponder.setTextColor(ContextCompat.getColor(activity!!.applicationContext, R.color.color_menu_secondary_title_text_secondary))
                    binding.ivCarIcon.drawable.setTint(resHolder.colorTextSecondary.secondary)

                }
                // A null isValid takes the not-granted branch, the same as false.
                if (trips[position]?.isValid == true) {
                    binding.tvInfoNotGranted.visibility = View.GONE
                    binding.tvOccupancy.text = (trips[position]?.occupancy ?: "-").toString()
                    binding.tvOccupancy.visibility = View.VISIBLE
                    binding.ivOccupancyIcon.visibility = View.VISIBLE
                    binding.tvOccupancy.setTextColor(ContextCompat.getColor(activity!!.applicationContext, R.color.black))
                    binding.ivOccupancyIcon.drawable.setTint(resHolder.colorIcon.primary)
                    binding.rlBackground.backgroundTintList = ColorStateList.valueOf(resHolder.colorTripStatusOutline.primary)
                    // A new rewards adapter is created on each bind. The presenter's isDayTime
                    // becomes the adapter's light-mode flag.
                    binding.rvRewards.adapter = RewardsAdapter(trips,position,trips[position]?.rewards, isDayTime)
                    binding.rvRewards.layoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.VERTICAL, false)
                    binding.viewDivider.backgroundTintList = ColorStateList.valueOf(resHolder.colorTripStatusOutline.primary)

                    // reportedTime only decides between a date and a dash. The date shown is the
                    // first reward's claimTime in the device zone. reportedTime must still parse,
                    // both as an ISO instant and with the millisecond pattern, for the bind to
                    // finish.
                    if(trips[position]?.reportedTime != "none"){

                        val dateFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSX")
                        val outputFormatter = DateTimeFormatter.ofPattern("MM-dd-yyyy")

                        Instant.parse(trips[position]?.reportedTime)
                            .atZone(ZoneId.systemDefault())
                            .toLocalDateTime()

                        // Convert to LocalDate (keeping it in UTC)
                        val convertedTime = LocalDateTime.parse(trips[position]?.reportedTime, dateFormatter)
                            .format(outputFormatter)

                        binding.tvReportedTime.text = convertUtcToLocalDate(trips[position]?.rewards?.firstOrNull()?.claimTime.toString())
                        binding.tvReportedTime.setTextColor(ContextCompat.getColor(activity!!.applicationContext, R.color.color_menu_secondary_title_text_secondary))
                    }else{
                        binding.tvReportedTime.text = "-"
                        binding.tvReportedTime.setTextColor(ContextCompat.getColor(activity!!.applicationContext, R.color.color_menu_secondary_title_text_secondary))
                    }
                    // Adjusts the granted label and occupancy colours to the theme after the
                    // shared valid-trip setup above.
                    if (this@AllPresenter.isDayTime) {
                        binding.tvGranted.setTextColor(ContextCompat.getColor(activity!!.applicationContext, R.color.black))
                        binding.tvGranted.text = RFConstant.LANG.getText("granted") + " · "
                        binding.tvOccupancy.setTextColor(ContextCompat.getColor(activity!!.applicationContext, R.color.black))
                        binding.ivOccupancyIcon.drawable.setTint(resHolder.colorRegularText.primary)
                    } else {
                        binding.tvGranted.setTextColor(ContextCompat.getColor(activity!!.applicationContext, R.color.color_menu_secondary_title_text_secondary))
                        binding.tvGranted.text = RFConstant.LANG.getText("granted") + " · "
                        binding.tvOccupancy.setTextColor(ContextCompat.getColor(activity!!.applicationContext, R.color.color_menu_secondary_title_text_secondary))
                        binding.ivOccupancyIcon.drawable.setTint(resHolder.colorTextSecondary.secondary)
                    }
                } else {
                    // An autoClose value of false or null falls through to the insufficient-riders
                    // text.
                    if(trips[position]?.autoClose == true){
                        binding.tvInfoNotGranted.visibility = View.VISIBLE
                        binding.tvInfoNotGranted.text = RFConstant.LANG.getText("trip-autoclosed-rationale")

                    }else{
                        binding.tvInfoNotGranted.visibility = View.VISIBLE
                        binding.tvInfoNotGranted.text = RFConstant.LANG.getText("insufficient-riders-rationale")
                    }

                    binding.tvOccupancy.visibility = View.GONE
                    binding.ivOccupancyIcon.visibility = View.GONE
                    binding.tvGranted.setTextColor(ContextCompat.getColor(activity!!.applicationContext, R.color.red))
                    binding.tvGranted.text = RFConstant.LANG.getText("not-granted")
                    // In night mode the outline and reported-time colours set here are replaced
                    // further down.
                    binding.rlBackground.backgroundTintList = ColorStateList.valueOf(resHolder.colorTripStatusOutline.secondary)
                    binding.viewDivider.backgroundTintList = ColorStateList.valueOf(resHolder.colorAccent.secondary)
                    binding.rvRewards.adapter = RewardsAdapter(trips,position,trips[position]?.rewards, isDayTime)
                    binding.rvRewards.layoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.VERTICAL, false)

                    if(trips[position]?.reportedTime != "none"){
                        val dateFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSX")
                        val outputFormatter = DateTimeFormatter.ofPattern("MM-dd-yyyy")

                        // Convert to LocalDate (keeping it in UTC)
                        val convertedTime = LocalDateTime.parse(trips[position]?.reportedTime, dateFormatter)
                            .format(outputFormatter)

                        binding.tvReportedTime.text = convertUtcToLocalDate(trips[position]?.rewards?.firstOrNull()?.claimTime.toString())
                        binding.tvReportedTime.setTextColor(ContextCompat.getColor(activity!!.applicationContext, R.color.red))


                    }else{
                        binding.tvReportedTime.text = "-"
                        binding.tvReportedTime.setTextColor(ContextCompat.getColor(activity!!.applicationContext, R.color.red))
                    }

                    // The day branch keeps the red reported-time colour. The night branch rewrites
                    // the same reported-time text so it can take the night error colour, and
                    // resets the granted label's colour.
                    if (this@AllPresenter.isDayTime) {
                        binding.rlBackground.backgroundTintList = ColorStateList.valueOf(resHolder.colorTripStatusOutline.secondary)
                        binding.tvInfoNotGranted.setTextColor(ContextCompat.getColor(activity!!.applicationContext, R.color.color_menu_secondary_title_text_primary))
                    } else {
                        binding.rlBackground.backgroundTintList = ColorStateList.valueOf(resHolder.colorTripStatusDarkOutline.secondary)

                        // Repeats the "none" check and the parse, so the night-mode text follows
                        // the same rule as above.
                        if(trips[position]?.reportedTime != "none"){
                            val dateFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSX")
                            val outputFormatter = DateTimeFormatter.ofPattern("MM-dd-yyyy")

                            // Convert to LocalDate (keeping it in UTC)
                            val convertedTime = LocalDateTime.parse(trips[position]?.reportedTime, dateFormatter)
                                .format(outputFormatter)

                            binding.tvReportedTime.text = convertUtcToLocalDate(trips[position]?.rewards?.firstOrNull()?.claimTime.toString())
                            binding.tvReportedTime.setTextColor(ContextCompat.getColor(activity!!.applicationContext, R.color.colorButtonOutlineErrorSecondary))


                        }else{
                            binding.tvReportedTime.text = "-"
                            binding.tvReportedTime.setTextColor(ContextCompat.getColor(activity!!.applicationContext, R.color.colorButtonOutlineErrorSecondary))
                        }

                        binding.tvGranted.setTextColor(ContextCompat.getColor(activity!!.applicationContext, R.color.colorButtonOutlineErrorSecondary))
                        binding.tvGranted.text = RFConstant.LANG.getText("not-granted")
                        binding.tvInfoNotGranted.setTextColor(ContextCompat.getColor(activity!!.applicationContext, R.color.color_menu_secondary_title_text_secondary))
                    }
                }
                // Day header
                if (trips[position]?.reportedTime != "none") {
                    val dateFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSX")
                    val outputFormatter = DateTimeFormatter.ofPattern("EEEE, MMMM d", Locale.getDefault())

                    // Convert to local time
                    val convertedTime = Instant.parse(trips[position]?.reportedTime)
                        .atZone(ZoneId.systemDefault())
                        .toLocalDateTime()
                        .format(outputFormatter)
                    // For example, "Monday, June 3" becomes "MONDAY, JUNE 3". Day and month names
                    // follow the device locale.
                    val dayDate: String = convertedTime.uppercase() // Converts entire string to uppercase

                    // Shown by default. The check below only hides it, which also undoes a GONE
                    // left on a recycled cell.
                    binding.rlDayDate.visibility = View.VISIBLE
                    binding.tvDayDate.text = dayDate
                    if (this@AllPresenter.isDayTime) {
                        binding.tvDayDate.setTextColor(ContextCompat.getColor(activity!!.applicationContext, R.color.black))
                    } else {
                        binding.tvDayDate.setTextColor(ContextCompat.getColor(activity!!.applicationContext, R.color.grey_9))
                    }
                    // The first row always keeps its header. Later rows compare with the row
                    // above, and when that row's reportedTime is "none" the header stays visible.
                    if (position > 0) {
                        // Hide the header when the previous trip is on the same day
                        if (trips[position - 1]?.reportedTime != "none") {
                            val prevTime = Instant.parse(trips[position - 1]?.reportedTime)
                                .atZone(ZoneId.systemDefault())
                                .toLocalDateTime()
                                .format(outputFormatter)
                            val upperPrevTime: String = prevTime.uppercase() // Converts entire string to uppercase
                            // Both sides are formatted and uppercased the same way, so equal text
                            // means the same local calendar day.
                            if (dayDate != upperPrevTime) {
                                binding.rlDayDate.visibility = View.VISIBLE
                                binding.tvDayDate.text = dayDate
                                if (this@AllPresenter.isDayTime) {
                                    binding.tvDayDate.setTextColor(ContextCompat.getColor(activity!!.applicationContext, R.color.black))
                                } else {
                                    binding.tvDayDate.setTextColor(ContextCompat.getColor(activity!!.applicationContext, R.color.grey_9))
                                }
                            }else{
                                // Rows on the same day as the row above are grouped under that
                                // row's header.
                                binding.rlDayDate.visibility = View.GONE
                                binding.tvDayDate.text = dayDate
                            }
                        }
                    }
                } else {
                    // Without a reported time there is no day to group by, so the header is
                    // hidden.
                    binding.rlDayDate.visibility = View.GONE
                }

            } else {
                Log.d("AllPresenter", "activeSurveys is empty")
            }
        }
    }

    /**
     * Shows a fixed "Load More" label. A tap reruns onResume, which sends a request only while
     * trips is empty.
     */
    private inner class LoadMoreHolder(root: ViewGroup) : RFRecyclerHolder(root, R.layout.cell_central_string) {

        override fun onBind(position: Int, inDayTheme: Boolean) {
            val binding: CellCentralStringBinding = CellCentralStringBinding.bind(itemView)
            binding.cellCenterStringText.text = "Load More"
            binding.root.setOnClickListener {
                this@AllPresenter.onResume()

            }
        }
    }

    /**
     * Looks up both text views once, when the holder is created, and reuses them for every bind.
     */
    class RewardsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvRewardName: TextView = itemView.findViewById(R.id.tvRewardName)
        private val tvRewardClaimTime: TextView = itemView.findViewById(R.id.tvRewardClaimTime)

        /**
         * The reward name colour depends on the trip's validity and the theme, with an error
         * colour for invalid trips. The claim-time colour depends only on the theme.
         */
        fun bind(rewardName: String, claimTime: String, isValid: Boolean, isLightMode: Boolean) {
            if (isValid) {
                tvRewardName.text = rewardName
                // Set text color based on isLightMode
                if (isLightMode) {
                    tvRewardName.setTextColor(
                        ContextCompat.getColor(itemView.context, R.color.black)
                    )
                    tvRewardClaimTime.setTextColor(
                        ContextCompat.getColor(itemView.context, R.color.color_menu_secondary_title_text_primary)
                    )
                } else {
                    tvRewardName.setTextColor(
                        ContextCompat.getColor(itemView.context, R.color.color_menu_secondary_title_text_secondary)
                    )
                    tvRewardClaimTime.setTextColor(
                        ContextCompat.getColor(itemView.context, R.color.color_menu_secondary_title_text_secondary)
                    )
                }
            } else {
                tvRewardName.text = rewardName
                // Set the reward name in error colors
                if (isLightMode) {
                    tvRewardName.setTextColor(
                        ContextCompat.getColor(itemView.context, R.color.red)
                    )
                    tvRewardClaimTime.setTextColor(
                        ContextCompat.getColor(itemView.context, R.color.color_menu_secondary_title_text_primary)
                    )
                } else {
                    tvRewardName.setTextColor(
                        ContextCompat.getColor(itemView.context, R.color.colorButtonOutlineErrorSecondary)
                    )
                    tvRewardClaimTime.setTextColor(
                        ContextCompat.getColor(itemView.context, R.color.color_menu_secondary_title_text_secondary)
                    )
                }
            }

            // Any text other than "none" must be an ISO instant, or Instant.parse throws. For
            // example, an instant whose local time is 14:05 is shown as "2:05 PM".
            if (claimTime != "none") {
                val dateFormatter = DateTimeFormatter.ofPattern("h:mm a")

                // Convert to local time
                val convertedTime = Instant.parse(claimTime)
                    .atZone(ZoneId.systemDefault())
                    .toLocalDateTime()
                    .format(dateFormatter)

                tvRewardClaimTime.text = convertedTime
            } else {
                tvRewardClaimTime.text = "-"
            }
        }
    }

    /**
     * Receives the whole trip list and a position only to read that trip's isValid at bind time.
     * items holds the rewards shown as rows.
     */
    class RewardsAdapter(private val trips: ArrayList<ProfileHttp.Response.TripArray>, private val tripPosition: Int,private val items: ArrayList<ProfileHttp.Response.Rewards>?, private val isLightMode: Boolean) :
        RecyclerView.Adapter<RewardsViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RewardsViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.cell_label_reward_info, parent, false)
            return RewardsViewHolder(view)
        }

        override fun onBindViewHolder(holder: RewardsViewHolder, position: Int) {
            // bind runs only when the reward's name and claimTime and the trip's isValid are all
            // non-null. Otherwise the row's views are left as they were. items!! cannot fail here,
            // because getItemCount reports no rows when items is null.
            items!![position].name?.let { items[position].claimTime?.let { it1 ->
                trips[tripPosition].isValid?.let { it2 -> holder.bind(it, it1,
                    it2, isLightMode)
                } } }
        }

        /**
         * A null rewards list counts as no rows.
         */
        override fun getItemCount(): Int = items?.size ?: 0
    }
}
