/*
 * Lists a user's not-granted trips in a RecyclerView, acting both as the screen's presenter and as
 * the list's adapter. onResume fetches one window of trip history through the interactor on an IO
 * thread. It keeps only entries whose isValid is false and sorts them newest first by the first
 * reward's claim time. While fewer than two trips are shown, it chains retrieveMoreTrips to walk
 * further back in time as long as tripFetchCount stays under tripFetchLimit. startDateEpoch and
 * endDateEpoch move only when a response arrives, so two requests started before either returns
 * ask for the same window. TripViewHolder binds each trip with a day header and a nested
 * RewardsAdapter, and onDestroy cancels pending requests.
 */
package com.lantetix.rf.pages.trips.notgranted

import android.content.Context
import android.content.DialogInterface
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
 * getAdapter returns this, so trips is both the presenter's data and the list's backing store. The
 * context is kept only if it is an RFActivity; otherwise activity is null and every call that
 * forces it with !! (the error dialog, the colour lookups in TripViewHolder) throws.
 */
class NotGrantedPresenter( private val viewCtrl: NotGrantedContract.ViewCtrl, context: Context) : RFRecyclerAdapter(), NotGrantedContract.Presenter {

    /**
     * Created on first use; onDestroy also touches it, so it is created there if no fetch ever
     * ran.
     */
    private val interactor: NotGrantedContract.Interactor by lazy { NotGrantedInteractor() }

    /**
     * Holds every fetch subscription so onDestroy can cancel them all in one call.
     */
    private val gcDisposable = CompositeDisposable()

    private val activity: RFActivity? get() = _activity.get()
    /**
     * The weak reference keeps the presenter from holding the activity alive. activity reads null
     * once the activity is collected, or when the context was not an RFActivity, and pop then does
     * nothing.
     */
    private val _activity: WeakReference<RFActivity> = if (context is RFActivity) WeakReference(context) else WeakReference(null)

    var trips: ArrayList<ProfileHttp.Response.TripArray> = arrayListOf()
    /**
     * Starts at 1 and falls back to 1 when the response omits userTotalRewardedTrips. With an
     * empty list the test trips.size < totalTrips is therefore 0 < 1, which does not block the
     * first extra fetch.
     */
    private var totalTrips: Int = 1
    private var currentTrips: Int = 0
    /**
     * Counts retrieveMoreTrips calls; it is only ever incremented, so the limit applies for the
     * presenter's whole life.
     */
    private var tripFetchCount: Int = 0
    private var tripFetchLimit = 3
    var TAG = "NotGrantedPresenter"
    /**
     * Width of one fetch window in milliseconds: 2419200000 ms is 28 days, so the product is
     * 4838400000 ms, which is 56 days. The first literal is already above Int.MAX_VALUE, so Kotlin
     * types it as Long and the multiplication cannot overflow.
     */
    var timeGap : Long = 2419200000*2

    // Calculate the epoch time for the start and end dates
    var startDateEpoch = System.currentTimeMillis()
    /**
     * The first window runs from now back 56 days. startDateEpoch is the newer bound and
     * endDateEpoch the older one, and retrieveTripHistory receives them older-first.
     */
    var endDateEpoch = startDateEpoch - timeGap

    /**
     * Set only by onThemeChanged; until that call arrives it is false, so rows bind with night
     * colours.
     */
    var isDayTime = false

