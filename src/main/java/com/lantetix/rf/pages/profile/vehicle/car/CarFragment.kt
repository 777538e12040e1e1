/*
 * Shows the user's vehicles in a RecyclerView whose adapter comes from the presenter, with a top
 * bar for going back, adding a vehicle and switching edit mode. The fragment is the view side of
 * CarContract: onAttach creates a CarPresenter with this fragment and the context, and lifecycle,
 * theme, refresh, delete and back events are passed to it, while updateName, updateCar and
 * hideProgressDialog are its ViewCtrl callbacks. Turning edit mode on attaches swipe-to-delete,
 * which asks for confirmation and will not delete the last remaining vehicle. isDayTime, set by
 * onThemeChange, and updateCarName, set through the chaining setter, are the state handed to the
 * presenter on pop and resume.
 */
package com.lantetix.rf.pages.profile.vehicle.car

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.lantetix.core.dialog.RxDialog
import com.lantetix.core.services.providers.RFLog
import com.lantetix.rf.R
import com.lantetix.rf.apis.abstracts.RFFragment
import com.lantetix.rf.databinding.FragmentCarBinding
import com.lantetix.rf.entities.internal.ResPackage
import com.lantetix.rf.pages.profile.ProfileFragment
import com.lantetix.rf.utils.RFConstant

class CarFragment : RFFragment(), CarContract.ViewCtrl {
    private val TAG = "CarFragment"
    var binding: FragmentCarBinding? = null
    lateinit var presenter: CarContract.Presenter
    private var nameChangeListener: NameChangeListener? = null
    var isDayTime: Boolean = false
    private var editModeEnabled: Boolean = false
    /**
     * Stays -1 unless the setter is called, so by default the when blocks fall into their else
     * branches.
     */
    private var updateCarName = -1

    /**
     * Returns this so it can be chained onto the constructor; the value reaches the presenter in
     * onResume through updateCarNameValue.
     */
    fun updateCarName(setValue: Int): CarFragment {
        this.updateCarName = setValue
        return this
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The presenter is created here, before onCreateView and onViewCreated use it, and the
        // backPressOverride getter checks whether it is initialized.
        presenter = CarPresenter(this, context)
        // The host context must implement NameChangeListener; any other host makes attaching fail
        // with a ClassCastException instead of leaving the listener null.
        nameChangeListener = if (context !is NameChangeListener) {
            throw ClassCastException("$context must implement NameChangeListener")
        } else {
            context
        }
    }

    override fun updateName(newName: String) {
        // The "update_profile" result carries an empty Bundle, so only the fact that it was sent
        // matters to whoever listens for it.
        val result = Bundle()

        fragmentManager?.setFragmentResult(
            "update_profile",
            result
        )
        nameChangeListener?.onNameChanged(newName)
    }

