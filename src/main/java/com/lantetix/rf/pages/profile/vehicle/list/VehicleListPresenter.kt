/*
 * Shows the current user's vehicles in a list and opens a vehicle screen for adding or editing
 * one. onResume subscribes to the user's update stream, which runs on an io thread and delivers
 * each vehicle list to the adapter on the main thread. onPause disposes that subscription, so the
 * two calls must alternate. The adapter adds one gap row after the vehicles, and each vehicle row
 * marks the preferred vehicle and pushes a detail fragment when tapped. The activity is held
 * weakly, so navigation calls do nothing once it has been collected.
 */
package com.lantetix.rf.pages.profile.vehicle.list

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.Log
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.lantetix.core.entities.user.VehicleInfo
import com.lantetix.core.utils.RxOnClick
import com.lantetix.rf.R
import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.apis.abstracts.RFRecyclerAdapter
import com.lantetix.rf.apis.abstracts.RFRecyclerHolder
import com.lantetix.rf.databinding.CellVehicleListBinding
import com.lantetix.rf.pages.profile.vehicle.one.VehicleFragment
import com.lantetix.rf.services.holders.RFRouterHolder
import com.lantetix.rf.services.providers.RFRegionProvider
import com.lantetix.rf.services.providers.RFUserProvider

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.lang.ref.WeakReference

class VehicleListPresenter(rfActivity: RFActivity, private val viewCtrl: VehicleListContract.ViewCtrl) : VehicleListContract.Presenter {
    /**
     * The weak reference keeps the presenter from holding the activity alive; every router call
     * goes through the nullable activity getter and is skipped when it returns null.
     */
    private val activityWeak: WeakReference<RFActivity> = WeakReference(rfActivity)
    private var disposable: Disposable? = null
    val activity: RFActivity? get() = activityWeak.get()

    /**
     * Created on first use, whether that comes from getAdapter or from the first onResume.
     */
    private val vehicleAdapter: VehicleListAdapter by lazy { VehicleListAdapter() }
    private var preferredVehicle: VehicleInfo? = null
    val TAG = "VehicleListPresenter"

