/*
 * Shows one schedule, or a form for a new one, with a name, departure and arrival addresses, date
 * fields and two address prediction lists. The screen forwards every tap, keystroke and lifecycle
 * step to a SchedulePresenter, and the presenter answers through the ViewCtrl methods at the
 * bottom (edit mode, address text, list visibility). A non-null schedule opens the screen
 * read-only with an Edit button; a null schedule opens an editable form with a Save button.
 * setSchedule and setBuilder only reach the presenter if they are called before onAttach, because
 * that is where the presenter is built from them.
 */
package com.lantetix.rf.pages.schedule.one

import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lantetix.core.entities.schedules.RFSchedule
import com.lantetix.rf.R
import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.apis.abstracts.RFFragment
import com.lantetix.rf.databinding.FragmentScheduleBinding
import com.lantetix.rf.entities.internal.ResPackage
import com.lantetix.rf.utils.RFConstant
import com.lantetix.rf.utils.widgets.RecyclerEdge

class ScheduleFragment : RFFragment(), ScheduleContract.ViewCtrl {
    override val reportName: String = "ScheduleFragment"

    /**
     * Null until onCreateView inflates it; onViewCreated relies on it with !!, while onThemeChange
     * and the ViewCtrl callbacks use safe calls, so a call that arrives before inflation does
     * nothing.
     */
    private var binding: FragmentScheduleBinding? = null

    /**
     * Built in onAttach, so any presenter call before attach throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var presenter: ScheduleContract.Presenter

    /**
     * Non-null means an existing schedule is being shown; it picks the starting mode in
     * onViewCreated and decides whether setEditMode may reveal the delete button.
     */
    private var schedule: RFSchedule? = null
    /**
     * Supplies prefilled departure and arrival addresses when no schedule is given; schedule
     * values take priority over it.
     */
    private var builder: RFSchedule.Builder? = null

    /**
     * Returns the fragment for chaining; later calls change this field but not the presenter
     * already created in onAttach.
     */
    fun setSchedule(schedule: RFSchedule): ScheduleFragment {
        this.schedule = schedule
        return this
    }

