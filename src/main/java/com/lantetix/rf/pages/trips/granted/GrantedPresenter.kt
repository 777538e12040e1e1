/*
 * Loads a user's trip history in successive time windows and shows each valid trip as a row in a
 * RecyclerView that the presenter itself serves as adapter. onResume fetches the newest window
 * only while the list is empty, and retrieveMoreTrips keeps walking back one window at a time
 * while fewer than two trips are held, up to a fixed number of extra fetches. Both success paths
 * move the shared startDateEpoch/endDateEpoch pair back by timeGap, so the next request continues
 * where the last one stopped. Each trip row nests a RewardsAdapter for its rewards and adds a day
 * header when its reported day differs from the row above. All requests run on the IO scheduler,
 * deliver on the main thread, and are cancelled together in onDestroy.
 */
package com.lantetix.rf.pages.trips.granted

import android.content.Context
import android.content.DialogInterface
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
import com.lantetix.core.entities.user.ProfileHttp.Response.Rewards
import com.lantetix.core.entities.user.ProfileHttp.Response.TripArray
import com.lantetix.core.services.providers.RFLog
import com.lantetix.rf.R
import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.apis.abstracts.RFRecyclerAdapter
import com.lantetix.rf.apis.abstracts.RFRecyclerHolder
import com.lantetix.rf.databinding.CellCentralStringBinding
import com.lantetix.rf.databinding.CellLabelTripInfoBinding
import com.lantetix.rf.entities.internal.ResPackage
import com.lantetix.rf.utils.isDayTime
import com.lantetix.rf.utils.RFConstant.LANG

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

class GrantedPresenter(viewCtrl: GrantedContract.ViewCtrl, context: Context) : RFRecyclerAdapter(), GrantedContract.Presenter {

    /**
     * Receives progress-dialog calls; it is held strongly, unlike the activity.
     */
    private val viewCtrl: GrantedContract.ViewCtrl
    /**
     * Created on first use, so onDestroy forwards to it even if no fetch ever ran.
     */
    private val interactor: GrantedContract.Interactor by lazy { GrantedInteractor() }
    /**
     * Weak so the presenter does not keep the activity alive; it holds null when the context
     * passed in is not an RFActivity.
     */
    private val _activity: WeakReference<RFActivity?>
    private val gcDisposable = CompositeDisposable()
    /**
     * Replaced by a new list on each first load and re-sorted after each merge, so the adapter
     * always reads it through getItemCount and bind.
     */
    var trips = ArrayList<TripArray>()
    /**
     * Server total of rewarded trips, defaulting to 1 until a response arrives and when the
     * response omits it.
     */
    private var totalTrips: Int = 1
    private var currentTrips: Int = 0

    var isDayTime = false

    /**
     * Counts only retrieveMoreTrips calls and is never reset here, so the limit applies across the
     * presenter's whole life.
     */
    private var tripFetchCount: Int = 0
    private var tripFetchLimit: Int = 3
    private fun getActivity() : RFActivity?{
        return _activity.get()
    }

    var TAG = "GrantedPresenter"

    /**
     * 1209600000 ms is 14 days, so one window spans 56 days (4,838,400,000 ms).
     */
    var timeGap: Long = 1209600000L * 4
    /**
     * startDateEpoch is the newer bound and endDateEpoch the older, so the first window covers the
     * 56 days up to creation time.
     */
    var startDateEpoch: Long = System.currentTimeMillis()
    var endDateEpoch: Long = startDateEpoch - 1209600000L * 4