    override fun onResume() {
        // Each resume overwrites this field, so a resume without a pause in between would lose the
        // earlier subscription without disposing it.
        disposable = RFUserProvider.currentUser().getOnUpdate()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                vehicleAdapter.updateList(it.vehicles)
            }, {})
        // The preferred vehicle is read once per resume rather than from the stream. The following
        // notifyDataSetChanged rebinds every row so the marker matches it.
        preferredVehicle = RFUserProvider.currentUser().preferredVehicle
        vehicleAdapter.notifyDataSetChanged()
    }

    override fun onPause() {
        disposable?.dispose()
        disposable = null
    }

    override fun getAdapter(): RecyclerView.Adapter<out RecyclerView.ViewHolder> = vehicleAdapter
    override fun pop() {
        activity?.router?.pop()
    }
    override fun addNewVehicle() {
        activity?.router?.push(VehicleFragment(), RFRouterHolder.Animation.RIGHT_SLIDE)
    }

    inner class VehicleListAdapter : RFRecyclerAdapter() {
        private val vehicles = ArrayList<VehicleInfo>()
        /**
         * Replaces the whole list and redraws every row, with no per-item diffing.
         */
        fun updateList(newList: List<VehicleInfo>) {
            vehicles.clear()
            vehicles.addAll(newList)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RFRecyclerHolder = when (viewType) {
            // Type 0 is a vehicle row; any other type becomes the trailing gap.
            0 -> VehicleHolder(parent)
            else -> GapHolder(parent)
        }

        override fun getItemCount() = vehicles.size + 1  // existing vehicles plus one gap at the end
        /**
         * Integer division sends each real index to 0 and the extra last index to 1. For example,
         * with 3 vehicles, 2/3 = 0 and 3/3 = 1. An empty list has only the gap row, which gets
         * type 1 and avoids a division by zero.
         */
        override fun getItemViewType(position: Int) = if (vehicles.isEmpty()) 1 else position / vehicles.size

        /**
         * The gap view is built in code as a full-width strip edge_xs tall, with no layout file.
         */
        private inner class GapHolder(root: ViewGroup) : RFRecyclerHolder(root, View(root.context).apply {
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, root.context.resources.getDimensionPixelSize(R.dimen.edge_xs))
        }) {
            override fun onBind(position: Int, inDayTheme: Boolean) {
                // A top-to-bottom fade from gray to transparent, lighter in the day theme and
                // darker otherwise.
                itemView.background = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, intArrayOf(
                    if (inDayTheme) Color.LTGRAY else Color.DKGRAY,
                    Color.TRANSPARENT))
            }
        }

        inner class VehicleHolder(parent: ViewGroup) : RFRecyclerHolder(parent, R.layout.cell_vehicle_list) {
            private val binding = CellVehicleListBinding.bind(itemView)

            override fun onBind(position: Int, inDayTheme: Boolean) {
                val resPack = RFRegionProvider.getResPack(itemView.context)
                // A position with no matching vehicle hides the row and returns before any binding
                // happens.
                val vehicle = vehicles.getOrNull(position) ?: run {
                    itemView.visibility = View.GONE
                    return
                }
                binding.root.setBackgroundColor(resPack.colorBackground.primary)

                binding.cellVehicleListPicture.setBackgroundColor(resPack.colorText.secondary)
                binding.cellVehicleListPicture.setImageResource(R.drawable.ic_car)
                binding.cellVehicleListPicture.setOnClickListener { Log.d(TAG, "vehicles: cellVehicleListPicture click") }

                // Matching is by id, so a missing preferred vehicle hides the marker on every row.
                binding.cellVehicleListPreferred.visibility = if (preferredVehicle?.id == vehicle.id) View.VISIBLE else View.GONE
                binding.cellVehicleListPreferred.setImageResource(R.drawable.ic_favorite_black)
                binding.cellVehicleListPreferred.setColorFilter(resPack.colorBrand.primary)

                binding.cellVehicleListNickname.setTextColor(resPack.colorText.primary)
                binding.cellVehicleListNickname.text = vehicle.displayName

                binding.cellVehicleListPlate.setTextColor(resPack.colorText.secondary)
                binding.cellVehicleListPlate.text = vehicle.plateNumber

                binding.cellVehicleListTransponder.setTextColor(resPack.colorText.secondary)
                binding.cellVehicleListTransponder.text = vehicle.transponderId

                binding.cellVehicleListArrow.setColorFilter(resPack.colorIcon.secondary)
                // performOnClick disables the row and clears its background before pushing the
                // detail screen. performOnComplete re-enables the row and restores the background,
                // so taps are blocked between the two calls.
                binding.root.setOnClickListener(object:RxOnClick() {
                    override fun performOnClick(v: View) {
                        v.isEnabled = false
                        v.setBackgroundColor(Color.TRANSPARENT)
                        // Pushes the vehicle captured at bind time into the detail screen.
                        activity?.router?.push(VehicleFragment().setVehicleInfo(vehicle), RFRouterHolder.Animation.RIGHT_SLIDE)
                        Log.d(TAG, "vehicles: performOnClick")
                    }

                    override fun performOnComplete(v: View) {
                        super.performOnComplete(v)
                        v.isEnabled = true
                        v.setBackgroundColor(resPack.colorBackground.primary)
                        Log.d(TAG, "vehicles: performOnComplete")
                    }
                })
            }
        }

        /**
         * Maps a lowercase color name to a hex string and parses it. The lookup is case-sensitive,
         * and unknown names fall back to white, so "red" gives #DC0000 while "Red" gives #FFFFFF.
         */
        private fun externalColorTransfer(colorString: String) = Color.parseColor(mapOf(
            "white" to "#FFFFFF",
            "silver" to "#AAA9AD",
            "grey" to "#7F8274",
            "black" to "#000000",
            "red" to "#DC0000",
            "orange" to "#D86700",
            "yellow" to "#FFF200",
            "green" to "#34A223",
            "cyan" to "#00D2BE",
            "blue" to "#009ADA",
            "purple" to "#6D3297",
            "brown" to "#402306",
        )[colorString] ?: "#FFFFFF")
    }
}