    fun setBuilder(builder: RFSchedule.Builder): ScheduleFragment {
        this.builder = builder
        return this
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The host must be an RFActivity, otherwise this cast throws ClassCastException.
        presenter = SchedulePresenter(context as RFActivity, this, schedule, builder)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentScheduleBinding.inflate(inflater, container, false)

        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // --- TopBar
        binding!!.fragScheduleTopbar.cellTopbarTitle.text =
            schedule?.name ?: RFConstant.LANG.getText("frag_schedule_title")
        binding!!.fragScheduleTopbar.cellTopbarBtnLeft.setImageResource(R.drawable.ic_arrow_back_black)
        // The button is disabled before onPop so a second quick tap cannot pop twice; nothing in
        // this class enables it again.
        binding!!.fragScheduleTopbar.cellTopbarBtnLeft.setOnClickListener {
            it.isEnabled = false
            presenter.onPop()
        }
        // Starts as "edit" for an existing schedule and "save" for a new one; setEditMode flips
        // this label later.
        binding!!.fragScheduleTopbar.cellTopbarTextRight.text =
            if(schedule != null) RFConstant.LANG.getText("frag_schedule_edit")
            else RFConstant.LANG.getText("frag_schedule_save")
        binding!!.fragScheduleTopbar.cellTopbarTextRight.visibility =
            View.VISIBLE
        // One button both enters edit mode and saves; the presenter decides which, and reports the
        // mode back through setEditMode.
        binding!!.fragScheduleTopbar.cellTopbarTextRight.setOnClickListener {
            presenter.onEditOrSave()
        }

        // --- Name
        binding!!.fragScheduleName.root.visibility =
            if(schedule == null) View.VISIBLE else View.GONE
        // The name row is visible only for a new schedule, because an existing schedule already
        // shows its name as the title.
        binding!!.fragScheduleName.cellLabelTextEditableLabel.text =
            RFConstant.LANG.getText("frag_schedule_name_label")
        binding!!.fragScheduleName.cellLabelTextEditableValue.setPlaceholderText(
            RFConstant.LANG.getText("input_placeholder_optional")
        )
        binding!!.fragScheduleName.cellLabelTextEditableValue.editText?.setText(schedule?.name)
        // Registered after setText, so the prefilled name does not reach the presenter; only later
        // edits call onNameInput.
        binding!!.fragScheduleName.cellLabelTextEditableValue.editText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                presenter.onNameInput(s?.toString())
            }
            override fun afterTextChanged(s: Editable?) {}
        })

        // --- Departure
        binding!!.fragScheduleDepValue.cellLabelTextUpdatableLabel.text =
            RFConstant.LANG.getText("frag_schedule_dep_label")
        binding!!.fragScheduleDepValue.cellLabelTextUpdatableValue.hint =
            RFConstant.LANG.getText("input_placeholder_required")
        binding!!.fragScheduleDepValue.cellLabelTextUpdatableValue.isEnabled =
            schedule == null
        // Suggestions are switched off because the prediction list below the field offers
        // addresses instead.
        binding!!.fragScheduleDepValue.cellLabelTextUpdatableValue.editText?.inputType =
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
        // Prefilled before the watcher below is attached, so this initial text does not trigger
        // onDepartureInput.
        binding!!.fragScheduleDepValue.cellLabelTextUpdatableValue.editText?.setText(
            schedule?.depAddress ?: builder?.depAddress
        )
        // Every text change, including text set later by setDeparture, is passed to
        // onDepartureInput.
        binding!!.fragScheduleDepValue.cellLabelTextUpdatableValue.editText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                presenter.onDepartureInput(s.toString())
            }
            override fun afterTextChanged(s: Editable?) {}
        })
        // Focus on departure shows its prediction list and hides the arrival list, so at most one
        // list is visible at a time. For example, when focus moves from departure to arrival, this
        // listener hides the departure list and the arrival listener shows its own.
        binding!!.fragScheduleDepValue.cellLabelTextUpdatableValue.setOnFocusChangeListener { _, focus ->
            setDepartureList(focus)
            setArrivalList(false)
        }
        binding!!.fragScheduleDepValue.cellLabelTextUpdatableValue.setEndIconDrawable(R.drawable.ic_place_black)
        // The place icon asks the presenter to pick a departure; the icon is hidden for an
        // existing schedule until edit mode turns it on.
        binding!!.fragScheduleDepValue.cellLabelTextUpdatableValue.setEndIconOnClickListener {
            presenter.onDeparturePick()
        }
        binding!!.fragScheduleDepValue.cellLabelTextUpdatableValue.isEndIconVisible =
            schedule == null

        // --- Swap Address
        binding!!.fragScheduleSwapAddress.visibility =
            if(schedule == null) View.VISIBLE else View.GONE
        // Only forwards the tap; any change to the fields has to come back through setDeparture
        // and setArrival.
        binding!!.fragScheduleSwapAddress.setOnClickListener {
            presenter.onAddressSwap()
        }

        // --- Arrival
        binding!!.fragScheduleArvValue.cellLabelTextUpdatableLabel.text =
            RFConstant.LANG.getText("frag_schedule_arv_label")
        binding!!.fragScheduleArvValue.cellLabelTextUpdatableValue.hint =
            RFConstant.LANG.getText("input_placeholder_required")
        binding!!.fragScheduleArvValue.cellLabelTextUpdatableValue.isEnabled =
            schedule == null
        binding!!.fragScheduleArvValue.cellLabelTextUpdatableValue.editText?.inputType =
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
        binding!!.fragScheduleArvValue.cellLabelTextUpdatableValue.editText?.setText(
            schedule?.arvAddress ?: builder?.arvAddress
        )
        binding!!.fragScheduleArvValue.cellLabelTextUpdatableValue.editText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Unlike departure, this field's initial text also comes from the schedule or the
                // builder before the watcher is added, so only user or setArrival changes reach
                // onArrivalInput.
                presenter.onArrivalInput(s?.toString())
            }
            override fun afterTextChanged(s: Editable?) {}
        })
        // Mirror of the departure focus rule: the departure list is always hidden and the arrival
        // list follows focus.
        binding!!.fragScheduleArvValue.cellLabelTextUpdatableValue.setOnFocusChangeListener { _, focus ->
            setDepartureList(false)
            setArrivalList(focus)
        }
        binding!!.fragScheduleArvValue.cellLabelTextUpdatableValue.setEndIconDrawable(R.drawable.ic_place_black)
        binding!!.fragScheduleArvValue.cellLabelTextUpdatableValue.setEndIconOnClickListener {
            presenter.onArrivalPick()
        }
        binding!!.fragScheduleArvValue.cellLabelTextUpdatableValue.isEndIconVisible =
            schedule == null

        // --- RecyclerView: Date fields
        binding!!.fragScheduleRecycler.adapter = presenter.getDateFieldAdapter()
        // Nested scrolling is off so the date list scrolls together with the surrounding scroll
        // container instead of on its own.
        binding!!.fragScheduleRecycler.isNestedScrollingEnabled = false

        // --- RecyclerView: Departure predictions
        binding!!.fragScheduleDepPredicts.adapter = presenter.getDepartureAdapter()
        // Decorations are added to each freshly inflated list, so recreating the view does not
        // stack them.
        binding!!.fragScheduleDepPredicts.addItemDecoration(RecyclerEdge(R.dimen.decorator))

        // --- RecyclerView: Arrival predictions
        binding!!.fragScheduleArvPredicts.adapter = presenter.getArrivalAdapter()
        binding!!.fragScheduleArvPredicts.addItemDecoration(RecyclerEdge(R.dimen.decorator))

        // --- Delete Button
        binding!!.fragScheduleCancelDelete.visibility =
            View.GONE
        // The delete button starts hidden; setEditMode shows it only while editing an existing
        // schedule.
        binding!!.fragScheduleCancelDelete.text =
            RFConstant.LANG.getText("frag_schedule_delete")
        binding!!.fragScheduleCancelDelete.background =
            resHolder.drawableBtnAlert.primary
        binding!!.fragScheduleCancelDelete.setOnClickListener {
            // Disabled before onDelete so a repeated tap cannot send a second delete.
            it.isEnabled = false
            presenter.onDelete()
        }
    }

    override fun onResume() {
        super.onResume()

        presenter.onResume()
    }

    override fun onDestroyView() {
        // Called before super.onDestroyView, so the presenter is torn down while the views still
        // exist.
        presenter.onDestroy()

        super.onDestroyView()
    }

    /**
     * Can run before the view is inflated; the safe calls make such a call do nothing, and colors
     * are then applied on a later theme call.
     */
    override fun onThemeChange(resPack: ResPackage, inDayTime: Boolean) {
        binding?.fragScheduleTopbar?.root?.setBackgroundColor(
            resPack.colorBackground.primary
        )
        binding?.fragScheduleTopbar?.cellTopbarTitle?.setTextColor(
            resPack.colorText.primary
        )
        binding?.fragScheduleTopbar?.cellTopbarBtnLeft?.setColorFilter(
            resPack.colorBrand.primary
        )
        binding?.fragScheduleTopbar?.cellTopbarTextRight?.setTextColor(
            resPack.colorBrand.primary
        )
        binding?.fragScheduleNested?.setBackgroundColor(
            resPack.colorBackground.secondary
        )
        binding?.fragScheduleName?.root?.setBackgroundColor(
            resPack.colorBackground.primary
        )
        binding?.fragScheduleName?.cellLabelTextEditableLabel?.setTextColor(
            resPack.colorText.secondary
        )
        binding?.fragScheduleName?.cellLabelTextEditableValue?.editText?.setTextColor(
            resPack.colorText.primary
        )
        binding?.fragScheduleDepValue?.root?.setBackgroundColor(
            resPack.colorBackground.primary
        )
        binding?.fragScheduleDepValue?.cellLabelTextUpdatableLabel?.setTextColor(
            resPack.colorText.secondary
        )
        binding?.fragScheduleDepValue?.cellLabelTextUpdatableValue?.editText?.setTextColor(
            resPack.colorText.primary
        )
        binding?.fragScheduleDepValue?.cellLabelTextUpdatableValue?.setEndIconTintList(
            ColorStateList.valueOf(resPack.colorIcon.secondary))
        binding?.fragScheduleSwapAddress?.setColorFilter(
            resPack.colorIcon.primary
        )
        binding?.fragScheduleSwapAddress?.setBackgroundColor(
            resPack.colorBackground.primary
        )
        binding?.fragScheduleArvValue?.root?.setBackgroundColor(
            resPack.colorBackground.primary
        )
        binding?.fragScheduleArvValue?.cellLabelTextUpdatableLabel?.setTextColor(
            resPack.colorText.secondary
        )
        binding?.fragScheduleArvValue?.cellLabelTextUpdatableValue?.editText?.setTextColor(
            resPack.colorText.primary
        )
        binding?.fragScheduleArvValue?.cellLabelTextUpdatableValue?.setEndIconTintList(
            ColorStateList.valueOf(resPack.colorIcon.secondary))
        binding?.fragScheduleDepPredicts?.setBackgroundColor(
            resPack.colorBackground.secondary
        )
        binding?.fragScheduleArvPredicts?.setBackgroundColor(
            resPack.colorBackground.secondary
        )
        binding?.fragScheduleCancelDelete?.setTextColor(
            resPack.colorBtnText.primary
        )
    }

    /**
     * Every editable control follows the flag. For an existing schedule with enableEdit true, the
     * label becomes "save", the name row, swap button, pick icons and delete button appear, and
     * the address fields are enabled. For a new schedule, delete stays hidden whatever the flag
     * is.
     */
    override fun setEditMode(enableEdit: Boolean) {
        binding?.fragScheduleTopbar?.cellTopbarTextRight?.text =
            if(enableEdit) RFConstant.LANG.getText("frag_schedule_save")
            else RFConstant.LANG.getText("frag_schedule_edit")
        binding?.fragScheduleName?.root?.visibility =
            if(enableEdit) View.VISIBLE else View.GONE
        binding?.fragScheduleDepValue?.cellLabelTextUpdatableValue?.isEnabled =
            enableEdit
        binding?.fragScheduleDepValue?.cellLabelTextUpdatableValue?.isEndIconVisible =
            enableEdit
        binding?.fragScheduleArvValue?.cellLabelTextUpdatableValue?.isEnabled =
            enableEdit
        binding?.fragScheduleArvValue?.cellLabelTextUpdatableValue?.isEndIconVisible =
            enableEdit
        binding?.fragScheduleSwapAddress?.visibility =
            if(enableEdit) View.VISIBLE else View.GONE
        binding?.fragScheduleCancelDelete?.visibility =
            if(enableEdit && schedule != null) View.VISIBLE else View.GONE
    }

    override fun setDeparture(address: String?) {
        // setText fires the watcher registered in onViewCreated, so the presenter also receives
        // this address through onDepartureInput.
        binding?.fragScheduleDepValue?.cellLabelTextUpdatableValue?.editText?.setText(address)
    }

    override fun setArrival(address: String?) {
        // Like setDeparture, this setText calls back into onArrivalInput with the new address.
        binding?.fragScheduleArvValue?.cellLabelTextUpdatableValue?.editText?.setText(address)
    }

    override fun setDepartureList(isVisible: Boolean) {
        // GONE rather than INVISIBLE, so a hidden list takes no space and the fields below move
        // up.
        binding?.fragScheduleDepPredicts?.visibility =
            if(isVisible) View.VISIBLE else View.GONE
    }

    override fun setArrivalList(isVisible: Boolean) {
        // Called by the focus listeners and by the presenter, so the last caller decides whether
        // the arrival list is shown.
        binding?.fragScheduleArvPredicts?.visibility =
            if(isVisible) View.VISIBLE else View.GONE
    }
}
