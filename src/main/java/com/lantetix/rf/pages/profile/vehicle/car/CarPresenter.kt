/*
 * Presents the user's vehicles and is itself the RecyclerView adapter that draws them. onResume
 * loads the list through the interactor on an IO thread and rebinds it on the main thread, marking
 * the user's preferred vehicle as selected. Tapping a row either opens the vehicle editor (edit
 * mode) or, after a tvlStatus check, makes that vehicle preferred: it is copied into the user
 * object and into the RFConstant values, and the view is told to refresh. Deletion also goes
 * through the interactor, behind a blocking progress dialog. Subscriptions from loading and
 * deleting share one CompositeDisposable, which onDestroy clears.
 */
package com.lantetix.rf.pages.profile.vehicle.car

import android.content.Context
import android.content.res.ColorStateList
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.lantetix.core.dialog.RxDialog
import com.lantetix.core.entities.exceptions.PermissionDeniedException
import com.lantetix.core.entities.user.RFUser
import com.lantetix.core.entities.user.VehicleInfo
import com.lantetix.core.services.providers.RFLog
import com.lantetix.core.utils.RFConstant.preferredVehicleId
import com.lantetix.core.utils.RFConstant.tvlAsOfFile
import com.lantetix.core.utils.RFConstant.tvlStatus
import com.lantetix.core.utils.RFConstant.vehicleInfo
import com.lantetix.rf.R
import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.apis.abstracts.RFRecyclerAdapter
import com.lantetix.rf.apis.abstracts.RFRecyclerHolder
import com.lantetix.rf.databinding.CellCentralStringBinding
import com.lantetix.rf.databinding.CellLabelCarBinding
import com.lantetix.rf.databinding.FragmentCarBinding
import com.lantetix.rf.entities.internal.ResPackage
import com.lantetix.rf.pages.main.MainFragment
import com.lantetix.rf.pages.profile.ProfileFragment
import com.lantetix.rf.pages.profile.vehicle.one.VehicleFragment
import com.lantetix.rf.services.holders.RFRouterHolder
import com.lantetix.rf.services.providers.RFRegionProvider
import com.lantetix.rf.services.providers.RFUserProvider
import com.lantetix.rf.utils.RFConstant.APP_CONFIG
import com.lantetix.rf.utils.RFConstant.LANG
import com.lantetix.rf.utils.widgets.LoadingViewCompat
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference

/**
 * Combines the presenter role with the list adapter, so the selection state, edit mode and theme
 * flags kept here drive both the click handling and the row styling.
 */