    override fun onResume() {
        // The older epoch becomes the request's start date and the newer one its end date.
        val endDate = Date(startDateEpoch)
        val startDate = Date(endDateEpoch)
        Log.d(TAG, "onResume()")
        Log.d(TAG, "startDate: $endDate - startDateEpoch: $startDateEpoch")
        Log.d(TAG, "endDate: $startDate - endDateEpoch: $endDateEpoch")
        // A non-empty list makes onResume a no-op, so returning to the screen does not refetch or
        // reset paging.
        if (trips.isEmpty()) {
            // The request runs on the IO scheduler and both callbacks run on the main thread,
            // where the list and views can be touched.
            val disposable = interactor.retrieveTripHistory(startDate, endDate).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
                Log.d(TAG, "interactor::retrieveTripHistory: $it")
                notifyDataSetChanged()
                // Sorted newest first by the first reward's claim time, compared as strings; trips
                // with no reward or no claim time sort last. Invalid trips are dropped.
                trips = ArrayList(it.tripArray!!.sortedByDescending {it.rewards?.firstOrNull()?.claimTime }.filter {it.isValid == true})
                totalTrips = it.userTotalRewardedTrips ?: 1
                currentTrips = it.totalRewardedTrips ?: 0
                Log.d(TAG, "totalTrips: $totalTrips")
                // Moves the window back only on success. Example: the first window [now-56d, now]
                // becomes [now-112d, now-56d] for the next fetch.
                startDateEpoch = endDateEpoch
                endDateEpoch = startDateEpoch - timeGap
                viewCtrl.hideProgressDialog()
                // More is fetched only while all three hold: fewer than 2 trips, fewer than 3
                // extra fetches so far, and fewer trips than the server total. At most 4 windows
                // (224 days) are requested in one chain.
                if (trips.size < 2 && tripFetchCount < tripFetchLimit && trips.size < totalTrips!!) {
                    Log.d(TAG, "onResume trips.size<2 , retrieveMoreTrips()..")
                    retrieveMoreTrips()
                }

            }
            ) {

                // On failure the epochs stay unchanged, so a retry asks for the same window again.
                RFLog.e(TAG, "interactor::retrieveTripHistory", it)

                viewCtrl.hideProgressDialog()
                // Throws if the activity has been collected or was never an RFActivity. The night
                // dialog theme is used only when the activity reports it is not daytime.
                val builder = RxDialog.Builder(getActivity()!!, if (getActivity()?.isDayTime() == false) R.style.DialogNightTheme else R.style.DialogDayTheme)
                    .setTitle(LANG.getText("frag_main_list_err_network_title"))
                    .setMessage(LANG.getText("frag_main_list_err_network_desc"))
                    .setPositiveButton(LANG.getText("frag_main_list_err_network_retry")) { dialogInterface: DialogInterface, _: Int ->
                        dialogInterface.dismiss()

                        // Retry goes back through onResume, which fetches again only if the list
                        // is still empty.
                        onResume()
                    }.setNegativeButton(LANG.getText("frag_main_list_err_network_dismiss")) { dialogInterface: DialogInterface, _: Int ->
                        dialogInterface.dismiss()
                    }

                val dialog = builder.create()
                dialog.show()
            }
            // Tracked so that onDestroy can cancel it before its callbacks reach a destroyed
            // screen.
            gcDisposable.add(disposable)
        }
    }


    init {
        this.viewCtrl = viewCtrl
        // A safe cast, so a context of another type leaves the reference null instead of throwing
        // here.
        _activity = WeakReference(context as? RFActivity)
    }

    override fun onDestroy() {
        // clear cancels pending requests but keeps the container usable, so a later onResume can
        // still subscribe.
        gcDisposable.clear()
        interactor.onDestroy()
    }

    override fun getAdapter(): RecyclerView.Adapter<*> {
        // The presenter is its own RecyclerView adapter, so the view attaches this object
        // directly.
        return this
    }

    override fun pop() {
        // Does nothing once the activity is gone.
        getActivity()?.router?.pop()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RFRecyclerHolder {
        return if (viewType == 1) {
            TripViewHolder(parent)
        } else {
            LoadMoreHolder(parent)
        }
    }

    override fun onThemeChanged(resPack: ResPackage, inDayTime: Boolean) {
        Log.d(TAG, "onThemeChange - inDayTime: $inDayTime")
        // Only stored; rows already shown keep their colours until they are bound again.
        isDayTime = inDayTime
    }

    override fun getItemCount(): Int {
        return trips.size
    }

    /**
     * The user's total rewarded trips from the last response, unlike getTripSize, which counts the
     * rows held locally.
     */
    override fun getTotalTrips(): Int {
        return totalTrips
    }

    override fun getCurrentTrips(): Int {
        return currentTrips
    }

    override fun getTripSize(): Int {
        return trips.size
    }

    override fun getItemViewType(position: Int): Int {
        return 1
    }

    private inner class TripViewHolder(root: ViewGroup) : RFRecyclerHolder(root, R.layout.cell_label_trip_info) {
        override fun onBind(position: Int, inDayTheme: Boolean) {
            // Binds the recycled row's existing views on every call, so every branch below sets
            // each property it changes.
            val binding = CellLabelTripInfoBinding.bind(itemView)

            Log.d(TAG, "TripViewHolder() - activeSurveys size: ${trips.size}")
            if (trips.isNotEmpty()) {
                // isDayTime picks the primary set of theme colours, and night picks the secondary
                // set.
                if (isDayTime) {
                    binding.rlItem.setBackgroundColor(resHolder.colorMenuBackground.primary)
                    binding.rlTrips.background = resHolder.drawableRoundedCornersBackground.primary
                    // Plate text goes through transformString before display.
                    binding.tvNumberPlate.text = transformString(trips[position].licensePlate.toString())
                    binding.tvNumberPlate.setTextColor(ContextCompat.getColor(getActivity()!!.applicationContext, R.color.color_menu_secondary_title_text_primary))
                    binding.tvTransponder.text = "·  ${trips[position].transponderId}"
                    binding.tvTransponder.setTextColor(ContextCompat.getColor(getActivity()!!.applicationContext, R.color.color_menu_secondary_title_text_primary))
                    binding.ivCarIcon.drawable.setTint(resHolder.colorRegularText.primary)
                } else {
                    binding.rlItem.setBackgroundColor(resHolder.colorMenuBackground.secondary)
                    binding.rlTrips.background = resHolder.drawableRoundedCornersBackground.secondary
                    binding.tvNumberPlate.text = transformString(trips[position].licensePlate.toString())
                    binding.tvNumberPlate.setTextColor(ContextCompat.getColor(getActivity()!!.applicationContext, R.color.color_menu_secondary_title_text_secondary))
                    binding.tvTransponder.text = "·  ${trips[position].transponderId}"
                    binding.tvTransponder.setTextColor(ContextCompat.getColor(getActivity()!!.applicationContext, R.color.color_menu_secondary_title_text_secondary))
                    binding.ivCarIcon.drawable.setTint(resHolder.colorTextSecondary.secondary)
                }

                // Valid trips show occupancy, with "-" when it is null, and a nested list of their
                // rewards.
                if (trips[position].isValid == true) {
                    binding.tvInfoNotGranted.visibility = View.GONE
                    binding.tvOccupancy.text = (trips[position].occupancy ?: "-").toString()
                    binding.tvOccupancy.visibility = View.VISIBLE
                    binding.ivOccupancyIcon.visibility = View.VISIBLE

                    binding.tvOccupancy.setTextColor(ContextCompat.getColor(getActivity()!!.applicationContext, R.color.black))
                    binding.ivOccupancyIcon.backgroundTintList = ColorStateList.valueOf(resHolder.colorIcon.primary)
                    binding.rlBackground.backgroundTintList = ColorStateList.valueOf(resHolder.colorTripStatusOutline.primary)


                    // Each bind builds a fresh rewards adapter with the current theme flag, so a
                    // theme change reaches the reward rows on the next bind.
                    val rewardsAdapter = RewardsAdapter(trips[position].rewards, isDayTime)
                    binding.rvRewards.adapter = rewardsAdapter
                    binding.rvRewards.layoutManager = LinearLayoutManager(itemView.context, RecyclerView.VERTICAL, false)

                    if (isDayTime) {
                        binding.tvGranted.setTextColor(ContextCompat.getColor(getActivity()!!.applicationContext, R.color.black))
                        binding.tvGranted.text = LANG.getText("granted") + " · "
                        binding.tvOccupancy.setTextColor(ContextCompat.getColor(getActivity()!!.applicationContext, R.color.black))
                        binding.ivOccupancyIcon.drawable.setTint(resHolder.colorRegularText.primary)
                    } else {
                        binding.tvGranted.setTextColor(ContextCompat.getColor(getActivity()!!.applicationContext, R.color.color_menu_secondary_title_text_secondary))
                        binding.tvGranted.text = LANG.getText("granted") + " · "
                        binding.tvOccupancy.setTextColor(ContextCompat.getColor(getActivity()!!.applicationContext, R.color.color_menu_secondary_title_text_secondary))
                        binding.ivOccupancyIcon.drawable.setTint(resHolder.colorTextSecondary.secondary)
                    }
                } else {
                    binding.tvInfoNotGranted.text = LANG.getText("trip-autoclosed-rationale")
                    binding.tvOccupancy.visibility = View.GONE
                    binding.ivOccupancyIcon.visibility = View.GONE
                    binding.tvGranted.setTextColor(ContextCompat.getColor(getActivity()!!.applicationContext, R.color.red))
                    binding.tvGranted.text = LANG.getText("not-granted")
                    binding.rlBackground.backgroundTintList = ColorStateList.valueOf(resHolder.colorTripStatusOutline.secondary)
                    binding.rlTrips.backgroundTintList = ColorStateList.valueOf(resHolder.colorTripBackground.secondary)
                }

                binding.tvNumberPlate.text = transformString(trips[position].licensePlate.toString())
                binding.tvTransponder.text = "·  ${trips[position].transponderId}"

                // "none" marks a trip with no reported time, and such rows show "-" for the date.
                if (trips[position].reportedTime != "none") {
                    val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSX")
                    val formatter1 = DateTimeFormatter.ofPattern("MM-dd-yyyy")

                    LocalDateTime.parse(trips[position].reportedTime, formatter).format(formatter1)

                    // The date shown is the first reward's claim time in local MM-dd-yyyy, not the
                    // reported time; a missing claim time becomes "null", which maps to "-".
                    binding.tvReportedTime.text = convertUtcToLocalDate(trips[position].rewards?.firstOrNull()?.claimTime.toString())
                    binding.tvReportedTime.setTextColor(ContextCompat.getColor(getActivity()!!.applicationContext, R.color.color_menu_secondary_title_text_secondary))
                } else {
                    binding.tvReportedTime.text = "-"
                    binding.tvReportedTime.setTextColor(ContextCompat.getColor(getActivity()!!.applicationContext, R.color.color_menu_secondary_title_text_secondary))
                }

                if (trips[position].reportedTime != "none") {
                    val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSX")
                    val formatter1 = DateTimeFormatter.ofPattern("EEEE, MMMM d", Locale.getDefault())

                    // The reported time must be an ISO instant, or parse throws while binding. The
                    // label is the local weekday, month and day in the default locale,
                    // upper-cased.
                    val sDate = Instant.parse(trips[position].reportedTime).atZone(ZoneId.systemDefault()).toLocalDateTime().format(formatter1).uppercase(Locale.ROOT)

                    // The header is shown by default and hidden below only when the previous row
                    // falls on the same day.
                    binding.rlDayDate.visibility = View.VISIBLE
                    binding.tvDayDate.text = sDate
                    if (isDayTime) {
                        binding.tvDayDate.setTextColor(ContextCompat.getColor(getActivity()!!.applicationContext, R.color.black))
                    } else {
                        binding.tvDayDate.setTextColor(ContextCompat.getColor(getActivity()!!.applicationContext, R.color.grey_9))
                    }

                    // Row 0, or a row whose predecessor has no reported time, always keeps its
                    // header. Rows are ordered by claim time, so this compares neighbours in that
                    // order.
                    if (position > 0 && trips[position - 1].reportedTime != "none") {
                        val pDate = Instant.parse(trips[position - 1].reportedTime).atZone(ZoneId.systemDefault()).toLocalDateTime().format(formatter1).uppercase(Locale.ROOT)
                        // The labels leave out the year, so two trips on the same weekday, month
                        // and day in different years also share a header.
                        if (sDate != pDate) {

                            binding.rlDayDate.visibility = View.VISIBLE
                            binding.tvDayDate.text = sDate
                            if (isDayTime) {
                                binding.tvDayDate.setTextColor(ContextCompat.getColor(getActivity()!!.applicationContext, R.color.black))
                            } else {
                                binding.tvDayDate.setTextColor(ContextCompat.getColor(getActivity()!!.applicationContext, R.color.grey_9))
                            }

                        } else {
                            binding.rlDayDate.visibility = View.GONE
                            binding.tvDayDate.text = sDate
                        }
                    }
                } else {
                    binding.rlDayDate.visibility = View.GONE
                }

            } else {
                Log.d("AllPresenter", "activeSurveys is empty")
            }
        }
    }

    private inner class LoadMoreHolder(root: ViewGroup) : RFRecyclerHolder(root, R.layout.cell_central_string) {
        override fun onBind(position: Int, inDayTheme: Boolean) {
            val cell = CellCentralStringBinding.bind(itemView)
            cell.cellCenterStringText.text = "Load More"
            cell.root.setOnClickListener {
                onResume()
            }
        }
    }

    override fun retrieveMoreTrips() {
        Log.d(TAG, "retrieveMoreTrips...")
        val endDate = Date(startDateEpoch)
        val startDate = Date(endDateEpoch)
        // Counted before the request, so a failed fetch still uses up one of the allowed extra
        // fetches.
        tripFetchCount++
        Log.d(TAG, "startDate: $endDate")
        Log.d(TAG, "endDate: $startDate")
        val disposable = interactor.retrieveTripHistory(startDate, endDate).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
            Log.d(TAG, "interactor::retrieveTripHistory: $it")
            // Captured before the merge: the old size and the count of valid new trips.
            val index = trips.size
            val newItems = it.tripArray?.count {it.isValid == true } ?: 0
            // New valid trips are appended, then the whole list is re-sorted by claim time, so
            // older windows can interleave with rows already shown.
            trips.addAll(it.tripArray!!.filter {it.isValid == true })
            trips = ArrayList(trips.sortedByDescending { it.rewards?.firstOrNull()?.claimTime })
            // Counters are overwritten by each response rather than added up.
            totalTrips = it.userTotalRewardedTrips ?: 1
            currentTrips = it.totalRewardedTrips ?: 0

            notifyDataSetChanged()
            Log.d(TAG, "totalTrips: $totalTrips")
            startDateEpoch = endDateEpoch
            endDateEpoch = startDateEpoch - timeGap

            Log.d(TAG, "- trips.size: ${trips.size} , tripFetchCount: $tripFetchCount")
            // Same stop rule as onResume; each recursive call raises tripFetchCount, so the chain
            // ends after the third extra fetch.
            if (trips.size < 2 && tripFetchCount < tripFetchLimit && trips.size < totalTrips!!) {
                Log.d(TAG, "trips.size<2 , retrieveMoreTrips()..")
                Log.d(TAG, "trips.size: ${trips.size} , tripFetchCount: $tripFetchCount")
                retrieveMoreTrips()
            }

        }
        ) {
            RFLog.e(TAG, "interactor::retrieveTripHistory", it)

            // No retry dialog here; paging stops until something calls retrieveMoreTrips or
            // onResume again.
            viewCtrl.hideProgressDialog()
        }
        gcDisposable.add(disposable)
    }

    /**
     * Example "ab_12": capitalised to "Ab_12", underscores become "Ab-12", and the first two
     * characters are replaced by "AB", giving "AB-12". The prefix is taken from the raw input, so
     * "a_b" ends as "A_b". An empty string stays empty, and a null plate, passed in as "null",
     * becomes "NUll".
     */
    fun transformString(input: String): String {
        val capitalizedInput = input.replaceFirstChar { it.uppercase() }
        val replacedInput = capitalizedInput.replace("_", "-")
        val uppercasedBeginning = input.take(2).uppercase()
        return replacedInput.replaceRange(0, minOf(2, replacedInput.length), uppercasedBeginning)
    }

    /**
     * "null" is what toString() gives for a missing claim time and, like the "none" marker, maps
     * to "-". Any other value must be an ISO date-time with offset, or parse throws. The result is
     * the device-local date as MM-dd-yyyy.
     */
    fun convertUtcToLocalDate(utcDate: String): String {
        if(utcDate != "null" && utcDate != "none") {
            val zonedDateTime = ZonedDateTime.parse(utcDate)
            // Converts the instant to the device zone before formatting, so the date can shift.
            // For example, 23:30 at UTC shows the next day on a device at UTC+2.
            val localDate = zonedDateTime.withZoneSameInstant(ZoneId.systemDefault()).format(
                DateTimeFormatter.ofPattern("MM-dd-yyyy"))
            return localDate
        }else{
            return "-"
        }

    }

    /**
     * Holds the two text views of one reward row and sets their text and colour for the theme
     * flag.
     */
    class RewardsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvRewardName: TextView = itemView.findViewById(R.id.tvRewardName)
        private val tvRewardClaimTime: TextView = itemView.findViewById(R.id.tvRewardClaimTime)
        fun bind(rewardName: String, claimTime: String, isLightMode: Boolean) {
            tvRewardName.text = rewardName
            if (isLightMode) {
                tvRewardName.setTextColor(ContextCompat.getColor(itemView.context, R.color.black))
                tvRewardClaimTime.setTextColor(ContextCompat.getColor(itemView.context, R.color.color_menu_secondary_title_text_primary))
            } else {
                tvRewardName.setTextColor(ContextCompat.getColor(itemView.context, R.color.color_menu_secondary_title_text_secondary))
                tvRewardClaimTime.setTextColor(ContextCompat.getColor(itemView.context, R.color.color_menu_secondary_title_text_secondary))
            }
            // Any value other than "none" must be an ISO instant. It is shown as local clock time,
            // for example 13:05 as "1:05 PM" in an English locale.
            if(claimTime != "none") {
                val formatter = DateTimeFormatter.ofPattern("h:mm a")
                val sDate = Instant.parse(claimTime).atZone(ZoneId.systemDefault())
                    .toLocalDateTime().format(formatter)
                tvRewardClaimTime.text = sDate
            }else{
                tvRewardClaimTime.text = "-"
            }
        }
    }

    /**
     * Serves one trip's rewards. The theme flag is fixed when the adapter is built and does not
     * follow later theme changes.
     */
    class RewardsAdapter(private val items: ArrayList<Rewards>?, private val isLightMode: Boolean) : RecyclerView.Adapter<RewardsViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RewardsViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.cell_label_reward_info, parent, false)
            return RewardsViewHolder(view)
        }

        override fun onBindViewHolder(holder: RewardsViewHolder, position: Int) {
            // The non-null assertion cannot fail because a null list reports zero rows. A reward
            // missing its name or claim time is not bound, so its row keeps whatever text the
            // layout or an earlier bind left.
            items!![position].name?.let {
                items[position].claimTime?.let { it1 ->
                    holder.bind(it, it1, isLightMode)
                }
            }
        }

        override fun getItemCount(): Int {
            // A null reward list counts as no rows.
            return items?.size ?: 0
        }


    }
}
