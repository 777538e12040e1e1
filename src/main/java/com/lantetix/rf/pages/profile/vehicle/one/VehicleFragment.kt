/*
 * Shows a form for adding or editing one vehicle (nickname, license plate, plate state and, when
 * the app config requires it, a transponder id) and forwards every user action to a
 * VehicleContract presenter. The presenter is built in onAttach from the values set through the
 * two builder-style setters, so those setters must run before the fragment is attached.
 * onViewCreated wires each field to a presenter callback and colors the plate and transponder
 * boxes from the validity the presenter returns. The presenter calls back through switchEditMode
 * and onVehicleUpdated, and a camera scanner child fragment feeds scanned transponder ids into the
 * form through fetchCameraInput. Closing the screen posts the "update_vehicles" and
 * "update_profile" fragment results so other screens can refresh.
 */
package com.lantetix.rf.pages.profile.vehicle.one

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.lantetix.core.dialog.RxDialog
import com.lantetix.core.entities.user.VehicleInfo
import com.lantetix.core.services.providers.RFLog
import com.lantetix.rf.R
import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.apis.abstracts.RFFragment
import com.lantetix.rf.databinding.FragmentVehicleBinding
import com.lantetix.rf.entities.internal.ResPackage
import com.lantetix.rf.pages.scanner.ScannerFragment
import com.lantetix.rf.services.providers.RFPreferenceProvider
import com.lantetix.rf.services.providers.RFRegionProvider
import com.lantetix.rf.services.providers.RFUserProvider
import com.lantetix.rf.utils.RFConstant
import com.lantetix.rf.utils.isDayTime
import com.lantetix.rf.utils.wrapBoxColor
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.HashMap
import java.util.concurrent.TimeUnit

class VehicleFragment : RFFragment(), VehicleContract.ViewCtrl {
    /**
     * Used as the log tag in onViewCreated.
     */
    override val reportName: String = "VehicleFragment"
    private lateinit var presenter: VehicleContract.Presenter
    /**
     * Non-null only between onCreateView and onDestroyView; the `!!` uses in onViewCreated rely on
     * that window.
     */
    private var binding: FragmentVehicleBinding? = null
    /**
     * Null means a new vehicle is being added; non-null means an existing one is shown, which also
     * makes the fields start read-only.
     */
    private var vehicleInfo: VehicleInfo? = null
    /**
     * The three box colors stay 0 until onViewCreated fills them from the region resource pack;
     * the text watchers read them afterwards.
     */
    private var boxColorDefault = 0
    private var boxColorValid = 0
    private var boxColorInvalid = 0
    private var scanner: ScannerFragment? = null
    /**
     * Mirrors the last result of transponderCameraClick, so the delayed stop in fetchCameraInput
     * only toggles the camera when it is believed to be on.
     */
    private var isScannerRunning = false
    /**
     * True during onboarding: the right top-bar text becomes "skip", the save-and-proceed button
     * is shown and the title stays the "add" title after updates.
     */
    private var isFirstLaunch = false
    private val textWatchers: HashMap<AppCompatEditText, TextWatcher> = HashMap()

    /**
     * Must be called before the fragment attaches, because onAttach passes the current value into
     * the presenter once.
     */
    fun setVehicleInfo(vehicleInfo: VehicleInfo?): VehicleFragment {
        this.vehicleInfo = vehicleInfo
        return this
    }