class CarPresenter(
		private val viewCtrl: CarContract.ViewCtrl, context: Context
) :
		RFRecyclerAdapter(),
		CarContract.Presenter {

	// Fields **********************************************************************************************************************
	private var binding: FragmentCarBinding? = null
	/**
	 * Decides what a row tap does (open the editor, or choose the preferred vehicle) and which
	 * styling branch onBind takes.
	 */
	private var editModeEnabled: Boolean = false
	/**
	 * Created on first use; the cast throws ClassCastException if the current user is not an
	 * RFUser.
	 */
	private val interactor: CarContract.Interactor by lazy {
		CarInteractor(RFUserProvider.currentUser() as RFUser, context)
	}
	/**
	 * Held weakly so the presenter does not keep the activity alive; the activity!! calls below
	 * need it to still exist when they run.
	 */
	private val activityRef: WeakReference<RFActivity?> = WeakReference(context as? RFActivity)
	private val activity get() = activityRef.get()
	// Vehicles shown in the list
	var vehicles: List<VehicleInfo> = emptyList()
	/**
	 * Receives the subscriptions from onResume and onDelete so that onDestroy can dispose them
	 * together.
	 */
	private val gcDisposable = CompositeDisposable()
	private val TAG = "CarPresenter"

	/**
	 * Adapter index of the selected row, or -1 when none is selected; the click handler uses it to
	 * unmark the previous choice.
	 */
	var selectedPosition: Int = -1
	/**
	 * Holds the previous selectedPosition during a click, so the list is only redrawn when the
	 * selection really moved.
	 */
	var lastSelectedPosition: Int = -1
	var isSelected: Boolean = false
	/**
	 * Set through updateCarNameValue. The values 0 and -1 keep the user on this screen after a
	 * selection; any other value also swaps to MainFragment.
	 */
	private var updateCarName: Int = 0

	/**
	 * Filled in init from the region provider and replaced by onThemeChange; supplies some of the
	 * light-mode background colours.
	 */
	var resPack: ResPackage

	// booleans
	var inLightMode = false

	/**
	 * A row with a fixed "Load More" label whose tap re-runs onResume, which reloads the whole
	 * vehicle list.
	 */
	private inner class LoadMoreHolder(root: ViewGroup) : RFRecyclerHolder(root, R.layout.cell_central_string) {
		override fun onBind(position: Int, inDayTheme: Boolean) {
			val binding = CellCentralStringBinding.bind(itemView).apply {
				cellCenterStringText.setText("Load More")
				root.setOnClickListener {
					onResume()
				}
			}
		}
	}

	/**
	 * Binds one vehicle row. Its styling depends on three flags (edit mode, selected, light mode),
	 * and its click listeners route to the editor or to preferred-vehicle selection.
	 */
	inner class CarViewHolder(root: ViewGroup) : RFRecyclerHolder(root, R.layout.cell_label_car) {
		override fun onBind(position: Int, inDayTheme: Boolean) {
			val binding = CellLabelCarBinding.bind(itemView)
			val vehicle = vehicles[position]
			Log.d(TAG, "vehicles: size: ${vehicles.size}")

			if (vehicles.isNotEmpty()) {
				binding.rlCars.visibility = View.VISIBLE
				binding.tvTitle.text = vehicles[position].displayName
				binding.tvLicense.text = vehicles[position].plateNumber
				binding.tvTransponder.text = " · ${vehicles[position].transponderId}"
				binding.tvCurrentVehicle.text = LANG.getText("frag_profile_current_vehicle_label")

				// In edit mode only padding, label visibility and text colours change; the
				// background tints are left as they were.
				if (this@CarPresenter.editModeEnabled) {
					if (vehicle.isSelected == true) {
						// The selected vehicle gets a 6-pixel frame and the "current vehicle"
						// label; setPadding takes pixels, not dp.
						Log.d(TAG, "setPadding(6) *")
						binding.tvCurrentVehicle.visibility = View.VISIBLE
						binding.rlBackground.setPadding(6, 6, 6, 6)

						if (inLightMode) {
							binding.tvTitle.setTextColor(
									ContextCompat.getColor(activity!!.applicationContext, R.color.black)
							)
							binding.tvLicense.setTextColor(
									ContextCompat.getColor(
											activity!!.applicationContext, R.color.black

									)
							)
						} else {
							binding.tvTitle.setTextColor(resHolder.colorTextDark.primary)
							binding.tvLicense.setTextColor(resHolder.colorTextDark.primary)
						}
					} else {
						Log.d(TAG, "setPadding(0)")
						binding.tvCurrentVehicle.visibility = View.GONE
						binding.rlBackground.setPadding(0, 0, 0, 0)

						if (inLightMode) {
							binding.tvTitle.setTextColor(
									ContextCompat.getColor(activity!!.applicationContext, R.color.black)
							)
							binding.tvLicense.setTextColor(
									ContextCompat.getColor(
											activity!!.applicationContext, R.color.black
									)
							)
						} else {
							binding.tvTitle.setTextColor(resHolder.colorTextDark.primary)
							binding.tvLicense.setTextColor(resHolder.colorTextDark.primary)
						}
					}
				} else {
					// Outside edit mode the card and item backgrounds are also tinted, using
					// resHolder and resPack colours that depend on light mode.
					if (vehicle.isSelected == true) {
						Log.d(TAG, "setPadding(6) *")
						binding.tvCurrentVehicle.visibility = View.VISIBLE
						binding.rlBackground.setPadding(6, 6, 6, 6)

						if (inLightMode) {
							binding.rlCars.setBackgroundTintList(ColorStateList.valueOf(resHolder.colorBackground.primary))
							binding.rlItem.setBackgroundColor(resPack.colorBackground.secondary)
							binding.tvTitle.setTextColor(resHolder.colorRegularText.primary)
							binding.tvLicense.setTextColor(resHolder.colorTextSecondary.primary)
							binding.tvTransponder.setTextColor(resHolder.colorTextSecondary.primary)
						} else {
							binding.rlCars.setBackgroundTintList(ColorStateList.valueOf(resHolder.colorBackgroundDark.secondary))
							binding.rlItem.setBackgroundColor(resHolder.colorBackgroundDark.primary)
							binding.tvTitle.setTextColor(resHolder.colorRegularText.secondary)
							binding.tvLicense.setTextColor(resHolder.colorTextSecondary.primary)
							binding.tvTransponder.setTextColor(resHolder.colorTextSecondary.primary)
						}
					} else {
						Log.d(TAG, "setPadding(0)")
						binding.tvCurrentVehicle.visibility = View.GONE
						binding.rlBackground.setPadding(0, 0, 0, 0)

						if (inLightMode) {
							binding.rlCars.setBackgroundTintList(ColorStateList.valueOf(resPack.colorBackground.primary))
							binding.rlItem.setBackgroundColor(resPack.colorBackground.secondary)
							binding.tvTitle.setTextColor(resHolder.colorRegularText.primary)

							binding.tvLicense.setTextColor(resHolder.colorTextSecondary.primary)
							binding.tvTransponder.setTextColor(resHolder.colorTextSecondary.primary)
						} else {
							binding.rlCars.setBackgroundTintList(ColorStateList.valueOf(resHolder.colorBackgroundDark.secondary))
							binding.rlItem.setBackgroundColor(resHolder.colorBackgroundDark.primary)
							binding.tvTitle.setTextColor(resHolder.colorRegularText.secondary)
							binding.tvLicense.setTextColor(resHolder.colorTextSecondary.primary)
							binding.tvTransponder.setTextColor(resHolder.colorTextSecondary.primary)
						}
					}
				}

				// Logic
				// ****************************************************************************************************************************
				// RelativeLayout rlCars click Listen
				binding.rlCars.setOnClickListener {
					Log.d(TAG, "CarViewHolder: rlCars click listener")
					Log.d(TAG, "CarViewHolder: editModeEnabled: $editModeEnabled")

					// A tap in edit mode opens VehicleFragment for this row's vehicle. Otherwise
					// the tap tries to make the vehicle preferred.
					when (editModeEnabled) {
						true -> {
							activity?.router?.push(
									VehicleFragment()
											.setVehicleInfo(vehicles[position]),
									RFRouterHolder.Animation.RIGHT_SLIDE
							)
						}
						false -> {
							// The status is put into a string template, so a null tvlStatus
							// becomes "null" and shares the "none"/"0" dialog. Statuses 3 to 6
							// each show their own message. Any other value falls through to
							// selection.
							when ("${vehicle.tvlStatus}") {
								"null", "none", "0" -> {
									RxDialog.Builder(activity!!)
											.setTitle(LANG.getText("tvl_status_0_title"))
											.setMessage(LANG.getText("tvl_status_0_desc"))
											.setPositiveButton(LANG.getText("tvl_status_0_positive")) { dialog, which ->
												dialog.dismiss()
											}
											.create().show()
								}
								"3" -> {
									RxDialog.Builder(activity!!)
											.setTitle(LANG.getText("tvl_status_3_title"))
											.setMessage(LANG.getText("tvl_status_3_desc"))
											.setPositiveButton(LANG.getText("tvl_status_0_positive")) { dialog, which ->
												dialog.dismiss()
											}
											.create().show()
								}
								"4" -> {
									RxDialog.Builder(activity!!)
											.setTitle(LANG.getText("tvl_status_4_title"))
											.setMessage(LANG.getText("tvl_status_4_desc"))
											.setPositiveButton(LANG.getText("tvl_status_0_positive")) { dialog, which ->
												dialog.dismiss()
											}
											.create().show()
								}
								"5" -> {
									RxDialog.Builder(activity!!)
											.setTitle(LANG.getText("tvl_status_5_title"))
											.setMessage(LANG.getText("tvl_status_5_desc"))
											.setPositiveButton(LANG.getText("tvl_status_0_positive")) { dialog, which ->
												dialog.dismiss()
											}
											.create().show()
								}
								"6" -> {
									RxDialog.Builder(activity!!)
											.setTitle(LANG.getText("tvl_status_6_title"))
											.setMessage(LANG.getText("tvl_status_6_desc"))
											.setPositiveButton(LANG.getText("tvl_status_0_positive")) { dialog, which ->
												dialog.dismiss()
											}
											.create().show()
								}
								else -> {
									// Both branches make the same selection; this one also
									// replaces the current page with MainFragment afterwards.
									if (updateCarName != -1 && updateCarName != 0) {
										RFUserProvider.currentUser()
												.preferredVehicle = vehicles[position]
										RFUserProvider.currentUser().notifyChanged()
										viewCtrl.updateName("${vehicles[position].displayName}")
										// Keep the old position before it is overwritten, so the
										// check below can skip a redraw when the same row was
										// tapped again.
										lastSelectedPosition = selectedPosition

										Log.d(TAG, "CarViewHolder - selectedPosition before: $selectedPosition lastSelectedPosition: $lastSelectedPosition")

										vehicle.isSelected = true
										if (selectedPosition != -1) {
											vehicles[selectedPosition].isSelected = false
										}
										selectedPosition = position

										Log.d(TAG, "CarViewHolder - selectedPosition after: $selectedPosition lastSelectedPosition: $lastSelectedPosition")

										// Clears every other flag, not just the one at the old
										// selectedPosition, so only one vehicle stays marked even
										// if the flags were out of step.
										for (car in vehicles) {
											if (car != vehicles[selectedPosition]) {
												car.isSelected = false
											}
										}

										// Example: tapping row 2 while row 2 is already selected
										// leaves both positions at 2, so nothing is redrawn.
										if (selectedPosition != lastSelectedPosition) {
											notifyDataSetChanged()
										}

										// The preferred vehicle's fields are stored as strings, so
										// a null id, status or date is saved as the text "null".
										preferredVehicleId =
												"${RFUserProvider.currentUser().preferredVehicle?.id}"
										tvlStatus =
												"${RFUserProvider.currentUser().preferredVehicle?.tvlStatus}"
										tvlAsOfFile =
												"${RFUserProvider.currentUser().preferredVehicle?.tvlAsOfFile}"

										Log.d(
												TAG,
												"vehicle click set preferredVehicleId:  $preferredVehicleId"
										)

										vehicleInfo = vehicles[position]

										RFLog.d(
												TAG,
												"set preferredVehicle Id:  $preferredVehicleId Name: ${RFUserProvider.currentUser().preferredVehicle?.displayName}"
										)

										viewCtrl.updateCar(activity!!.applicationContext)

										MainFragment().updateCarName(updateCarName)
										activity?.router?.swap(
												MainFragment().updateCarName(updateCarName),
												RFRouterHolder.Animation.NO_ANIM
										)
									} else {
										// Same selection as the branch above, but the user stays
										// on this list afterwards.
										RFUserProvider.currentUser()
												.preferredVehicle = vehicles[position]
										RFUserProvider.currentUser().notifyChanged()
										viewCtrl.updateName("${vehicles[position].displayName}")
										lastSelectedPosition = selectedPosition

										Log.d(TAG, "CarViewHolder - selectedPosition before: $selectedPosition lastSelectedPosition: $lastSelectedPosition")

										vehicle.isSelected = true
										if (selectedPosition != -1) {
											vehicles[selectedPosition].isSelected = false
										}
										selectedPosition = position

										Log.d(TAG, "CarViewHolder - selectedPosition after: $selectedPosition lastSelectedPosition: $lastSelectedPosition")

										for (car in vehicles) {
											if (car != vehicles[selectedPosition]) {
												car.isSelected = false
											}
										}

										if (selectedPosition != lastSelectedPosition) {
											notifyDataSetChanged()
										}

										preferredVehicleId =
												"${RFUserProvider.currentUser().preferredVehicle?.id}"
										tvlStatus =
												"${RFUserProvider.currentUser().preferredVehicle?.tvlStatus}"
										tvlAsOfFile =
												"${RFUserProvider.currentUser().preferredVehicle?.tvlAsOfFile}"

										RFLog.d(
												TAG,
												"set preferredVehicle Id:  $preferredVehicleId name: ${RFUserProvider.currentUser().preferredVehicle?.displayName}"
										)

										vehicleInfo = vehicles[position]

										viewCtrl.updateCar(activity!!.applicationContext)
									}
								}
							}

						}
					}
				}

				// ImageView ivEdit click Listen
				binding.ivEdit.setOnClickListener {
					// The edit icon always opens the editor for this vehicle, whether or not edit
					// mode is on.
					activity?.router?.push(
							VehicleFragment()
									.setVehicleInfo(vehicles[position]),
							RFRouterHolder.Animation.RIGHT_SLIDE
					)
				}
			} else {
				Log.d(TAG, "vehicles: isEmpty")
				// Nothing is shown for a row when the list is empty.
				binding.rlCars.visibility = View.GONE
			}
		}
	}

	// Constructor *****************************************************************************************************************
	init {
		// Both lines dereference the activity, so the presenter must be built with a live
		// RFActivity as its context, or construction throws.
		resPack = RFRegionProvider.getResPack(activity!!.applicationContext)
		inLightMode = activity!!.isDayTime()
	}

	// LifeCycle Methods ****************************************************************************************************************
	override fun onResume() {
		Log.d(this::class.java.simpleName, "onResume updateCarName: $updateCarName")

		Log.d(TAG, "inLightMode: $inLightMode")

		// Captured before the reload. Its index is looked up in the list held at that moment, so
		// it is -1 when that list is empty or does not contain the vehicle.
		val preferredVehicleId = RFUserProvider.currentUser().preferredVehicle

		Log.d(
				TAG,
				"onResume - preferredVehicleId: ${preferredVehicleId?.id} nickName: ${preferredVehicleId?.nickName} " + "displayName: ${preferredVehicleId?.displayName} isSelected: ${preferredVehicleId?.isSelected} "
		)

		val vehicleIndex = vehicles.indexOf(preferredVehicleId)
		Log.d(TAG, "preferredVehicle: - vehicleIndex: $vehicleIndex")
		selectedPosition = vehicleIndex
		lastSelectedPosition = -1
		// Loading runs on the IO scheduler and the results are handled on the main thread, where
		// adapter calls must happen.
		interactor.displayVehicle()
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(
						{
							notifyDataSetChanged()
							vehicles = it
							// Mark the vehicle as preferred if it matches the preferredVehicleId
							vehicles.firstOrNull { it.id == (preferredVehicleId?.id ?: 0) }?.isSelected =
									true
							for (car in vehicles) {
								if (car.id != preferredVehicleId?.id) {
									car.isSelected = false
								}
							}
							for (car in vehicles) {
								Log.d(TAG, "vehicle - name: ${car.displayName} isSelected: ${car.isSelected}")
							}

							// The progress dialog is hidden on both success and error, so the view
							// is never left waiting.
							viewCtrl.hideProgressDialog()
						}, {
					RFLog.e(TAG, "interactor::displayVehicle", it)
					viewCtrl.hideProgressDialog()
				}).also { gcDisposable.add(it) }
	}


	override fun onDestroy() {
		Log.d(this::class.java.simpleName, "onDestroy")
		// clear() disposes the pending load and delete work but leaves the container usable.
		// interactor.onDestroy also forces the lazy interactor to be created if it had not been
		// yet.
		gcDisposable.clear()
		interactor.onDestroy()
	}

	// Override Methods ************************************************************************************************************
	override fun getAdapter(): RecyclerView.Adapter<*> {
		return this
	}

	/**
	 * The status bar becomes transparent for day theme and black for night theme before the page
	 * is popped.
	 */
	override fun pop(inDayTime: Boolean) {
		Log.d(TAG, "pop($inDayTime)")
		if (inDayTime) {
			activity?.window?.statusBarColor = activity?.let {
				ContextCompat.getColor(it.applicationContext, R.color.transparent)
			}!!
		} else {
			activity?.window?.statusBarColor = activity?.let {
				ContextCompat.getColor(it.applicationContext, R.color.black)
			}!!
		}
		activity?.router?.pop()
	}

	/**
	 * Replaces this page with an editable profile of the current user, sliding in from the left.
	 */
	override fun profile() {
		activity?.router?.swap(
				ProfileFragment()
						.setUser(RFUserProvider.currentUser())
						.setEditable(true),
				RFRouterHolder.Animation.LEFT_SLIDE
		)
	}

	override fun getItemViewType(position: Int): Int {
		// Integer division gives 0 for every index below the size. For example, with 3 vehicles,
		// position 2 gives 3/4 = 0, and only a position equal to the size would give 1.
		return (position + 1) / (vehicles.size + 1)
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RFRecyclerHolder {
		// A CarViewHolder is built only when the type equals the COMPLETED_SURVEYS code; any other
		// type gets an empty holder.
		return when (viewType) {
			CarContract.AttributeType.COMPLETED_SURVEYS.code -> CarViewHolder(parent)
			else -> RFRecyclerHolder.Empty(parent)
		}
	}

	/**
	 * Counts vehicles only, so no extra footer row is ever requested.
	 */
	override fun getItemCount(): Int {
		return vehicles.size
	}

	// Custom Methods ************************************************************************************************************

	fun removeAt(position: Int) {
		Log.d(TAG, "removeAt..")
		// vehicles is a read-only List, so a mutable copy is made and reassigned.
		// notifyItemRemoved then animates just that row, and the later rows shift up by one.
		vehicles = vehicles.toMutableList().apply { removeAt(position) }
		notifyItemRemoved(position)
	}

	override fun addNewVehicle() {
		activity?.router?.push(VehicleFragment(), RFRouterHolder.Animation.RIGHT_SLIDE)
	}

	/**
	 * Stores the flag that tells the selection handler whether to also navigate to MainFragment.
	 */
	override fun updateCarNameValue(updateCarName: Int) {
		Log.d(TAG, "updateCarNameValue() - ${updateCarName}")
		this.updateCarName = updateCarName
	}

	override fun isVehicleEditable(): Boolean {
		return APP_CONFIG.isVehicleEditable
	}

	/**
	 * A full rebind is needed because both the row styling and the click action read
	 * editModeEnabled.
	 */
	override fun enableEditMode() {
		editModeEnabled = true
		notifyDataSetChanged()
	}

	override fun disableEditMode() {
		editModeEnabled = false
		notifyDataSetChanged()
	}

	/**
	 * Stores the new resource pack and mode, then rebinds every row so the colours follow the new
	 * theme.
	 */
	override fun onThemeChange(resPack: ResPackage, inDayTime: Boolean) {
		this.resPack = resPack
		inLightMode = inDayTime
		notifyDataSetChanged()
	}

	override fun onRefresh() {
		notifyDataSetChanged()
	}

	/**
	 * Nothing happens if the activity is gone. Otherwise a non-cancelable processing dialog is
	 * built, then shown once the delete subscription starts.
	 */
	override fun onDelete(position: Int) {
		activity?.let {
			// Inflate progress dialog
			val v = View.inflate(it, R.layout.dialog_processing, null)
			val progress = v.findViewById<LoadingViewCompat>(R.id.dialog_processing_progress)
					.setColor(it.resHolder.colorBrand.primary)
			v.findViewById<AppCompatTextView>(R.id.dialog_processing_msg).apply {
				setTextColor(if (it.isDayTime()) it.resHolder.colorText.primary else it.resHolder.colorTextDark.primary)
				text = LANG.getText("frag_vehicle_processing")
			}

			// Construct dialog with a progress spinner
			val progressDialog = RxDialog.Builder(
					it, if (it.isDayTime()) R.style.DialogDayTheme else R.style.DialogNightTheme
			)
					.setCancelable(false)
					.setView(v)
					.create()
			// The vehicle is read by position before the work starts, so the position must be
			// valid in the current list.
			interactor.deleteVehilce(vehicles[position])
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(
							{
								// The interactor reports success as a boolean. When the activity
								// is gone, "return@subscribe" ends the lambda before the toast and
								// before the dialog is dismissed.
								if (it) {
									// This operation is successfully
									Toast.makeText(
											activity ?: return@subscribe,
											LANG.getText("frag_vehicle_delete_succeed"),
											Toast.LENGTH_SHORT
									)
											.show()
									notifyDataSetChanged()

									// If the deletion left the user with no preferred vehicle, the
									// first remaining vehicle becomes preferred, and its fields
									// are saved the same way as on a tap.
									if (RFUserProvider.currentUser().preferredVehicle == null && vehicles.isNotEmpty()) {
										RFUserProvider.currentUser().preferredVehicle =
												vehicles[0]
										RFUserProvider.currentUser().notifyChanged()

										preferredVehicleId =
												"${RFUserProvider.currentUser().preferredVehicle?.id}"
										tvlStatus =
												"${RFUserProvider.currentUser().preferredVehicle?.tvlStatus}"
										tvlAsOfFile =
												"${RFUserProvider.currentUser().preferredVehicle?.tvlAsOfFile}"
										vehicleInfo = vehicles[0]
										viewCtrl.updateCar(activity!!.applicationContext)
									}
								} else {
									// This operation is failed
									Toast.makeText(
											activity ?: return@subscribe,
											LANG.getText("frag_vehicle_delete_failed"),
											Toast.LENGTH_SHORT
									)
											.show()
								}
								progressDialog.dismiss()
							},
							{
								// On error the spinner is hidden and the error text shown in its
								// place. The dialog becomes cancelable so the user can close it.
								// Permission errors are not logged.
								progress.visibility = View.GONE
								v.findViewById<AppCompatTextView>(R.id.dialog_processing_msg).text =
										it.message
								progressDialog.setCancelable(true)
								if (it !is PermissionDeniedException) {
									RFLog.e("delete vehicle", it)
								}
							},
							{},
							{
								// The fourth callback runs when the subscription starts, so the
								// dialog appears before the delete request is made.
								progressDialog.show()
							}
					)
					.also { disposable ->
						gcDisposable.add(disposable)
					}
		}
	}
}