    override fun updateCar(context: Context) {
        Log.d(TAG, "updateCar..")

        // Calls setDefaultCar on a newly constructed ProfileFragment, not on a ProfileFragment
        // already on screen.
        ProfileFragment().setDefaultCar(context)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // A "update_vehicles" result from another fragment makes the presenter reload; the
        // listener is bound to the view lifecycle, so results are delivered only while this view
        // exists.
        fragmentManager?.setFragmentResultListener(
            "update_vehicles",
            viewLifecycleOwner
        ) { _, _ ->
            presenter.onRefresh()
        }

        binding = FragmentCarBinding.inflate(inflater, container, false)
        // binding is assigned here, and later code relies on that through the !! accesses.
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Log.d(this.javaClass.simpleName, "onViewCreated")

        getActivity()?.window?.statusBarColor = ContextCompat.getColor(requireContext(), R.color.branding_primary)

        binding!!.fragCarTopbar.cellTopbarTitle.text =
            RFConstant.LANG.getText("frag_car_toolbar_title")
        binding!!.fragCarTopbar.cellTopbarBtnLeft.setImageResource(R.drawable.ic_arrow_back_black)
        binding!!.fragCarTopbar.cellTopbarBtnLeft.setOnClickListener {
            // Every case, 0 through 5 and else, calls presenter.pop with the current isDayTime, so
            // updateCarName does not change what the back arrow does.
            when (updateCarName) {
                0 -> {
                    presenter.pop(isDayTime)
                }

                1 -> {
                    presenter.pop(isDayTime)
                }

                2 -> {
                    presenter.pop(isDayTime)
                }

                3 -> {
                    presenter.pop(isDayTime)
                }

                4 -> {
                    presenter.pop(isDayTime)
                }

                5 -> {
                    presenter.pop(isDayTime)
                }

                else -> {
                    presenter.pop(isDayTime)
                }
            }
        }

        binding!!.fragSurveyRecycler.adapter = presenter.getAdapter()
        binding!!.tvSurveyInfo.text =
            RFConstant.LANG.getText("frag_car_info_edit_off")

        // The spinner stays visible until hideProgressDialog is called.
        binding!!.progressBar.setVisibility(View.VISIBLE)

        binding!!.fragCarTopbar.cellTopbarBtnRight.setOnClickListener {
            presenter.addNewVehicle()
        }

        // The edit toggle and the add-car button start hidden; the toggle's listener is still
        // registered below.
        binding!!.fragCarTopbar.tbEdit.setVisibility(View.GONE)
        binding!!.fragAddCar.setVisibility(View.GONE)

        binding!!.fragCarTopbar.tbEdit.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                presenter.enableEditMode()
                editModeEnabled = true
                Log.d(this.javaClass.simpleName, "isChecked: ON")

                // Swipe-to-delete handler for the vehicle list
                val swipeHandler = object : SwipeToDeleteCallback(requireContext()) {
                    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                        // The cast expects the adapter from presenter.getAdapter() to be a
                        // CarPresenter, whose vehicles list decides which dialog opens.
                        val adapter   = (binding!!.fragSurveyRecycler.adapter as CarPresenter)
                        Log.d(
                            this.javaClass.simpleName,
                            "viewHolder.position: ${viewHolder.position} viewHolder.adapterPosition:  ${viewHolder.adapterPosition} itemId: ${viewHolder.itemId}"
                        )
                        RFLog.d("Car Fragment", "delete car from position: ${viewHolder.position}")
                        // Deletion is offered only when more than one vehicle exists; with one,
                        // the second dialog has no delete path, so onDelete is never called.
                        if (adapter.vehicles.size > 1) {
                            RxDialog.Builder(requireActivity())
                                .setCancelable(true)
                                .setTitle(RFConstant.LANG.getText("frag_car_delete_title"))
                                .setMessage(RFConstant.LANG.getText("frag_car_delete_message"))
                                .setPositiveButton(RFConstant.LANG.getText("frag_car_delete_positive")) { dialog, _ ->
                                    dialog.dismiss()
                                    // The delete uses the swiped row's position, read when the
                                    // button is pressed.
                                    presenter.onDelete(viewHolder.position)
                                }
                                .setNeutralButton(RFConstant.LANG.getText("frag_car_delete_neutral")) { dialog, _ ->
                                    dialog.dismiss()
                                    presenter.onRefresh()
                                }
                                .setOnDismissListener {
                                    // onRefresh also runs from this dismiss listener, so the
                                    // presenter is asked to refresh however the dialog closes.
                                    presenter.onRefresh()
                                }.create().show()
                        } else {
                            RxDialog.Builder(requireActivity())
                                .setCancelable(true)
                                .setTitle(RFConstant.LANG.getText("frag_car_delete_last_title"))
                                .setMessage(RFConstant.LANG.getText("frag_car_delete_last_message"))
                                .setPositiveButton(RFConstant.LANG.getText("frag_car_delete_last_positive")) { dialog, _ ->
                                    dialog.dismiss()
                                    presenter.onRefresh()
                                }
                                .setOnDismissListener {
                                    presenter.onRefresh()
                                }.create().show()
                        }
                    }
                }