    /**
     * Does nothing when trips already holds data, so returning to the screen keeps the loaded
     * list; the retry button and the Load More row rely on this same guard.
     */
    override fun onResume() {
        val startDate = Date(startDateEpoch)
        val endDate = Date(endDateEpoch)


        Log.d(TAG,"startDate: $startDate" + " - " + "startDateEpoch: $startDateEpoch")
        Log.d(TAG,"endDate: $endDate" + " - " + "endDateEpoch: $endDateEpoch")

        if (trips.isEmpty()) {
            val disposable = interactor
                .retrieveTripHistory(endDate,startDate)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        Log.d(TAG,"interactor::retrieveTripHistory: $it")
                        notifyDataSetChanged()
                        // Replaces the list with a filtered and sorted copy. claimTime is compared
                        // as a string, so newest-first order holds while every value uses the same
                        // ISO layout. Trips with no rewards have a null key, which sorts below any
                        // string and so ends up last.
                        trips = ArrayList(it.tripArray!!.sortedByDescending { it.rewards?.firstOrNull()?.claimTime }.filter { it.isValid == false })
                        // Both counters come from the latest response, not from the list; nulls
                        // become 1 and 0.
                        totalTrips = it.userTotalRewardedTrips ?: 1
                        currentTrips = it.totalRewardedTrips ?: 0
                        Log.d(TAG,"totalTrips: $totalTrips")

                        // Move the start and end dates back by the time gap for the next fetch
                        startDateEpoch = endDateEpoch
                        endDateEpoch = startDateEpoch - timeGap

                        viewCtrl.hideProgressDialog()

                        // Check if you need to retrieve more data
                        if (trips.size < 2 && tripFetchCount < tripFetchLimit && trips.size < totalTrips) {
                            // Example: an empty first window with totalTrips 5 gives 0 < 2, 0 < 3
                            // and 0 < 5, so a second window is requested.
                            Log.d(TAG, "onResume trips.size<2 , retrieveMoreTrips()..")
                            retrieveMoreTrips()
                        }
                    },
                    {
                        RFLog.e(TAG,"interactor::retrieveTripHistory",it)
                        viewCtrl.hideProgressDialog()

                        // Needs a live activity, because activity!! throws once it is collected.
                        // The theme test uses the activity's isDayTime extension, not this class's
                        // isDayTime field, and picks the night style only when that returns false.
                        RxDialog.Builder(activity!!, if (activity?.isDayTime == false) R.style.DialogNightTheme else R.style.DialogDayTheme)
                            .setTitle(RFConstant.LANG.getText("frag_main_list_err_network_title"))
                            .setMessage(RFConstant.LANG.getText("frag_main_list_err_network_desc"))
                            .setPositiveButton(RFConstant.LANG.getText("frag_main_list_err_network_retry")) { di: DialogInterface, _: Int ->
                                di.dismiss()
                                // Repeats the request for the same window, since the bounds move
                                // only on success and a failed request leaves trips as it was.
                                onResume()
                            }
                            .setNegativeButton(RFConstant.LANG.getText("frag_main_list_err_network_dismiss")) { di: DialogInterface, _: Int ->
                                di.dismiss()
                            }
                            .create()
                            .show()
                    }
                )
            // Registered so that onDestroy can cancel a response still in flight before its
            // callbacks reach viewCtrl.
            gcDisposable.add(disposable)
        }
    }

    override fun onDestroy() {
        // clear disposes the pending subscriptions but leaves the container usable, unlike
        // dispose.
        gcDisposable.clear()
        interactor.onDestroy()
    }

    override fun getAdapter(): RecyclerView.Adapter<out RecyclerView.ViewHolder> = this

    /**
     * getItemViewType returns 1 for every position, so each row built here is a TripViewHolder;
     * any other type would get a LoadMoreHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RFRecyclerHolder = when (viewType) {
        1 -> TripViewHolder(parent)
        else -> LoadMoreHolder (parent)
    }

    override fun pop() { activity?.router?.pop() }

    override fun onThemeChanged(resPack: ResPackage, inDayTime: Boolean) {
        Log.d(TAG,"onThemeChange - inDayTime: $inDayTime")
        isDayTime = inDayTime
    }

    override fun getItemViewType(position: Int): Int = 1

    /**
     * Counts only trips; no extra row is added for a LoadMoreHolder.
     */
    override fun getItemCount() = trips.size

    override fun getTotalTrips(): Int { return totalTrips }

    override fun getCurrentTrips(): Int { return currentTrips }

    override fun getTripSize(): Int { return trips.size }

    /**
     * Fetches the next older window and merges it into trips. tripFetchCount is raised before the
     * request, so a failed request still uses up one of the tripFetchLimit attempts.
     */
    override fun retrieveMoreTrips() {
        Log.d(TAG, "retrieveMoreTrips...")
        val startDate = Date(startDateEpoch)
        val endDate = Date(endDateEpoch)

        // Increment the trip fetch count
        tripFetchCount++

        Log.d(TAG,"startDate: $startDate")
        Log.d(TAG,"endDate: $endDate")

        val disposable = interactor
            .retrieveTripHistory(endDate,startDate)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    Log.d(TAG,"interactor::retrieveTripHistory: $it")
                    val offset = trips.size
                    val count = it.tripArray?.filter { it.isValid == false }?.size ?: 0
                    // Appends only entries whose isValid is false; tripArray!! assumes the
                    // response carries an array.
                    trips.addAll(it.tripArray!!.filter { it.isValid == false })
                    // The merged list is re-sorted as a whole, so new older trips and existing
                    // ones share one newest-first order by first reward claim time.
                    trips = ArrayList(trips.sortedByDescending { it.rewards?.firstOrNull()?.claimTime }.filter { it.isValid == false })
                    totalTrips = it.userTotalRewardedTrips ?: 1
                    currentTrips = it.totalRewardedTrips ?: 0
                    // Runs after trips is replaced, so the adapter redraws from the merged list.
                    notifyDataSetChanged()
                    Log.d(TAG,"totalTrips: $totalTrips")

                    // Move the start and end dates back by the time gap for the next fetch
                    startDateEpoch = endDateEpoch
                    endDateEpoch = startDateEpoch - timeGap

                    // Trace with empty windows: onResume passes the test with tripFetchCount 0,
                    // and retrieveMoreTrips then raises it to 1, 2 and 3. After the third response
                    // 3 < 3 fails, so at most three extra windows are fetched automatically: 168
                    // days beyond the first 56, 224 in all.
                    if (trips.size < 2 && tripFetchCount < tripFetchLimit && trips.size < totalTrips ) {
                        Log.d(TAG,"trips.size<2 , retrieveMoreTrips()..")
                        Log.d(TAG,"trips.size: "+trips.size+" , tripFetchCount: "+tripFetchCount)
                        retrieveMoreTrips()
                    }

                },
                {
                    // A failure only writes a log entry. No dialog is shown, the window does not
                    // move and the chain of automatic fetches stops.
                    RFLog.e(TAG,"interactor::retrieveTripHistory", it)
                }
            )
        gcDisposable.add(disposable)
    }

    /**
     * A one-line row whose click calls onResume, which reloads only when trips is empty.
     */
    private inner class LoadMoreHolder (root: ViewGroup) : RFRecyclerHolder(root, R.layout.cell_central_string) {
        override fun onBind(position: Int, inDayTheme: Boolean) {
            CellCentralStringBinding.bind(itemView).apply {

                cellCenterStringText.text = "Load More"
                root.setOnClickListener () { onResume () }


            }

        }
    }

    /**
     * Lists one trip's rewards inside a trip row. items may be null; getItemCount then reports 0
     * and no row is bound, so the items!! in onBindViewHolder holds.
     */
    class RewardsAdapter(private val items: ArrayList<ProfileHttp.Response.Rewards>?, private val isLightMode: Boolean) : RecyclerView.Adapter<RewardsViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RewardsViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.cell_label_reward_info, parent, false)
            return RewardsViewHolder(view)
        }

        override fun onBindViewHolder(holder: RewardsViewHolder, position: Int) {
            val rewardName = items!![position].name
            val rewardClaimTime = items[position].claimTime

            // Rewards missing a name or a claim time are skipped, leaving whatever text and
            // colours the reused holder already had.
            if (rewardName != null && rewardClaimTime != null) {
                holder.bind(rewardName, rewardClaimTime, isLightMode)
            }
        }

        override fun getItemCount(): Int {
            return items?.size ?: 0
        }
    }

    /**
     * Shows a reward's name and its claim time as a local clock time, coloured for light or dark
     * mode.
     */
    class RewardsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvRewardName: TextView = itemView.findViewById(R.id.tvRewardName)
        private val tvRewardClaimTime: TextView = itemView.findViewById(R.id.tvRewardClaimTime)
        val context = itemView.context as? RFActivity // Safe cast to avoid ClassCastException

        fun bind(rewardName: String, claimTime: String, isLightMode: Boolean) {
            tvRewardName.text = rewardName

            // context!! throws when the item view's context is not an RFActivity; the mode branch
            // below replaces the colour set here.
            tvRewardName.setTextColor(ContextCompat.getColor(context!!.applicationContext, R.color.red))



            if (isLightMode){
                tvRewardName.setTextColor(ContextCompat.getColor(itemView.context, R.color.red))
                tvRewardClaimTime.setTextColor(ContextCompat.getColor(itemView.context, R.color.color_menu_secondary_title_text_primary))
            }else{
                tvRewardName.setTextColor(ContextCompat.getColor(itemView.context, R.color.colorButtonOutlineErrorSecondary))
                tvRewardClaimTime.setTextColor(ContextCompat.getColor(itemView.context, R.color.color_menu_secondary_title_text_secondary))
            }


            // The string "none" marks a reward with no claim time and shows as "-". Any other
            // value must parse as an ISO-8601 instant, or Instant.parse throws.
            if (claimTime != "none") {

                // Example: a claim at 13:05 in the device zone is shown as "1:05 PM" in an English
                // locale, with no date part.
                val outputFormatter = DateTimeFormatter.ofPattern("h:mm a")

                val formattedDate = Instant.parse(claimTime) // Parse the ISO string
                    .atZone(ZoneId.systemDefault())     // Convert to the system default zone
                    .toLocalDateTime()                  // Convert to LocalDateTime
                    .format(outputFormatter)

               tvRewardClaimTime.text = formattedDate
            } else {
                tvRewardClaimTime.text = "-"
            }


        }
    }

    /**
     * Formats the plate text. The first character is upper-cased and underscores become hyphens.
     * The first two characters are then overwritten by the upper-cased first two characters of the
     * untouched input. Example: "ab_cd" becomes "Ab_cd", then "Ab-cd", then "AB-cd". For "a_b" the
     * overwrite brings the underscore back, giving "A_b". An empty string comes back empty.
     */
    fun transformString(input: String): String {

        val capitalized = if (input.isNotEmpty()) {
            input[0].toString().uppercase(Locale.ROOT) + input.substring(1)  // Convert the first character to uppercase
        } else {
            input  // Return the input if it's empty
        }
        // Replace "_" with "-"
        var output = capitalized.replace("_", "-")

        // Replace the first two characters with their uppercase versions
        output = output.replaceRange(0, minOf(2, output.length), input.take(2).uppercase(Locale.ROOT))

        return output
    }


    /**
     * Binds one trip row. Colours follow the class's isDayTime field rather than the inDayTheme
     * argument. Several views are set more than once, so the later blocks decide what is finally
     * shown.
     */
    private inner class TripViewHolder(root: ViewGroup) : RFRecyclerHolder(root, R.layout.cell_label_trip_info) {
        override fun onBind(position: Int, inDayTheme: Boolean) {
            CellLabelTripInfoBinding.bind(itemView).apply {
                if (trips.isNotEmpty()) {

                    // For day theme
                    if (isDayTime) {
                        // Day and night branches set the same texts and differ only in colours;
                        // each activity!! needs a live RFActivity on every bind.
                        this.rlItem.setBackgroundColor(resHolder.colorMenuBackground.primary)
                        this.rlTrips.background = resHolder.drawableRoundedCornersBackground.primary
                        this.tvNumberPlate.text = transformString("${trips[position].licensePlate}")
                        this.tvNumberPlate.setTextColor(ContextCompat.getColor(activity!!.applicationContext, R.color.color_menu_secondary_title_text_primary))
                        this.tvTransponder.text = "\u00B7  ${trips[position].transponderId}"
                        this.tvTransponder.setTextColor(ContextCompat.getColor(activity!!.applicationContext, R.color.color_menu_secondary_title_text_primary))
                        this.ivCarIcon.drawable.setTint(resHolder.colorRegularText.primary)
                    }
                    // For night theme
                    else {
                        this.rlItem.setBackgroundColor(resHolder.colorMenuBackground.secondary)
                        this.rlTrips.background = resHolder.drawableRoundedCornersBackground.secondary
                        this.tvNumberPlate.text = transformString("${trips[position].licensePlate}")
                        this.tvNumberPlate.setTextColor(ContextCompat.getColor(activity!!.applicationContext, R.color.color_menu_secondary_title_text_secondary))
                        this.tvTransponder.text = "\u00B7  ${trips[position].transponderId}"
                        this.tvTransponder.setTextColor(ContextCompat.getColor(activity!!.applicationContext, R.color.color_menu_secondary_title_text_secondary))
                        this.ivCarIcon.drawable.setTint(resHolder.colorTextSecondary.secondary)

                    }
                    // Trips loaded by this class are filtered to isValid == false, so rows from
                    // those fetches take the else branch with its rationale text and rewards list.
                    if (trips[position].isValid == true) {

                        this.tvInfoNotGranted.visibility = View.GONE
                        this.tvOccupancy.text = (trips[position].occupancy ?: "-").toString()
                        this.tvOccupancy.visibility = View.VISIBLE
                        this.ivOccupancyIcon.visibility = View.VISIBLE
                        this.tvGranted.setTextColor(ContextCompat.getColor(activity!!.applicationContext, R.color.black))
                        this.tvGranted.text = RFConstant.LANG.getText("granted")
                        this.rlBackground.backgroundTintList = android.content.res.ColorStateList.valueOf(resHolder.colorTripStatusOutline.primary)
                        this.rlTrips.backgroundTintList = android.content.res.ColorStateList.valueOf(resHolder.colorTripBackground.primary)

                    }else{

                        // autoClose true picks the auto-closed rationale; false or null picks the
                        // insufficient-riders one.
                        if (trips[position].autoClose == true) {
                            this.tvInfoNotGranted.visibility = View.VISIBLE
                            this.tvInfoNotGranted.text = RFConstant.LANG.getText("trip-autoclosed-rationale")
                        } else {
                            this.tvInfoNotGranted.visibility = View.VISIBLE
                            this.tvInfoNotGranted.text = RFConstant.LANG.getText("insufficient-riders-rationale")
                        }
                        this.tvOccupancy.visibility = View.GONE
                        this.ivOccupancyIcon.visibility = View.GONE
                        this.tvGranted.setTextColor(ContextCompat.getColor(activity!!.applicationContext, R.color.red))
                        this.tvGranted.text = RFConstant.LANG.getText("not-granted")
                        this.rlBackground.backgroundTintList = android.content.res.ColorStateList.valueOf(resHolder.colorTripStatusOutline.secondary)

                        val rewards = trips[position].rewards
                        this.viewDivider.backgroundTintList = android.content.res.ColorStateList.valueOf(resHolder.colorAccent.secondary)

                        // A new adapter and layout manager are attached on every bind, so the
                        // nested list always reflects this trip's rewards and the current
                        // isDayTime value.
                        this.rvRewards.adapter = RewardsAdapter(rewards, isDayTime)
                        this.rvRewards.layoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.VERTICAL, false)
                    }

                    this.tvNumberPlate.text = transformString("${trips[position].licensePlate}")
                    this.tvTransponder.text = "\u00B7  ${trips[position].transponderId}"

                    // The date shown is the first reward's claim time, not reportedTime;
                    // reportedTime only decides between that date and "-". reportedTime must still
                    // match the yyyy-MM-dd'T'HH:mm:ss.SSSX layout, because the parse below runs,
                    // and throws on any other form, even though its result is not displayed.
                    if (trips[position].reportedTime != "none") {
                        val inputFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSX")
                        val outputFormatter = DateTimeFormatter.ofPattern("MM-dd-yyyy")
                        val formattedDate = LocalDateTime.parse(trips[position].reportedTime, inputFormatter).format(outputFormatter)
                        // String interpolation turns a missing reward or claim time into "null",
                        // which convertUtcToLocalDate maps to "-".
                        this.tvReportedTime.text = convertUtcToLocalDate("${trips[position].rewards?.firstOrNull()?.claimTime}")
                        this.tvReportedTime.setTextColor(ContextCompat.getColor(activity!!.applicationContext, R.color.red))
                    } else {
                        this.tvReportedTime.text = "-"
                        this.tvReportedTime.setTextColor(ContextCompat.getColor(activity!!.applicationContext, R.color.red))
                    }

                    // Final theme pass. It overrides the outline tint set earlier. At night it
                    // also resets tvReportedTime and forces tvGranted to the not-granted text and
                    // colour, whatever the trip's isValid value.
                    if (isDayTime) {
                        this.rlBackground.backgroundTintList = android.content.res.ColorStateList.valueOf(resHolder.colorTripStatusOutline.secondary)
                        this.tvInfoNotGranted.setTextColor(ContextCompat.getColor(activity!!.applicationContext, R.color.color_menu_secondary_title_text_primary))
                    } else {

                        this.rlBackground.backgroundTintList = android.content.res.ColorStateList.valueOf(resHolder.colorTripStatusDarkOutline.secondary)

                        if (trips[position].reportedTime != "none") {
                            val inputFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSX")
                            val outputFormatter = DateTimeFormatter.ofPattern("MM-dd-yyyy")
                            val formattedDate = LocalDateTime.parse(trips[position].reportedTime, inputFormatter).format(outputFormatter)
                            this.tvReportedTime.text = convertUtcToLocalDate("${trips[position].rewards?.firstOrNull()?.claimTime}")
                            this.tvReportedTime.setTextColor(ContextCompat.getColor(activity!!.applicationContext, R.color.colorButtonOutlineErrorSecondary))
                        } else {
                            this.tvReportedTime.text = "-"
                            this.tvReportedTime.setTextColor(ContextCompat.getColor(activity!!.applicationContext, R.color.colorButtonOutlineErrorSecondary))
                        }
                        this.tvGranted.setTextColor(ContextCompat.getColor(activity!!.applicationContext, R.color.colorButtonOutlineErrorSecondary))
                        this.tvGranted.text = RFConstant.LANG.getText("not-granted")
                        this.tvInfoNotGranted.setTextColor(ContextCompat.getColor(activity!!.applicationContext, R.color.color_menu_secondary_title_text_secondary))
                    }

                    // Day header: shown for the first row and for any row whose day differs from
                    // the row above, and hidden when the row above falls on the same day. Holders
                    // are recycled, so both visibility outcomes are set here.
                    if (trips[position].reportedTime != "none") {

                        val inputFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSX")
                        // Full weekday, month name and day in the device locale, then upper-cased;
                        // the year is not part of the string.
                        val outputFormatter = DateTimeFormatter.ofPattern("EEEE, MMMM d", Locale.getDefault())

                        // Parsing the reported time into a local date-time
                        val localDateTime = Instant.parse(trips[position].reportedTime).atZone(ZoneId.systemDefault()).toLocalDateTime()

                        // Formatting the LocalDateTime into the desired string format
                        val formattedDate = localDateTime.format(outputFormatter).uppercase(Locale.ROOT)

                        this.rlDayDate.visibility = View.VISIBLE
                        this.tvDayDate.text = formattedDate

                        if (isDayTime){
                            this.tvDayDate.setTextColor(ContextCompat.getColor(activity!!.applicationContext, R.color.black))
                        }else{
                            this.tvDayDate.setTextColor(ContextCompat.getColor(activity!!.applicationContext, R.color.grey_9))
                        }

                        // Compares only when the row above has a reportedTime; if that is "none",
                        // the header stays visible. The list is ordered by reward claim time, so
                        // equal days sit together only where that order matches reportedTime.
                        if (position>0){
                            if (trips[position-1].reportedTime != "none"){

                                // Same conversion as for the current row, so the two strings
                                // compare like for like. The year is left out, so the same
                                // weekday, month and day in different years also count as the same
                                // day.
                                var previousDate = Instant.parse(trips[position-1].reportedTime).atZone(ZoneId.systemDefault()).toLocalDateTime().format(outputFormatter).uppercase(Locale.ROOT)

                                if (formattedDate != previousDate){
                                    this.rlDayDate.visibility = View.VISIBLE
                                    this.tvDayDate.text = formattedDate
                                    if (isDayTime){
                                        this.tvDayDate.setTextColor(ContextCompat.getColor(activity!!.applicationContext, R.color.black))
                                    }else{
                                        this.tvDayDate.setTextColor(ContextCompat.getColor(activity!!.applicationContext, R.color.grey_9))
                                    }
                                }else{
                                    this.rlDayDate.visibility = View.GONE
                                    this.tvDayDate.text = formattedDate
                                }
                            }
                        }

                    } else {
                        // A row without a reportedTime gets no header.
                        this.rlDayDate.visibility = View.GONE
                    }

                } else {
                    Log.d("AllPresenter", "activeSurveys is empty")
                }
            }
        }
    }

    /**
     * Turns an ISO-8601 date-time with an offset into a device-local "MM-dd-yyyy" date; the
     * strings "null" and "none" give "-". Converting the zone first can change the day: an instant
     * at 23:30Z falls on the next calendar day in a UTC+2 zone.
     */
    fun convertUtcToLocalDate(utcDate: String): String {
        return if (utcDate != "null" && utcDate != "none") {

            // Throws DateTimeParseException for any other string that is not a valid ISO zoned
            // date-time.
            val zonedDateTime = ZonedDateTime.parse(utcDate)
            val localZonedDateTime = zonedDateTime.withZoneSameInstant(ZoneId.systemDefault())
            val formatter = DateTimeFormatter.ofPattern("MM-dd-yyyy")
            localZonedDateTime.format(formatter)
        } else {
            "-"
        }
    }

}