    /**
     * Same ordering rule as setVehicleInfo: the presenter receives this flag only in onAttach.
     */
    fun setFirstLaunch(isFirstLaunch: Boolean): VehicleFragment {
        this.isFirstLaunch = isFirstLaunch
        return this
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast requires the host activity to be an RFActivity; any other host throws a
        // ClassCastException here.
        presenter = VehiclePresenter(context as RFActivity, this, vehicleInfo, isFirstLaunch)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentVehicleBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val resPack = RFRegionProvider.getResPack(requireContext())
        RFLog.d(reportName, "onViewCreated")

        activity?.window?.statusBarColor = ContextCompat.getColor(requireContext(), R.color.branding_primary)
        boxColorDefault = Color.LTGRAY
        boxColorValid = resPack.colorGreenText.primary
        boxColorInvalid = resPack.colorAccent.primary

        binding!!.fragVehicleTopbar.apply {
            cellTopbarTitle.text = when {
                // A new vehicle shows the "add" title; an existing one shows its display name,
                // falling back to the generic title when the name is null.
                vehicleInfo == null -> RFConstant.LANG.getText("frag_vehicle_title_add")
                else -> vehicleInfo?.displayName ?: RFConstant.LANG.getText("frag_vehicle_title")
            }

            cellTopbarBtnLeft.setImageResource(R.drawable.ic_arrow_back_black)
            cellTopbarBtnLeft.setOnClickListener {
                // Posting both results before popping lets the vehicle list and profile screens
                // reload even if nothing was saved.
                fragmentManager?.setFragmentResult("update_vehicles", Bundle())
                fragmentManager?.setFragmentResult("update_profile", Bundle())
                presenter.pop()
            }

            // Three cases: onboarding shows "skip", a new vehicle shows "save", an existing
            // vehicle shows "edit"; switchEditMode later swaps between "save" and "edit".
            cellTopbarTextRight.text = RFConstant.LANG.getText(
                when {
                    isFirstLaunch -> "frag_vehicle_skip"
                    vehicleInfo == null -> "frag_vehicle_save"
                    else -> "frag_vehicle_edit"
                }
            )
            cellTopbarTextRight.setOnClickListener {
                // During onboarding the right text acts as a skip and leaves like the back button;
                // otherwise it toggles edit or save through the presenter.
                if (isFirstLaunch) {
                    fragmentManager?.setFragmentResult("update_vehicles", Bundle())
                    fragmentManager?.setFragmentResult("update_profile", Bundle())
                    presenter.pop()
                } else {
                    presenter.editOrSave()
                }
            }
            cellTopbarTextRight.visibility = View.VISIBLE
        }

        // Vehicle Nickname
        binding!!.fragVehicleNickname.apply {
            cellLabelTextEditableLabel.visibility = View.GONE
            cellLabelTextEditableValue.hint = RFConstant.LANG.getText("frag_vehicle_nickname")
            cellLabelTextEditableValue.setHintTextColor(ColorStateList.valueOf(resPack.colorButtonText.secondary))
            cellLabelTextEditableValue.isExpandedHintEnabled = false
            cellLabelTextEditableValue.editText?.setText(vehicleInfo?.nickName ?: "")
            cellLabelTextEditableValue.placeholderText = RFConstant.LANG.getText("input_vehicle_name_required")
            cellLabelTextEditableValue.setPlaceholderTextColor(ColorStateList.valueOf(resPack.colorTextInsideTextBox.primary))
            // Fields start editable only for a new vehicle; an existing vehicle becomes editable
            // when the presenter calls switchEditMode(true).
            cellLabelTextEditableValue.isEnabled = vehicleInfo == null
            llc.setBackgroundColor(resPack.colorContainerBackground.primary)
            cellLabelTextEditableValue.editText?.addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Leading and trailing spaces are removed before the presenter sees the name,
                    // so "  Car " arrives as "Car".
                    val name = s?.trim()?.toString()
                    presenter.onNicknameInput(name)
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun afterTextChanged(s: Editable?) {}
            })
        }

        // Vehicle Plate
        binding!!.fragVehiclePlate.apply {
            root.setPadding(dimensionCompat(R.dimen.edge_m), dimensionCompat(R.dimen.edge_s), 0, dimensionCompat(R.dimen.edge_xs))
            cellLabelTextEditableLabel.visibility = View.GONE
            cellLabelTextEditableValue.hint = RFConstant.LANG.getText("frag_vehicle_plate_label")
            cellLabelTextEditableValue.isExpandedHintEnabled = false
            cellLabelTextEditableValue.placeholderText = if (RFConstant.APP_CONFIG.licensePlateRequired) {
                RFConstant.LANG.getText("input_license_plate_required")
            } else {
                RFConstant.LANG.getText("input_placeholder_optional")
            }
            cellLabelTextEditableValue.setPlaceholderTextColor(ColorStateList.valueOf(resPack.colorTextInsideTextBox.primary))
            cellLabelTextEditableValue.isEnabled = vehicleInfo == null
            // Uppercase letters and digits only; see getInputFilter for how rejected input is
            // dropped.
            cellLabelTextEditableValue.editText?.filters = arrayOf(getInputFilter("^[A-Z0-9]*$"))
            cellLabelTextEditableValue.editText?.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
            cellLabelTextEditableValue.editText?.setText(vehicleInfo?.plateNumber)
            cellLabelTextEditableValue.editText?.addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // The presenter both stores the plate and reports whether it is valid; blank
                    // text always resets to the default box color, whatever the presenter returns.
                    val isValid = presenter.onLicensePlateInput(s?.toString())
                    when {
                        s.isNullOrBlank() -> cellLabelTextEditableValue.wrapBoxColor(boxColorDefault)
                        isValid -> cellLabelTextEditableValue.wrapBoxColor(boxColorDefault, boxColorValid)
                        else -> cellLabelTextEditableValue.wrapBoxColor(boxColorInvalid)
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun afterTextChanged(s: Editable?) {}
            })
        }

        // Vehicle State
        binding!!.fragVehicleState.apply {
            cellProfileVehiclePagerContainer.backgroundTintList = ColorStateList.valueOf(resPack.colorMenuIcon.primary)
            root.setPadding(0, dimensionCompat(R.dimen.edge_s), dimensionCompat(R.dimen.edge_m), dimensionCompat(R.dimen.edge_s))
            // The adapter and the index lookup both come from the presenter, so positions reported
            // by onItemSelected refer to the same list used for the initial selection.
            cellLabelSelectionSpinner.adapter = presenter.stateAdapter()
            cellLabelSelectionSpinner.isEnabled = vehicleInfo == null
            cellLabelSelectionSpinner.setBackgroundColor(resPack.colorContainerBackground.primary)
            cellLabelSelectionSpinner.setSelection(presenter.indexOfState(vehicleInfo?.plateState))
            cellLabelSelectionSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    presenter.onStateSelected(position)
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
        }

        // Vehicle Transponder
        binding!!.fragVehicleTransponder.apply {
            // Without the transponder requirement the whole transponder row is hidden and none of
            // its listeners are attached.
            if (!RFConstant.APP_CONFIG.transponderRequired) {
                root.visibility = View.GONE
            } else {
                llc.setBackgroundColor(resPack.colorContainerBackground.primary)
                cellLabelTextUpdatableLabel.visibility = View.GONE
                cellLabelTextUpdatableValue.hint = RFConstant.LANG.getText("frag_vehicle_transponder_label")
                cellLabelTextUpdatableValue.isExpandedHintEnabled = false
                // The camera icon is offered only while the field can be edited; switchEditMode
                // toggles it together with isEnabled.
                cellLabelTextUpdatableValue.isEndIconVisible = vehicleInfo == null
                cellLabelTextUpdatableValue.setEndIconDrawable(R.drawable.ic_camera_black)
                cellLabelTextUpdatableValue.setEndIconTintList(ColorStateList.valueOf(Color.GRAY))
                cellLabelTextUpdatableValue.setEndIconOnClickListener {
                    // The icon turns brand-colored when the camera was turned on and gray when it
                    // was turned off or permission is still missing.
                    cellLabelTextUpdatableValue.setEndIconTintList(
                        ColorStateList.valueOf(
                            if (transponderCameraClick()) {
                                resHolder.colorBrand.primary
                            } else {
                                Color.GRAY
                            }
                        )
                    )
                    presenter.closeKeyboard()
                }
                cellLabelTextUpdatableValue.placeholderText = RFConstant.LANG.getText(
                    if (RFConstant.APP_CONFIG.transponderRequired) {
                        "input_transponder_id_required"
                    } else {
                        "input_placeholder_optional"
                    }
                )
                cellLabelTextUpdatableValue.setPlaceholderTextColor(ColorStateList.valueOf(resPack.colorTextInsideTextBox.primary))
                cellLabelTextUpdatableValue.editText?.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
                cellLabelTextUpdatableValue.editText?.filters = arrayOf(getInputFilter("^[A-Z0-9]*$"))
                cellLabelTextUpdatableValue.editText?.setText(vehicleInfo?.transponderId)
                cellLabelTextUpdatableValue.isEnabled = vehicleInfo == null
                cellLabelTextUpdatableValue.editText?.addTextChangedListener(object : TextWatcher {
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        // Same coloring rule as the plate field: blank resets, valid adds the
                        // valid color, anything else shows the invalid color.
                        val isValid = presenter.onTransponderInput(s?.toString())
                        when {
                            s.isNullOrBlank() -> cellLabelTextUpdatableValue.wrapBoxColor(boxColorDefault)
                            isValid -> cellLabelTextUpdatableValue.wrapBoxColor(boxColorDefault, boxColorValid)
                            else -> cellLabelTextUpdatableValue.wrapBoxColor(boxColorInvalid)
                        }
                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                    override fun afterTextChanged(s: Editable?) {}
                })
            }
        }

        binding!!.llcPlate.setBackgroundColor(resPack.colorContainerBackground.primary)

        // Vehicle Scanner
        if (!RFConstant.APP_CONFIG.transponderRequired) {
            binding!!.fragVehicleScanner.visibility = View.GONE
        } else {
            // The `as` cast is non-null, so when the transponder is required the layout must
            // contain a ScannerFragment under this id or this line throws.
            scanner = childFragmentManager.findFragmentById(R.id.frag_vehicle_scanner) as ScannerFragment
            // Every scanned value is routed to fetchCameraInput, which fills the transponder field
            // and schedules the camera to stop.
            scanner?.setPlaceholder(presenter.getTransponderPlaceholder())
                ?.setScanFormat(RFConstant.APP_CONFIG.transponderFormat)
                ?.setValueListener(this::fetchCameraInput)
        }

        // Preferred Button
        binding!!.fragVehiclePreferred.apply {
            // Hidden at first; switchEditMode shows it whenever the form is not in edit mode.
            visibility = View.GONE
            text = RFConstant.LANG.getText("frag_vehicle_preferred")
            background = resHolder.drawableBtn.primary
            setOnClickListener {
                // Disabled on click so repeated taps cannot send several preferred requests;
                // nothing here re-enables it.
                it.isEnabled = false
                presenter.onPreferred()
            }
        }

        // Delete Button
        binding!!.fragVehicleDelete.apply {
            text = RFConstant.LANG.getText("frag_vehicle_delete")
            background = resHolder.drawableBtnAlert.primary
            setOnClickListener {
                RxDialog.Builder(
                    requireActivity(),
                    if (activity?.isDayTime() == false) {
                        R.style.DialogNightTheme
                    } else {
                        R.style.DialogDayTheme
                    }
                )
                    .setTitle(RFConstant.LANG.getText("frag_vehicle_delete_title"))
                    .setMessage(RFConstant.LANG.getText("frag_vehicle_delete_desc"))
                    .setNegativeButton(RFConstant.LANG.getText("frag_vehicle_delete_negative")) { dialog, _ ->
                        dialog.dismiss()
                    }
                    .setPositiveButton(RFConstant.LANG.getText("frag_vehicle_delete_positive")) { dialog, _ ->
                        dialog.dismiss()
                        // The delete request reaches the presenter only through the positive
                        // button; the negative button just closes the dialog.
                        presenter.onDelete()
                    }
                    .create()
                    .show()
            }
            // Hidden at first; switchEditMode shows it only when editing an existing vehicle.
            visibility = View.GONE
        }

        // Save Button
        binding!!.fragVehicleSave.apply {
            // The save-and-proceed button exists only for the onboarding flow.
            visibility = if (isFirstLaunch) {
                View.VISIBLE
            } else {
                View.GONE
            }
            text = RFConstant.LANG.getText("frag_vehicle_save_n_proceed")
            background = resHolder.drawableBtn.primary
            setOnClickListener {
                presenter.onFirstSave()
            }
        }

        // First Load
        binding?.fragVehicleScanTransponder?.setOnClickListener { transponderCameraClick() }
        binding?.fragVehicleNext?.setOnClickListener { presenter.onFirstSave() }

        binding?.fragVehicleSkip?.setTextColor(resPack.colorContainerBackground.secondary)
        binding?.fragVehicleSkip?.setOnClickListener {
            presenter.showAccountSetupComplete()
        }

        // The first-load panel appears only on the first login when the current user has no
        // vehicles yet.
        if (RFPreferenceProvider.isFirstLogin(requireContext()) && RFUserProvider.currentUser().vehicles.size == 0) {
            binding?.llFirstLoad?.visibility = View.VISIBLE
        } else {
            binding?.llFirstLoad?.visibility = View.GONE
        }

        // Edit Mode
        if (vehicleInfo != null) {
            // An existing vehicle triggers the same presenter call as the right top-bar text, so
            // the presenter sets the initial mode through switchEditMode.
            presenter.editOrSave()
        }
    }

    /**
     * Recolors the screen whenever the theme changes; safe calls are used because this can run
     * when no view exists.
     */
    override fun onThemeChange(resPack: ResPackage, inDayTime: Boolean) {
        binding?.fragVehicleTopbar?.root?.setBackgroundColor(resPack.colorBrand.primary)
        binding?.fragVehicleTopbar?.cellTopbarBtnLeft?.setColorFilter(resPack.colorTextOnPrimary.primary)
        binding?.fragVehicleTopbar?.cellTopbarTitle?.setTextColor(resPack.colorTextOnPrimary.primary)
        binding?.fragVehicleTopbar?.cellTopbarTextRight?.setTextColor(resPack.colorTextOnPrimary.primary)
        binding?.fragVehicleMain?.setBackgroundColor(resPack.colorBackground.primary)

        binding?.fragVehicleNickname?.cellLabelTextEditableValue?.setHintTextColor(ColorStateList.valueOf(resPack.colorText.secondary))
        binding?.fragVehicleNickname?.cellLabelTextEditableValue?.editText?.setTextColor(resPack.colorText.primary)

        binding?.fragVehiclePlate?.cellLabelTextEditableValue?.setHintTextColor(ColorStateList.valueOf(resPack.colorAccent.primary))
        binding?.fragVehiclePlate?.cellLabelTextEditableValue?.editText?.setTextColor(resPack.colorText.primary)

        binding?.fragVehicleState?.root?.setBackgroundColor(resPack.colorContainerBackground.primary)

        binding?.fragVehicleTransponder?.cellLabelTextUpdatableValue?.setHintTextColor(ColorStateList.valueOf(resPack.colorContainerBackground.secondary))
        binding?.fragVehicleTransponder?.cellLabelTextUpdatableValue?.editText?.setTextColor(resPack.colorText.primary)

        binding?.fragVehicleScanner?.setBackgroundColor(resPack.colorBackground.secondary)

        binding?.fragVehiclePreferred?.setTextColor(resPack.colorBtnText.primary)
        binding?.fragVehicleDelete?.setTextColor(resPack.colorBtnText.primary)
        binding?.fragVehicleSave?.setTextColor(resPack.colorBtnText.primary)

        // Both branches style the next and scan buttons the same way; only the day branch also
        // resets the skip button text and color.
        if (inDayTime) {
            binding?.fragVehicleNext?.background = resPack.drawableBtn.primary
            binding?.fragVehicleNext?.setTextColor(resPack.colorButtonText.primary)
            binding?.fragVehicleNext?.text = RFConstant.LANG.getText("frag_sign_up_next")

            binding?.fragVehicleSkip?.text = RFConstant.LANG.getText("frag_vehicle_skip_for_now")
            binding?.fragVehicleSkip?.setTextColor(resPack.colorContainerBackground.secondary)

            binding?.fragVehicleScanTransponder?.background = resPack.drawableBtn.primary
            binding?.fragVehicleScanTransponder?.setTextColor(resPack.colorButtonText.primary)
            binding?.fragVehicleScanTransponder?.text = RFConstant.LANG.getText("frag_vehicle_scan_transponder")
        } else {
            binding?.fragVehicleNext?.background = resPack.drawableBtn.primary
            binding?.fragVehicleNext?.setTextColor(resPack.colorButtonText.primary)
            binding?.fragVehicleNext?.text = RFConstant.LANG.getText("frag_sign_up_next")

            binding?.fragVehicleScanTransponder?.background = resPack.drawableBtn.primary
            binding?.fragVehicleScanTransponder?.setTextColor(resPack.colorButtonText.primary)
            binding?.fragVehicleScanTransponder?.text = RFConstant.LANG.getText("frag_vehicle_scan_transponder")
        }
    }

    override fun onDestroyView() {
        // Posted again here so the vehicle and profile screens refresh however this view is left.
        fragmentManager?.setFragmentResult("update_vehicles", Bundle())
        fragmentManager?.setFragmentResult("update_profile", Bundle())
        textWatchers.forEach { (editText, textWatcher) ->
            editText.removeTextChangedListener(textWatcher)
        }
        // Cancels a pending camera stop so its callback does not run against a destroyed view.
        scannerDisposable?.dispose()
        // Cleared before super so later callbacks through safe calls do nothing instead of
        // touching a dead view.
        binding = null
        super.onDestroyView()
    }

    override fun switchEditMode(isEdit: Boolean) {
        // Editing shows "save" on the right, viewing shows "edit", matching what the next tap will
        // do.
        binding?.fragVehicleTopbar?.cellTopbarTextRight?.text = RFConstant.LANG.getText(if (isEdit) "frag_vehicle_save" else "frag_vehicle_edit")
        binding?.fragVehicleNickname?.cellLabelTextEditableValue?.isEnabled = isEdit
        binding?.fragVehiclePlate?.cellLabelTextEditableValue?.isEnabled = isEdit
        binding?.fragVehicleState?.cellLabelSelectionSpinner?.isEnabled = isEdit
        binding?.fragVehicleState?.root?.setBackgroundColor(if (isEdit) resHolder.colorContainerBackground.secondary else Color.TRANSPARENT)
        binding?.fragVehicleTransponder?.cellLabelTextUpdatableValue?.isEnabled = isEdit
        binding?.fragVehicleTransponder?.cellLabelTextUpdatableValue?.isEndIconVisible = isEdit
        binding?.fragVehiclePreferred?.visibility = if (isEdit) View.GONE else View.VISIBLE
        // Delete is shown only while editing an existing vehicle; a new vehicle has nothing to
        // delete.
        binding?.fragVehicleDelete?.visibility = if (!isEdit || vehicleInfo == null) View.GONE else View.VISIBLE
    }

    /**
     * setText here fires the field text watchers, so the presenter's input methods rerun and the
     * plate and transponder boxes are recolored from the new values.
     */
    override fun onVehicleUpdated(vehicleInfo: VehicleInfo) {
        binding?.fragVehicleTopbar?.cellTopbarTitle?.apply {
            // During onboarding the title keeps the "add" text even after a vehicle is returned.
            text = if (isFirstLaunch) {
                RFConstant.LANG.getText("frag_vehicle_title_add")
            } else {
                vehicleInfo.displayName ?: RFConstant.LANG.getText("frag_vehicle_title")
            }
        }
        binding?.fragVehiclePlate?.cellLabelTextEditableValue?.editText?.setText(vehicleInfo.plateNumber)
        binding?.fragVehicleTransponder?.cellLabelTextUpdatableValue?.editText?.setText(vehicleInfo.transponderId)
        binding?.fragVehicleNickname?.cellLabelTextEditableValue?.editText?.setText(vehicleInfo.nickName)
    }

    /**
     * An InputFilter returns null to keep the typed text and "" to drop it; `matches` tests the
     * whole inserted chunk, so pasting "AB-12" drops all five characters, not only the dash.
     */
    private fun getInputFilter(allowedRegex: String) = InputFilter { source, _, _, _, _, _ ->
        if (source == null || source.matches(Regex(allowedRegex))) {
            null
        } else {
            ""
        }
    }

    /**
     * Guards the camera state changes, since this is called from the end icon, the scan button and
     * the delayed stop in fetchCameraInput.
     */
    @Synchronized
    private fun transponderCameraClick(): Boolean {
        val context = context
        // A missing context is treated like a denied camera permission, so the camera is never
        // toggled without one.
        return if (context == null || ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            val activity = activity
            // When the system says a rationale should be shown, the user gets a toast and is sent
            // to this app's settings page instead of seeing another prompt.
            if (activity != null && ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) {
                Toast.makeText(context, RFConstant.LANG.getText("frag_permissions_camera_scan_text"), Toast.LENGTH_LONG).show()
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                // Builds a "package:" URI with the app's package name, which is the form the
                // application-details settings screen expects.
                val uri = Uri.fromParts("package", activity.applicationInfo?.packageName.toString(), null)
                intent.data = uri
                activity.startActivity(intent)
                isScannerRunning = false
            } else {
                // Request code 101 identifies this camera permission request in the permission
                // result.
                activity?.requestPermissions(
                    mutableListOf(
                        Manifest.permission.CAMERA
                    ).toTypedArray(),
                    101
                )
                isScannerRunning = false
            }
            // Both permission branches set the flag to false, so this returns false until
            // permission is granted and the user taps again.
            isScannerRunning
        } else {
            val scanner = scanner
            if (scanner != null) {
                // With permission granted the scanner switches the camera on or off and its
                // returned state becomes the result.
                isScannerRunning = scanner.toggleCamera()
                isScannerRunning
            } else {
                // No scanner exists when the transponder is not required, so the camera reports as
                // not running.
                false
            }
        }
    }

    /**
     * Holds the pending three-second camera stop; null when none is scheduled.
     */
    private var scannerDisposable: Disposable? = null

    // Shows the scanned transponder id and stops the running camera after a short delay
    private fun fetchCameraInput(value: String) {
        // Setting the text fires the transponder watcher, so a scanned id is validated and colored
        // like typed input.
        binding?.fragVehicleTransponder?.cellLabelTextUpdatableValue?.editText?.setText(value)
        // Cancelling the previous timer makes each scan restart the countdown: scans at 0 s and 2
        // s stop the camera at 5 s, not at 3 s.
        if (scannerDisposable != null && scannerDisposable?.isDisposed != true) {
            scannerDisposable?.dispose()
        }
        scannerDisposable = Single.timer(3L, TimeUnit.SECONDS, Schedulers.computation())
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Cleared first so the field never points at a finished timer.
                scannerDisposable = null
                if (isScannerRunning) {
                    // Because the camera is running, this toggle switches it off; the icon is then
                    // reset to gray to match.
                    transponderCameraClick()
                    binding?.fragVehicleTransponder?.cellLabelTextUpdatableValue?.setEndIconTintList(ColorStateList.valueOf(Color.GRAY))
                }
            }, {
            })
    }

    override fun onDestroy() {
        // Lets the presenter release its own resources before the fragment is torn down.
        presenter.onDestroy()
        super.onDestroy()
    }

    override fun onDetach() {
        super.onDetach()
    }
}