                // A new ItemTouchHelper is created and attached each time the toggle turns on.
                val itemTouchHelper = ItemTouchHelper(swipeHandler)
                itemTouchHelper.attachToRecyclerView(binding!!.fragSurveyRecycler)
                binding!!.tvSurveyInfo.text =
                    RFConstant.LANG.getText("frag_car_info_edit_on")

            } else {
                presenter.disableEditMode()
                editModeEnabled = false
                Log.d(this.javaClass.simpleName, "isChecked: OFF")

                // Setting the adapter from the presenter again rebinds the list after edit mode
                // ends.
                binding!!.fragSurveyRecycler.adapter = presenter.getAdapter()
                binding!!.tvSurveyInfo.text =
                    RFConstant.LANG.getText("frag_car_info_edit_off")
            }
        }
    }

    override fun onThemeChange(resPack: ResPackage, inDayTime: Boolean) {
        // The presenter gets the theme first; the fragment then colours its own views from resPack
        // and resHolder.
        presenter.onThemeChange(resPack, inDayTime)
        if (inDayTime) {
            binding?.fragCarTopbar?.cellTopbarBtnLeft?.setColorFilter(resPack.colorTextOnPrimary.primary)
            binding?.fragCarTopbar?.cellTopbarTitle?.setTextColor(resPack.colorTextOnPrimary.primary)
            // Only the day branch sets the add-car button's text; the night branch leaves it
            // unchanged.
            binding?.fragCarTopbar?.root?.setBackgroundColor(resHolder.colorBrand.primary)
            binding?.fragSurveyRecycler?.setBackgroundColor(resHolder.colorBackground.secondary)

            binding?.fragAddCar?.setBackground(resPack.drawableBtn.primary)
            binding?.fragAddCar?.setTextColor(resPack.colorButtonText.primary)
            binding?.fragAddCar?.text =
                RFConstant.LANG.getText("car-selector-v2-add-car")
            binding?.rlFragment?.setBackgroundColor(resPack.colorBackground.secondary)
            binding?.tvSurveyInfo?.setBackgroundColor(resPack.colorBackground.secondary)
            binding?.tvSurveyInfo?.setTextColor(resPack.colorText.primary)
            binding?.fragSurveyRecycler?.setBackgroundColor(resPack.colorBackground.secondary)
            binding!!.fragCarTopbar.cellTopbarBtnRight.setImageResource(R.drawable.ic_add)
            binding?.fragCarTopbar?.cellTopbarBtnRight?.setColorFilter(resPack.colorTextOnPrimary.primary)
            binding!!.fragCarTopbar.cellTopbarBtnRight.setVisibility(View.VISIBLE)
        } else {
            binding?.fragCarTopbar?.cellTopbarBtnLeft?.setColorFilter(resPack.colorTextOnPrimary.primary)
            binding?.fragCarTopbar?.cellTopbarTitle?.setTextColor(resPack.colorTextOnPrimary.primary)
            binding?.fragCarTopbar?.root?.setBackgroundColor(resHolder.colorBrand.primary)
            // In night mode the list, root layout and info text use resHolder's dark background
            // colours, and the info text uses the secondary button text colour.
            binding?.fragSurveyRecycler?.setBackgroundColor(resHolder.colorBackgroundDark.secondary)

            binding?.fragAddCar?.setBackground(resPack.drawableBtn.primary)
            binding?.fragAddCar?.setTextColor(resPack.colorButtonText.primary)
            binding?.rlFragment?.setBackgroundColor(resHolder.colorBackgroundDark.primary)
            binding?.tvSurveyInfo?.setBackgroundColor(resHolder.colorBackgroundDark.primary)
            binding?.tvSurveyInfo?.setTextColor(resPack.colorButtonText.secondary)
            binding?.fragSurveyRecycler?.setBackgroundColor(resHolder.colorBackgroundDark.secondary)
            binding!!.fragCarTopbar.cellTopbarBtnRight.setImageResource(R.drawable.ic_add)
            binding?.fragCarTopbar?.cellTopbarBtnRight?.setColorFilter(resPack.colorTextOnPrimary.primary)
            binding!!.fragCarTopbar.cellTopbarBtnRight.setVisibility(View.VISIBLE)
        }
        // Stored after the views are coloured; pop in the back handlers reads this value.
        this.isDayTime = inDayTime

    }

    override fun onResume() {
        super.onResume()
        presenter.onResume()
        // The presenter receives updateCarName after its own onResume has run.
        presenter.updateCarNameValue(updateCarName)
    }

    override fun onPause() {
        super.onPause()
    }

    override fun hideProgressDialog() {
        // INVISIBLE hides the progress bar but keeps its space in the layout.
        binding!!.progressBar.setVisibility(View.INVISIBLE)
    }

    override val backPressOverride: (() -> Unit)?
        get() {
            // Before onAttach the lateinit presenter is unset, and reading it would throw, so no
            // override is returned.
            if (!::presenter.isInitialized) return null
            return fun() {
                Log.d(TAG, "backPressOverride")
                // Both branches only log and call presenter.pop with isDayTime, so the value of
                // updateCarName shows up only in the log.
                when (updateCarName) {
                    0 -> {
                        Log.d(TAG, "backPressOverride: updateCarName - $updateCarName")
                        presenter.pop(isDayTime)
                    }

                    else -> {
                        Log.d(TAG, "backPressOverride: updateCarName - $updateCarName")
                        presenter.pop(isDayTime)
                    }
                }
            }
        }

    override fun onDestroy() {
        // The presenter is torn down before the fragment's own onDestroy runs.
        presenter.onDestroy()
        super.onDestroy()
    }
}
