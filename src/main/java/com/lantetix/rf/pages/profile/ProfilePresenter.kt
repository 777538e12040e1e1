/*
 * Runs the profile screen as one object that is both the presenter the view controller calls and
 * the RecyclerView adapter for its rows. Row count, row types and row data come from
 * interactor.displayable; getItemViewType turns each row's type code into a cell class in
 * onCreateViewHolder, and each cell reads and writes its value through the row's getter and
 * setter. The isEditing flag is flipped by onEditOrSave and saveProfile, and cells read it only
 * while binding, so each change is followed by notifyDataSetChanged. Subscriptions that outlive
 * one cell go into gcDisposable, and navigation goes through the activity's router.
 */
package com.lantetix.rf.pages.profile

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextWatcher
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast
import androidx.annotation.LayoutRes
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.doOnTextChanged
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target.SIZE_ORIGINAL
import com.lantetix.core.dialog.RxDialog
import com.lantetix.core.entities.user.BioIdentity
import com.lantetix.core.entities.user.RFUser
import com.lantetix.core.entities.user.VehicleInfo
import com.lantetix.core.services.providers.RFLog
import com.lantetix.rf.R
import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.apis.abstracts.RFRecyclerAdapter
import com.lantetix.rf.apis.abstracts.RFRecyclerHolder
import com.lantetix.rf.databinding.CellCentralStringBinding
import com.lantetix.rf.databinding.CellLabelEditIconBinding
import com.lantetix.rf.databinding.CellLabelTextEditableOutlinedBinding
import com.lantetix.rf.databinding.CellLabelTextStatusOutlinedBinding
import com.lantetix.rf.databinding.CellLayoutRoundedTopBinding
import com.lantetix.rf.databinding.CellProfilePictureMainBinding
import com.lantetix.rf.pages.display.DisplayContract
import com.lantetix.rf.pages.display.DisplayFragment
import com.lantetix.rf.pages.main.MainFragment
import com.lantetix.rf.pages.profile.camera.ProfileCameraFragment
import com.lantetix.rf.pages.profile.vehicle.car.CarFragment
import com.lantetix.rf.pages.web.WebFragment
import com.lantetix.rf.services.holders.RFRouterHolder
import com.lantetix.rf.services.providers.RFRegionProvider
import com.lantetix.rf.services.providers.RFUserProvider
import com.lantetix.rf.utils.RFConstant
import com.lantetix.rf.utils.widgets.ScalableViewPager
import com.lantetix.rf.utils.wrapBoxColor
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference

/**
 * The user is handed both to the interactor and to the camera screen that verifyUser opens, so
 * both work on the same account object.
 */
class ProfilePresenter(
    internal val viewCtrl: ProfileContract.ViewCtrl,
    context: Context,
    private val user: RFUser
) : RFRecyclerAdapter(), ProfileContract.Presenter {
    /**
     * The context is cast with as?, so a context that is not an RFActivity gives a null reference
     * from the start; calls written as activity?. then do nothing, while calls written as
     * activity!! throw.
     */
    private val activityRef: WeakReference<RFActivity?> = WeakReference(context as? RFActivity)
    /**
     * Read anew on every access, so a value fetched once may be null on the next read if the
     * activity has been collected.
     */
    internal val activity: RFActivity? get() = activityRef.get()
    /**
     * Holds the save, edit, status, camera and delete subscriptions started from this presenter
     * and its cells, so they are not tied to one cell's recycling.
     */
    private val gcDisposable: CompositeDisposable = CompositeDisposable()
    /**
     * Built on first use, which in practice is the first getItemCount or getItemViewType call from
     * the RecyclerView.
     */
    internal val interactor: ProfileContract.Interactor by lazy { ProfileInteractor(user, context) }
    private var isInBackground: Boolean = false
    /**
     * False means the profile is read-only. Cells copy it into enabled state, visibility and
     * colours only in onBind, so a change shows only after notifyDataSetChanged.
     */
    internal var isEditing: Boolean = false
    internal var TAG = "ProfilePresenter"

    /**
     * The presenter hands itself out, so whatever the view attaches is this same object with the
     * same isEditing state.
     */
    override fun getAdapter(): RecyclerView.Adapter<out RecyclerView.ViewHolder> = this
    /**
     * When editing, leaving asks first: the cancel button only closes the dialog and stays on the
     * profile, while the discard button closes it and slides back to MainFragment. When not
     * editing, it goes back at once.
     */
    override fun onPop() {
        Log.d("ProfilePresenter", "onPop")

        if(isEditing){
            activity?.apply {
                // The dialog theme follows the activity's day or night flag.
                RxDialog.Builder(this, if(this.isDayTime) R.style.DialogDayTheme else R.style.DialogNightTheme)
                    .setMessage(RFConstant.LANG.getText("frag_profile_discard_save_msg"))
                    .setNegativeButton(RFConstant.LANG.getText("frag_profile_discard_save_cancel")){
                        dialog: DialogInterface, _: Int ->
                        dialog.dismiss()
                    }
                    .setPositiveButton(RFConstant.LANG.getText("frag_profile_discard_save_discard")){
                        dialog: DialogInterface, _: Int ->
                        dialog.dismiss()
                        // Inside apply the receiver is the activity, so the presenter's activity
                        // is named explicitly and read again when the button is pressed.
                        this@ProfilePresenter.activity?.router?.push(MainFragment(), RFRouterHolder.Animation.LEFT_SLIDE)
                    }
                    .create().show()
            }
        }else{
            activity?.router?.push(MainFragment(), RFRouterHolder.Animation.LEFT_SLIDE)
        }

    }

    /**
     * Toggles between viewing and editing. It builds an Observable of Boolean where true means
     * flip isEditing and false means keep it, picks the chain by the current mode, and subscribes
     * once at the end; dialogs shown along the way decide the value.
     */
    @SuppressLint("NotifyDataSetChanged")
    override fun onEditOrSave() {
        // Shown before either branch runs, and not cancelable, so each branch below has to dismiss
        // it or the error handler has to make it closable.
        val progressDialog = RxDialog.Builder(activity!!, if(activity?.isDayTime == false) R.style.DialogNightTheme else R.style.DialogDayTheme)
            .setMessage(RFConstant.LANG.getText("frag_profile_save_account_profile"))
            .setCancelable(false)
            .create()

        progressDialog.show()

        // Only prepared here; it is created and shown only when the UUID lookup emits a value.
        val builderBasicErrorDialog = RxDialog.Builder(activity!!, if(activity?.isDayTime == false) R.style.DialogNightTheme else R.style.DialogDayTheme)
            .setTitle(RFConstant.LANG.getText("frag_sign_up_field_email_exists_title"))
            .setMessage(RFConstant.LANG.getText("frag_sign_up_field_email_exists_body"))
            .setPositiveButton(RFConstant.LANG.getText("frag_sign_up_field_email_exists_positive")) { dialog: DialogInterface, _: Int ->
                dialog.dismiss()
            }
            .setCancelable(false)
        // In edit mode this chain validates and checks the account before saving; in view mode it
        // decides whether editing may start.
        val rxVerifyEmailChange: Observable<Boolean> =
        if (this.isEditing) {
            val act = activity ?: return
            val layoutBuilderErrorDialog = RxDialog.Builder(act, if(activity?.isDayTime == false) R.style.DialogNightTheme else R.style.DialogDayTheme)
            // The result is read as a pair: first is the pass flag and second is the title shown
            // when validation fails. It is observed on the main thread because both branches show
            // dialogs.
            interactor.validateProfileDetails().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .flatMap {
                    if (it.first) {
                        // An emitted UUID is handled as the case where the email is already taken:
                        // the email-exists dialog is shown and false keeps edit mode on. The save
                        // itself is reached through the error handler further down.
                        interactor.getUUID().subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .flatMap {
                                progressDialog.dismiss()
                                builderBasicErrorDialog.create().show()
                                Observable.just(false)
                            }
                            .flatMap { accepted ->
                                progressDialog.dismiss()
                                // Passes the value on unchanged after dismissing the progress
                                // dialog a second time.
                                Observable.just(accepted)
                            }
                    } else {
                        // Validation failed: the failure text becomes the dialog title, and false
                        // leaves the fields editable so the user can correct them.
                        progressDialog.dismiss()
                        layoutBuilderErrorDialog
                            .setTitle(it.second)
                            .setPositiveButton(RFConstant.LANG.getText("confirm_understanding_action")) { dialog: DialogInterface, _: Int ->
                                dialog.dismiss()
                            }
                            .setCancelable(true)
                            .create().show()
                        Observable.just(false)
                    }
                }
        }
    else{
            // Entering edit mode. When the app config asks for verification, the user must confirm
            // and pass the camera check first; otherwise editing starts at once.
            if(RFConstant.APP_CONFIG.editProfileVerification) {
                // Emits once from whichever button is pressed and then completes, so flatMap below
                // sees one value. It is subscribed on the main thread because it builds and shows
                // a dialog.
                val vehicleStatusVerification = Observable.create<Boolean> {
                    emitter ->
                    progressDialog.dismiss()
                    RxDialog.Builder(activity!!, if(activity?.isDayTime == false) R.style.DialogNightTheme else R.style.DialogDayTheme)
                        .setMessage(RFConstant.LANG.getText("frag_profile_edit_guard"))
                        .setCancelable(false)
                        .setNegativeButton(RFConstant.LANG.getText("frag_profile_edit_cancel")) {
                            dialog: DialogInterface,
                            _: Int ->
                            dialog.dismiss()
                            // Cancel yields false, so edit mode does not start and the camera
                            // screen is never opened.
                            emitter.onNext(false)
                            emitter.onComplete()
                        }
                        .setPositiveButton(RFConstant.LANG.getText("frag_profile_edit_verify")) { dialog: DialogInterface, _: Int ->
                            dialog.dismiss()
                            emitter.onNext(true)
                            emitter.onComplete()
                        }
                        .create().show()

                }.subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread())

                // True hands over to verifyUser, whose Boolean is the camera screen's outcome;
                // false is passed through unchanged so edit mode stays off. The map is an identity
                // step.
                vehicleStatusVerification.flatMap {
                    if(it){
                        this.verifyUser().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).map { v -> v}
                    } else{
                        Observable.just(it)
                    }
                }
            }else{
                // No verification needed: true flips isEditing from false to true.
                progressDialog.dismiss()
                Observable.just(true)
            }

        }

        // The subscription goes into gcDisposable, not a cell, so recycling the edit row does not
        // cancel a save in progress.
        gcDisposable.add(
            rxVerifyEmailChange.observeOn(AndroidSchedulers.mainThread()).subscribe({
                // Example: in view mode with verification off the chain emits true, isEditing
                // becomes true and every editable field is enabled on rebind. A failed validation
                // emits false, so isEditing stays true and the fields stay open.
                if(it){
                    this.isEditing = !this.isEditing
                }
                // Runs on both true and false, so the view controller and every cell are brought
                // back to the real isEditing value even after EditAccountCell changed its label
                // ahead of time.
                viewCtrl.setEditMode(this.isEditing)
                this.notifyDataSetChanged()

            }, {
                RFLog.e(javaClass.simpleName, it)
                Log.e(javaClass.simpleName, "error-: $it")
                // Only an error whose message is exactly this text leads to saving. An error with
                // any other message, including the message-less error verifyUser returns without
                // an activity, turns the progress dialog into a closable network error notice
                // instead.
                if (it.message == "User not found") {
                    progressDialog.dismiss()
                    this.saveProfile()
                }else {
                    progressDialog.setMessage(RFConstant.LANG.getText("general_error_network_desc"))
                    progressDialog.setCancelable(true)
                    // The neutral button is shown only if the dialog has one; getButton may give
                    // null, which the safe call skips.
                    progressDialog.getButton(DialogInterface.BUTTON_NEUTRAL)?.visibility = View.VISIBLE
                    this.notifyDataSetChanged()
                }
            })
        )
    }

    /**
     * Saves with its own progress dialog. A true result leaves edit mode; false keeps the fields
     * open but still rebinds them.
     */
    override fun saveProfile() {
        val progressDialog = RxDialog.Builder(activity!!, if(activity?.isDayTime == false) R.style.DialogNightTheme else R.style.DialogDayTheme)
            .setMessage(RFConstant.LANG.getText("frag_profile_save_account_profile"))
            .setCancelable(false)
            .create()
        // Not cancelable, so the user waits until the interactor emits or fails.
        progressDialog.show()
        gcDisposable.add(
            interactor.saveProfile()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                Log.d(TAG, "saveProfile")
                progressDialog.dismiss()
                // Only a successful save clears isEditing; setEditMode and the rebind run either
                // way, so the view matches the flag.
                if (it) this.isEditing = false
                viewCtrl.setEditMode(this.isEditing)
                this.notifyDataSetChanged()
            }) {
                // On failure the dialog is dismissed and nothing else changes: edit mode stays on,
                // the edits stay in the fields, and no message is shown.
                progressDialog.dismiss()
            }
        )
    }

    /**
     * Opens a completion screen made of three visuals, a logo and two centred texts. The trailing
     * lambda of each Visual receives the created view and styles it. The complete button runs
     * setNextStep.
     */
    override fun onFirstSave() {
        activity!!.router.push(
            DisplayFragment.newInstance()
                .setVisuals(
                    DisplayContract.Visual(
                        AppCompatImageView::class.java,
                        FirstSaveImageViewFactory, FirstSaveWrapParams
                        ) { iView ->
                            iView.setImageDrawable(ContextCompat.getDrawable(iView.context, R.drawable.rflag_logotype))
                            iView.scaleType = ImageView.ScaleType.FIT_CENTER
                            // getDimension gives pixels as a Float, truncated to Int here; width
                            // and height get the same value, so the logo area is square.
                            val scale = iView.context.resources.getDimension(R.dimen.space_large).toInt()
                            (iView.layoutParams as FrameLayout.LayoutParams).apply {
                                width = scale
                                height = scale
                                // The layout params are cast to FrameLayout.LayoutParams, so the
                                // view must already carry that kind when the lambda runs;
                                // assigning them back makes the new size apply.
                                iView.layoutParams = this
                            }
                        }
                    ,DisplayContract.Visual(
                        AppCompatTextView::class.java,
                        FirstSaveTextViewFactory, FirstSaveFullWidthParams, { textView ->
                            textView.text = RFConstant.LANG.getText("frag_vehicle_first_launch_complete_msg")
                            // getDimension returns pixels, so the size is passed in px to avoid a
                            // second scaling.
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity!!.resources.getDimension(R.dimen.text_title_xl))
                            textView.setTextColor(RFRegionProvider.getResPack(activity!!).colorText.primary)
                            textView.textAlignment = View.TEXT_ALIGNMENT_CENTER
                        }
                    )
                    ,DisplayContract.Visual(
                        AppCompatTextView::class.java,
                        FirstSaveSecondTextViewFactory, FirstSaveSecondFullWidthParams, { textView ->
                            textView.apply {
                                text = RFConstant.LANG.getText("frag_vehicle_first_launch_complete_hint")
                                setTextSize(TypedValue.COMPLEX_UNIT_PX, activity!!.resources.getDimension(R.dimen.text_s))
                                setTextColor(RFRegionProvider.getResPack(activity!!).colorText.secondary)
                                textAlignment = View.TEXT_ALIGNMENT_CENTER
                            }
                        }
                    )
                )
                .setNextStep {
                    Log.d("ProfilePresenter", "setNextStep")
                    // The first-launch flag is cleared before leaving, and swap is used in place
                    // of the push used elsewhere.
                    RFConstant.showProfileOnFirstLaunch = false
                    activity?.router?.swap(MainFragment())
                }
                .setCompleteBtn(RFConstant.LANG.getText("frag_vehicle_first_launch_complete_btn"))
        )

    }

    /**
     * Rebinds every row without touching any state.
     */
    @SuppressLint("NotifyDataSetChanged")
    override fun abc() {
		notifyDataSetChanged()
    }

    /**
     * The list is regenerated before the rebind, because getItemCount, getItemViewType and every
     * onBind read interactor.displayable.
     */
    override fun updateDefautlCar() {
        Log.d("ProfilePresenter", "updateDefautlCar")
        interactor.generateList()
        this.notifyDataSetChanged()
    }

    /**
     * Base for every profile row. The adapter calls the position-based onBind; this looks up the
     * row in interactor.displayable and passes it on with an unchecked cast, so onCreateViewHolder
     * must pick a cell whose T matches the row's value type or the mismatch shows up later.
     */
    abstract inner class AttributeCell<T> : RFRecyclerHolder {
        constructor(root: ViewGroup, view: View) : super(root, view)
        constructor(root: ViewGroup, @LayoutRes layout: Int) : super(root, layout)
        override fun onBind(position: Int, inDayTheme: Boolean) =
            onBind(interactor.displayable[position] as ProfileContract.AttributeField<T>, inDayTheme)
        abstract fun onBind(attribute: ProfileContract.AttributeField<T>, inDayTheme: Boolean)
    }

    /**
     * A vertical LinearLayoutCompat built in code, with a bold centred title over a pager that
     * shows one page per vehicle.
     */
    inner class VehicleCell(root: ViewGroup) : AttributeCell<Any>(root, LinearLayoutCompat(root.context)) {
        private var disposable: Disposable? = null
        private val title = AppCompatTextView(itemView.context)
        /**
         * Kept as a property so each bind can replace its adapter and select a page.
         */
        val pager: ViewPager = ScalableViewPager(itemView.context)
        override fun onBind(attribute: ProfileContract.AttributeField<Any>, inDayTheme: Boolean) {
            val resPack = RFRegionProvider.getResPack(itemView.context)
            title.text = attribute.label
            title.setTextColor(resPack.colorText.secondary)
            // The previous load is cancelled first, so a slow result from an earlier row cannot
            // replace the vehicles of the row now bound.
            if(disposable?.isDisposed == false)
                disposable?.dispose()
            // The getter is cast to a vehicle list Observable; load errors are ignored and the
            // pager keeps whatever it had.
            disposable = (attribute.getter.invoke() as Observable<List<VehicleInfo>>).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({

                pager.adapter = initAdapter(it)

                // Selects the vehicle whose nickname equals the current user's preferred one.
                // Example: preferred nickname Work with vehicles Home, Work gives index 1. With no
                // match indexOfFirst gives -1, which ViewPager treats as the first page.
                pager.currentItem = it.indexOfFirst { RFUserProvider.currentUser().preferredVehicle?.nickName == it.nickName }

            }, {})
        }
        /**
         * Cancels a pending vehicle load before the holder is reused.
         */
        override fun onRecycle() {
            if(disposable?.isDisposed == false)
                disposable?.dispose()
            super.onRecycle()
        }
        /**
         * Runs once per holder, so styling and child views here are shared by every row later
         * bound to it.
         */
        init {
            title.textAlignment = View.TEXT_ALIGNMENT_CENTER
            title.setTypeface(null, Typeface.BOLD)
            title.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                itemView.context.resources.getDimension(R.dimen.text_title_m)
            )
            // Views built in code have no id; this gives the pager a unique one.
            pager.id = View.generateViewId()

            val params = LinearLayoutCompat.LayoutParams(
                LinearLayoutCompat.LayoutParams.MATCH_PARENT,
                LinearLayoutCompat.LayoutParams.WRAP_CONTENT
            )
            (itemView as LinearLayoutCompat).orientation = LinearLayoutCompat.VERTICAL
            (itemView as LinearLayoutCompat).addView(title, LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT))
            (itemView as LinearLayoutCompat).addView(pager, params)
            // Padding is cleared on the root row; inner pages set their own.
            itemView.setPadding(0, 0, 0, 0)
        }
        /**
         * Builds a fresh adapter per vehicle list. Each page is a new view that is both added to
         * the container and returned as its key, which is why isViewFromObject compares the view
         * with the key and destroyItem removes it again.
         */
        fun initAdapter(vehicles: List<VehicleInfo>): PagerAdapter = object : PagerAdapter() {
            override fun isViewFromObject(view: View, `object`: Any) = view == `object`
            override fun getCount() = vehicles.size
            // The three headings, the year-make-model line and the colour button are built in code
            // for every page that ViewPager asks for.
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val vertical = LinearLayoutCompat(container.context)
                vertical.orientation = LinearLayoutCompat.VERTICAL
                val resPack = RFRegionProvider.getResPack(container.context)
                val top = AppCompatTextView(container.context)
                val subtitle1 = AppCompatTextView(container.context)
                val subtitle2 = AppCompatTextView(container.context)
                val model_year = AppCompatTextView(container.context)
                val tag_color = AppCompatButton(container.context)

                top.apply{
                    text = RFConstant.LANG.getText("frag_vehicle_tag")
                    setTypeface(null, Typeface.BOLD)
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, container.context.resources.getDimension(R.dimen.text_title_ml))
                    setTextColor(resPack.colorText.secondary)
                    textAlignment = View.TEXT_ALIGNMENT_CENTER
                }

                subtitle1.apply{
                    text = RFConstant.LANG.getText("txt_car_make_model_year")
                    setTypeface(null, Typeface.BOLD)
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, container.context.resources.getDimension(R.dimen.text_title_m))
                    setTextColor(resPack.colorText.secondary)
                    textAlignment = View.TEXT_ALIGNMENT_CENTER
                }

                subtitle2.apply{
                    text = RFConstant.LANG.getText("frag_vehicle_tag_color")
                    setTypeface(null, Typeface.BOLD)
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, container.context.resources.getDimension(R.dimen.text_title_m))
                    setTextColor(resPack.colorText.secondary)
                    textAlignment = View.TEXT_ALIGNMENT_CENTER
                }

                model_year.apply {
                    // Year, make and model are joined with spaces; a blank model becomes empty and
                    // trim removes the space left behind. Example: 2019, Civic-maker name, blank
                    // model gives "2019 <make>" with no trailing space.
                    text = listOf(
                        vehicles[position].year.toString(),
                        vehicles[position].make.toString(),
                        if(vehicles[position].model.isNullOrBlank()) "" else vehicles[position].model.toString()
                    ).joinToString(" ").trim()
                    // The textSize setter takes sp, so the pixel size is divided by density.
                    // Example: 28 px on a density 2.0 screen gives 14, shown as 14 sp, which is 28
                    // px again at a font scale of 1.
                    textSize = container.context.resources.getDimension(R.dimen.text_s) / container.context.resources.displayMetrics.density
                    setTextColor(resPack.colorText.secondary)
                    textAlignment = View.TEXT_ALIGNMENT_CENTER
                    setBackgroundColor(resPack.colorContainerBackground.primary)
                }

                tag_color.apply{
                    // Same px-to-sp division as the year line, so both texts end up the same size.
                    textSize = container.context.resources.getDimension(R.dimen.text_s) / container.context.resources.displayMetrics.density
                    val dimens = container.context.resources.getDimension(R.dimen.padding_large).toInt()
                    setPadding(dimens, dimens, dimens, dimens)
                    // The button shows the vehicle's colour as text over the rounded drawable from
                    // resHolder.
                    background = resHolder.drawableRoundedCornersBackground.primary
                    text = vehicles[position].color.toString()
                }

                // A factory rather than one object, so every child gets its own LayoutParams
                // instance.
                val rowParams = {
                    LinearLayoutCompat.LayoutParams(
                        LinearLayoutCompat.LayoutParams.MATCH_PARENT,
                        LinearLayoutCompat.LayoutParams.WRAP_CONTENT
                    )
                }
                vertical.addView(top, rowParams())
                vertical.addView(subtitle1, rowParams())
                vertical.addView(model_year, rowParams())
                vertical.addView(subtitle2, rowParams())
                vertical.addView(tag_color, rowParams())

                vertical.apply {
                    setBackgroundColor(
                        RFRegionProvider.getResPack(activity!!).colorBackground.secondary
                    )
                    val dimensInt = context.resources.getDimension(R.dimen.space_medium).toInt()
                    setPadding(0, 0, 0, dimensInt)
                }
                // The page must be added to the container here; ViewPager only keeps the returned
                // key.
                container.addView(vertical)

                return vertical
            }

            // Removes the page view that instantiateItem returned as the key.
            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                container.removeView(`object` as View)
            }
        }
    }

    /**
     * An outlined text field for one string attribute. It is typed into only in edit mode, and
     * every change is written back through the attribute's setter.
     */
    inner class EditableCell(root: ViewGroup) : AttributeCell<String>(
        root, R.layout.cell_label_text_editable_outlined
    ) {
        private var disposable: Disposable? = null
        private var textWatcher: TextWatcher? = null
        val binding = CellLabelTextEditableOutlinedBinding.bind(itemView)
        override fun onBind(attribute: ProfileContract.AttributeField<String>, inDayTheme: Boolean) {
            val resPack = RFRegionProvider.getResPack(itemView.context)
            val stateList = resPack.colorBackground.secondary
            val primary = resPack.colorBrand.primary
            val primary1 = resPack.colorAccent.primary

            // The separate label is hidden; the attribute's label is used as the field's hint.
            binding.cellLabelTextEditableLabel.visibility = View.GONE
            binding.cellLabelTextEditableLabel.setTextColor(resPack.colorMenuSecondaryTitleText.secondary)
            // Fixed at bind time, so entering or leaving edit mode reaches this field only through
            // a rebind.
            binding.cellLabelTextEditableValue.isEnabled = isEditing
            binding.cellLabelTextEditableValue.hint = attribute.label
            binding.cellLabelTextEditableValue.setHintTextColor(ColorStateList.valueOf(resPack.colorText.secondary))
            binding.cellLabelTextEditableValue.editText?.setTextColor(resPack.colorBrand.primary)
            binding.cellProfileVehiclePagerContainer.setBackgroundColor(resPack.colorContainerBackground.primary)
            // Every keystroke passes the text to attribute.setter, which keeps what
            // gets saved.
            textWatcher?.let { binding.cellLabelTextEditableValue.editText?.removeTextChangedListener(it) }
            // doOnTextChanged returns the watcher it adds, which is kept so the next bind can
            // remove exactly that one.
            textWatcher = binding.cellLabelTextEditableValue.editText?.doOnTextChanged { text, start, before, count ->
                val backgroundColor = if (attribute.showBackgroundColorForInput != null) {
                    if (attribute.showBackgroundColorForInput!!) stateList
                    else Color.TRANSPARENT
                } else stateList
                // Hint rule: the accent colour is used only while the text is blank and the flag
                // is true; all other cases use the brand colour. Example: an empty field with the
                // flag on shows an accent hint, and typing one letter switches it to brand.
                val hintColor = if (text.isNullOrBlank()) {
                    if (attribute.showTextColorForInput != null) {
                        if (attribute.showTextColorForInput!!) primary1
                        else primary
                    } else primary
                } else {
                    primary
                }
                binding.cellProfileVehiclePagerContainer
                    .setBackgroundColor(backgroundColor)
                binding.cellLabelTextEditableValue
                    .apply {
                        defaultHintTextColor = ColorStateList.valueOf(hintColor)
                        editText?.setTextColor(resPack.colorText.primary)
                        // With a numeric status the end icon is shown only while the hint uses a
                        // colour other than the brand colour, which means a blank field with the
                        // accent flag on; if the accent equals the brand colour the icon stays
                        // hidden.
                        if (attribute.status?.toIntOrNull() != null) {
                            visibility = View.VISIBLE
                            setEndIconVisible(hintColor != primary)
                        }
                    }
                // Called on every change, including the setText from the load below.
                attribute.setter(text.toString())
            }

            // The loaded value is put in with setText, which also fires the text listener above,
            // so the setter starts with the loaded text.
            disposable?.dispose()
            disposable = attribute.getter.invoke().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
                binding.cellLabelTextEditableValue.editText?.setText(it)
            }) {
                // A failed load is only logged; the field keeps whatever text it had.
                Log.e("ProfilePresenter", "${attribute.label}: $it")
            }

            binding.cellLabelTextEditableValue.editText?.setTextColor(resPack.colorText.primary)

            // A status that parses as an Int is used as the end icon's drawable resource; null or
            // non-numeric text such as letters hides the icon.
            if (attribute.status?.toIntOrNull() != null) {
                binding.cellLabelTextEditableValue.setEndIconVisible(true)
                binding.cellLabelTextEditableValue.setEndIconDrawable(Integer.parseInt(attribute.status!!))
                binding.cellLabelTextEditableValue.setEndIconTintList(
                    ColorStateList.valueOf(resPack.colorRegularText.primary)
                )
            } else {
                binding.cellLabelTextEditableValue.setEndIconVisible(false)
            }
        }

        /**
         * Disposes the pending load; the text watcher stays until the next bind replaces it.
         */
        override fun onRecycle() {
            if(disposable?.isDisposed == false)
                disposable?.dispose()
            super.onRecycle()
        }
    }

    /**
     * Bound exactly like EditableCell; it exists as its own class so the EDITABLE_NAME code maps
     * to it, and a change to one of these text cells has to be copied to the others.
     */
    inner class EditableNameCell(root: ViewGroup) : AttributeCell<String>(
        root,
        R.layout.cell_label_text_editable_outlined
    ) {
        private var disposable: Disposable? = null
        private var textWatcher: TextWatcher? = null
        val binding = CellLabelTextEditableOutlinedBinding.bind(itemView)
        override fun onBind(attribute: ProfileContract.AttributeField<String>, inDayTheme: Boolean) {
            val resPack = RFRegionProvider.getResPack(itemView.context)
            val stateList = resPack.colorBackground.secondary
            val primary = resPack.colorBrand.primary
            val primary1 = resPack.colorAccent.primary

            binding.cellLabelTextEditableLabel.visibility = View.GONE
            binding.cellLabelTextEditableLabel.setTextColor(resPack.colorMenuSecondaryTitleText.secondary)
            // Same rule as the other text cells: typing is possible only when the presenter was in
            // edit mode at bind time.
            binding.cellLabelTextEditableValue.isEnabled = isEditing
            binding.cellLabelTextEditableValue.hint = attribute.label
            binding.cellLabelTextEditableValue.setHintTextColor(ColorStateList.valueOf(resPack.colorText.secondary))
            binding.cellLabelTextEditableValue.editText?.setTextColor(resPack.colorBrand.primary)
            binding.cellProfileVehiclePagerContainer.setBackgroundColor(resPack.colorContainerBackground.primary)
            // The text listener passes each change to attribute.setter for saving. The colour rules
            // are the same as in EditableCell.
            textWatcher?.let { binding.cellLabelTextEditableValue.editText?.removeTextChangedListener(it) }
            // Forwards each change to this row's setter with the same colour and icon rules as
            // EditableCell.
            textWatcher = binding.cellLabelTextEditableValue.editText?.doOnTextChanged { text, start, before, count ->
                val backgroundColor = if (attribute.showBackgroundColorForInput != null) {
                    if (attribute.showBackgroundColorForInput!!) stateList
                    else Color.TRANSPARENT
                } else stateList
                val hintColor = if (text.isNullOrBlank()) {
                    if (attribute.showTextColorForInput != null) {
                        if (attribute.showTextColorForInput!!) primary1
                        else primary
                    } else primary
                } else {
                    primary
                }
                binding.cellProfileVehiclePagerContainer
                    .setBackgroundColor(backgroundColor)
                binding.cellLabelTextEditableValue
                    .apply {
                        defaultHintTextColor = ColorStateList.valueOf(hintColor)
                        editText?.setTextColor(resPack.colorText.primary)
                        if (attribute.status?.toIntOrNull() != null) {
                            visibility = View.VISIBLE
                            setEndIconVisible(hintColor != primary)
                        }
                    }
                // The loaded value set below also passes through here, so the setter first
                // receives the stored text.
                attribute.setter(text.toString())
            }

            disposable?.dispose()
            // The load is cancelled just above, so only one value source is active per holder.
            disposable = attribute.getter.invoke().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
                binding.cellLabelTextEditableValue.editText?.setText(it)
            }) {
                Log.e("ProfilePresenter", "${attribute.label}: $it")
            }

            binding.cellLabelTextEditableValue.editText?.setTextColor(resPack.colorText.primary)

            // The numeric status gives the icon resource; anything else hides the icon.
            if (attribute.status?.toIntOrNull() != null) {
                binding.cellLabelTextEditableValue.setEndIconVisible(true)
                binding.cellLabelTextEditableValue.setEndIconDrawable(Integer.parseInt(attribute.status!!))
                binding.cellLabelTextEditableValue.setEndIconTintList(
                    ColorStateList.valueOf(resPack.colorRegularText.primary)
                )
            } else {
                binding.cellLabelTextEditableValue.setEndIconVisible(false)
            }
        }

        /**
         * Disposes the pending load before the holder is reused.
         */
        override fun onRecycle() {
            if(disposable?.isDisposed == false)
                disposable?.dispose()
            super.onRecycle()
        }
    }

    /**
     * Bound like EditableCell and EditableNameCell; only its row type, EDITABLE_EMAIL, differs.
     */
    inner class EditableEmailCell(root: ViewGroup) : AttributeCell<String>(
        root,
        R.layout.cell_label_text_editable_outlined
    ) {
        private var disposable: Disposable? = null
        private var textWatcher: TextWatcher? = null
        val binding = CellLabelTextEditableOutlinedBinding.bind(itemView)
        override fun onBind(attribute: ProfileContract.AttributeField<String>, inDayTheme: Boolean) {
            val resPack = RFRegionProvider.getResPack(itemView.context)
            val stateList = resPack.colorBackground.secondary
            val primary = resPack.colorBrand.primary
            val primary1 = resPack.colorAccent.primary

            binding.cellLabelTextEditableLabel.visibility = View.GONE
            binding.cellLabelTextEditableLabel.setTextColor(resPack.colorMenuSecondaryTitleText.secondary)
            // Editable only while the presenter is editing; the values reach onEditOrSave's
            // validation through the setter.
            binding.cellLabelTextEditableValue.isEnabled = isEditing
            binding.cellLabelTextEditableValue.hint = attribute.label
            binding.cellLabelTextEditableValue.setHintTextColor(ColorStateList.valueOf(resPack.colorText.secondary))
            binding.cellLabelTextEditableValue.editText?.setTextColor(resPack.colorBrand.primary)
            binding.cellProfileVehiclePagerContainer.setBackgroundColor(resPack.colorContainerBackground.primary)
            // The text listener passes each change to attribute.setter for saving. The colour rules
            // are the same as in EditableCell.
            textWatcher?.let { binding.cellLabelTextEditableValue.editText?.removeTextChangedListener(it) }
            // Same text watcher rules as the other editable cells, replacing any watcher left by
            // an earlier bind.
            textWatcher = binding.cellLabelTextEditableValue.editText?.doOnTextChanged { text, start, before, count ->
                val backgroundColor = if (attribute.showBackgroundColorForInput != null) {
                    if (attribute.showBackgroundColorForInput!!) stateList
                    else Color.TRANSPARENT
                } else stateList
                val hintColor = if (text.isNullOrBlank()) {
                    if (attribute.showTextColorForInput != null) {
                        if (attribute.showTextColorForInput!!) primary1
                        else primary
                    } else primary
                } else {
                    primary
                }
                binding.cellProfileVehiclePagerContainer
                    .setBackgroundColor(backgroundColor)
                binding.cellLabelTextEditableValue
                    .apply {
                        defaultHintTextColor = ColorStateList.valueOf(hintColor)
                        editText?.setTextColor(resPack.colorText.primary)
                        if (attribute.status?.toIntOrNull() != null) {
                            visibility = View.VISIBLE
                            setEndIconVisible(hintColor != primary)
                        }
                    }
                // Each edit reaches the setter at once, with no separate commit step in the cell.
                attribute.setter(text.toString())
            }

            disposable?.dispose()
            disposable = attribute.getter.invoke().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
                binding.cellLabelTextEditableValue.editText?.setText(it)
            }) {
                Log.e("ProfilePresenter", "${attribute.label}: $it")
            }

            binding.cellLabelTextEditableValue.editText?.setTextColor(resPack.colorText.primary)

            // Same numeric status rule as the other editable cells.
            if (attribute.status?.toIntOrNull() != null) {
                binding.cellLabelTextEditableValue.setEndIconVisible(true)
                binding.cellLabelTextEditableValue.setEndIconDrawable(Integer.parseInt(attribute.status!!))
                binding.cellLabelTextEditableValue.setEndIconTintList(
                    ColorStateList.valueOf(resPack.colorRegularText.primary)
                )
            } else {
                binding.cellLabelTextEditableValue.setEndIconVisible(false)
            }
        }

        override fun onRecycle() {
            if(disposable?.isDisposed == false)
                disposable?.dispose()
            super.onRecycle()
        }
    }

    /**
     * Bound like the other editable text cells; only its row type, EDITABLE_PHONE, differs.
     */
    inner class EditablePhoneCell(root: ViewGroup) : AttributeCell<String>(
        root,
        R.layout.cell_label_text_editable_outlined
    ) {
        private var disposable: Disposable? = null
        private var textWatcher: TextWatcher? = null
        val binding = CellLabelTextEditableOutlinedBinding.bind(itemView)
        override fun onBind(attribute: ProfileContract.AttributeField<String>, inDayTheme: Boolean) {
            val resPack = RFRegionProvider.getResPack(itemView.context)
            val stateList = resPack.colorBackground.secondary
            val primary = resPack.colorBrand.primary
            val primary1 = resPack.colorAccent.primary

            binding.cellLabelTextEditableLabel.visibility = View.GONE
            binding.cellLabelTextEditableLabel.setTextColor(resPack.colorMenuSecondaryTitleText.secondary)
            // Enabled only in edit mode, like the other editable cells.
            binding.cellLabelTextEditableValue.isEnabled = isEditing
            binding.cellLabelTextEditableValue.hint = attribute.label
            binding.cellLabelTextEditableValue.setHintTextColor(ColorStateList.valueOf(resPack.colorText.secondary))
            binding.cellLabelTextEditableValue.editText?.setTextColor(resPack.colorBrand.primary)
            binding.cellProfileVehiclePagerContainer.setBackgroundColor(resPack.colorContainerBackground.primary)
            // The text listener passes each change to attribute.setter for saving. The colour rules
            // are the same as in EditableCell.
            textWatcher?.let { binding.cellLabelTextEditableValue.editText?.removeTextChangedListener(it) }
            // The watcher is replaced on each bind so it writes only to this row's setter.
            textWatcher = binding.cellLabelTextEditableValue.editText?.doOnTextChanged { text, start, before, count ->
                val backgroundColor = if (attribute.showBackgroundColorForInput != null) {
                    if (attribute.showBackgroundColorForInput!!) stateList
                    else Color.TRANSPARENT
                } else stateList
                val hintColor = if (text.isNullOrBlank()) {
                    if (attribute.showTextColorForInput != null) {
                        if (attribute.showTextColorForInput!!) primary1
                        else primary
                    } else primary
                } else {
                    primary
                }
                binding.cellProfileVehiclePagerContainer
                    .setBackgroundColor(backgroundColor)
                binding.cellLabelTextEditableValue
                    .apply {
                        defaultHintTextColor = ColorStateList.valueOf(hintColor)
                        editText?.setTextColor(resPack.colorText.primary)
                        if (attribute.status?.toIntOrNull() != null) {
                            visibility = View.VISIBLE
                            setEndIconVisible(hintColor != primary)
                        }
                    }
                // Every change, typed or loaded, is written back through the setter.
                attribute.setter(text.toString())
            }

            disposable?.dispose()
            disposable = attribute.getter.invoke().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
                binding.cellLabelTextEditableValue.editText?.setText(it)
            }) {
                Log.e("ProfilePresenter", "${attribute.label}: $it")
            }

            binding.cellLabelTextEditableValue.editText?.setTextColor(resPack.colorText.primary)

            // Same numeric status rule as the other editable cells.
            if (attribute.status?.toIntOrNull() != null) {
                binding.cellLabelTextEditableValue.setEndIconVisible(true)
                binding.cellLabelTextEditableValue.setEndIconDrawable(Integer.parseInt(attribute.status!!))
                binding.cellLabelTextEditableValue.setEndIconTintList(
                    ColorStateList.valueOf(resPack.colorRegularText.primary)
                )
            } else {
                binding.cellLabelTextEditableValue.setEndIconVisible(false)
            }
        }

        override fun onRecycle() {
            if(disposable?.isDisposed == false)
                disposable?.dispose()
            super.onRecycle()
        }
    }

    /**
     * Uses the editable layout but never accepts typing: the inner field cannot take focus and
     * shows no cursor. A tap while editing explains how to change the value instead.
     */
    inner class NotEditableCell(root: ViewGroup) : AttributeCell<String>(
        root,
        R.layout.cell_label_text_editable_outlined
    ) {
        private var disposable: Disposable? = null
        private var textWatcher: TextWatcher? = null
        val binding = CellLabelTextEditableOutlinedBinding.bind(itemView)
        override fun onBind(attribute: ProfileContract.AttributeField<String>, inDayTheme: Boolean) {
            val resPack = RFRegionProvider.getResPack(itemView.context)
            val stateList = resPack.colorBackground.secondary
            val primary = resPack.colorBrand.primary
            val primary1 = resPack.colorAccent.primary

            binding.cellLabelTextEditableLabel.visibility = View.GONE
            binding.cellLabelTextEditableLabel.setTextColor(resPack.colorMenuSecondaryTitleText.secondary)
            // Enabled only in edit mode, and a disabled field does not react to taps, so the
            // dialog below can only appear while editing.
            binding.cellLabelTextEditableValue.isEnabled = isEditing
            binding.cellLabelTextEditableValue.hint = attribute.label
            binding.cellLabelTextEditableValue.setHintTextColor(ColorStateList.valueOf(resPack.colorText.secondary))

            // No focus and no cursor means taps reach the click listener and no keyboard opens,
            // even though the field is enabled.
            binding.cellLabelTextEditableValue.editText?.isCursorVisible = false
            binding.cellLabelTextEditableValue.editText?.isFocusable = false
            binding.cellLabelTextEditableValue.editText?.setOnClickListener {
                // Returns from the listener if the activity is gone when the tap arrives.
                val act = activity ?: return@setOnClickListener
                val builder = RxDialog.Builder(act, if(activity?.isDayTime == false) R.style.DialogNightTheme else R.style.DialogDayTheme)

                // The check is repeated at tap time, since isEditing may have changed after the
                // bind.
                if(isEditing){
                    RFLog.d(TAG, "Dialog: ${RFConstant.LANG.getText("phone-uneditable-alert-title")}")

                    // The positive button opens the contact page from the app config in a
                    // WebFragment, then closes the dialog; the negative button only closes it.
                    builder.setTitle(RFConstant.LANG.getText("phone-uneditable-alert-title"))
                        .setMessage(RFConstant.LANG.getText("phone-uneditable-alert-desc"))
                        .setPositiveButton(RFConstant.LANG.getText("phone-uneditable-alert-yes")){
                                dialog: DialogInterface, _: Int ->
                            activity?.router?.push(WebFragment.newInstance().setUrl(RFConstant.APP_CONFIG.contactUsUrl))


                            dialog.dismiss()

                        }
                        .setNegativeButton(RFConstant.LANG.getText("phone-uneditable-alert-no")){
                                dialog: DialogInterface, _: Int ->
                            dialog.dismiss()
                        }
                        .setCancelable(true)
                        .create()
                        .show()
                }
            }

            // While editing, the text takes the secondary menu colour so this row looks different
            // from the fields that can be typed into. The rule is applied again in the watcher and
            // after the load, because those steps would otherwise overwrite it.
            if(isEditing){
                binding.cellLabelTextEditableValue.editText?.setTextColor(resPack.colorMenuSecondaryTitleText.primary)
            }else{
                binding.cellLabelTextEditableValue.editText?.setTextColor(resPack.colorText.primary)
            }

            binding.cellProfileVehiclePagerContainer.setBackgroundColor(resPack.colorContainerBackground.primary)
            textWatcher?.let { binding.cellLabelTextEditableValue.editText?.removeTextChangedListener(it) }
            // The user cannot type here, so the setter only receives the loaded value and any
            // later setText.
            textWatcher = binding.cellLabelTextEditableValue.editText?.doOnTextChanged { text, start, before, count ->
                val backgroundColor = if (attribute.showBackgroundColorForInput != null) {
                    if (attribute.showBackgroundColorForInput!!) stateList
                    else Color.TRANSPARENT
                } else stateList
                val hintColor = if (text.isNullOrBlank()) {
                    if (attribute.showTextColorForInput != null) {
                        if (attribute.showTextColorForInput!!) primary1
                        else primary
                    } else primary
                } else {
                    primary
                }
                binding.cellProfileVehiclePagerContainer
                    .setBackgroundColor(backgroundColor)
                binding.cellLabelTextEditableValue
                    .apply {
                        defaultHintTextColor = ColorStateList.valueOf(hintColor)
                        // Keeps the edit-mode text colour after each change, matching the
                        // bind-time rule.
                        if(isEditing){
                            editText?.setTextColor(resPack.colorMenuSecondaryTitleText.primary)
                        }else{
                            editText?.setTextColor(resPack.colorText.primary)
                        }
                        if (attribute.status?.toIntOrNull() != null) {
                            visibility = View.VISIBLE
                            setEndIconVisible(hintColor != primary)
                        }
                    }
                // The setter is still called so the row's value follows what the field shows.
                attribute.setter(text.toString())
            }

            disposable?.dispose()
            disposable = attribute.getter.invoke().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
                binding.cellLabelTextEditableValue.editText?.setText(it)
            }) {
                Log.e("ProfilePresenter", "${attribute.label}: $it")
            }

            // Applied after the load starts so the colour holds before the value arrives.
            if(isEditing){
                binding.cellLabelTextEditableValue.editText?.setTextColor(resPack.colorMenuSecondaryTitleText.primary)
            }else{
                binding.cellLabelTextEditableValue.editText?.setTextColor(resPack.colorText.primary)
            }

            if (attribute.status?.toIntOrNull() != null
            ) {
                binding.cellLabelTextEditableValue.setEndIconVisible(true)
                binding.cellLabelTextEditableValue.setEndIconDrawable(Integer.parseInt(attribute.status!!))
                // The end icon tint follows the same edit-mode colour rule as the text.
                if(isEditing){
                    binding.cellLabelTextEditableValue.setEndIconTintList(
                        ColorStateList.valueOf(resPack.colorMenuSecondaryTitleText.primary)
                    )
                }else{
                    binding.cellLabelTextEditableValue.setEndIconTintList(
                        ColorStateList.valueOf(resPack.colorRegularText.primary)
                    )
                }
            } else {
                binding.cellLabelTextEditableValue.setEndIconVisible(false)
            }
        }
        override fun onRecycle() {
            if(disposable?.isDisposed == false)
                disposable?.dispose()
            super.onRecycle()
        }
    }

    /**
     * A read-only field with a status. A numeric status shows a tappable end icon, any other
     * non-blank status shows tappable text, and a blank or null status shows neither. A tap calls
     * the setter with an empty string and rebinds all rows when it completes.
     */
    inner class UpdatableCell(root: ViewGroup) : AttributeCell<String>(
        root,
        R.layout.cell_label_text_status_outlined
    ) {
        private var disposable: Disposable? = null
        val binding = CellLabelTextStatusOutlinedBinding.bind(itemView)
        /**
         * Set while a status request is running so repeated taps start nothing new.
         */
        var inEditing = false
        override fun onBind(attribute: ProfileContract.AttributeField<String>, inDayTheme: Boolean) {
            val resPack = RFRegionProvider.getResPack(itemView.context!!)
            // Always disabled, whatever the edit mode; only the status part reacts to taps.
            binding.cellLabelTextStatusContent.isEnabled = false
            binding.cellLabelTextStatusContent.wrapBoxColor(resPack.colorBackground.primary,resPack.colorBackground.primary,resPack.colorBackground.secondary)
            binding.cellLabelTextStatusContent.hint = attribute.label
            binding.cellLabelTextStatusContent.setHintTextColor(ColorStateList.valueOf(resPack.colorText.secondary))
            // The hint stays above the box even when the field is empty.
            binding.cellLabelTextStatusContent.isExpandedHintEnabled = false
            binding.cellLabelTextStatusContent.editText?.setTextColor(resPack.colorText.primary)

            disposable?.dispose()
            // Replaces any earlier load before starting this row's.
            disposable = attribute.getter.invoke().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
                binding.cellLabelTextStatusContent.editText?.setText(it)
            }) {
                Log.e("ProfilePresenter", "${attribute.label}: $it")
            }
            // The status text and its listener are cleared on every bind, since a reused holder
            // would otherwise keep the previous row's status and action.
            binding.cellLabelTextStatusStatus.text = ""
            binding.cellLabelTextStatusStatus.setOnClickListener(null)
            if (attribute.status?.toIntOrNull() != null) {
                binding.cellLabelTextStatusContent.setEndIconVisible(true)
                binding.cellLabelTextStatusContent.setEndIconDrawable(Integer.parseInt(attribute.status!!))
                binding.cellLabelTextStatusContent.setEndIconTintList(ColorStateList.valueOf(resPack.colorBrand.primary))
                binding.cellLabelTextStatusContent.setEndIconOnClickListener {
                    onStatusClick(attribute)
                }
            } else if(!attribute.status.isNullOrBlank()) {
                // Non-numeric status: the text itself is shown next to the field and acts as the
                // button.
                binding.cellLabelTextStatusContent.setEndIconVisible(false)
                binding.cellLabelTextStatusStatus.text = attribute.status
                binding.cellLabelTextStatusStatus.setOnClickListener {
                    onStatusClick(attribute)
                }
                binding.cellLabelTextStatusStatus.setTextColor(resPack.colorText.primary)
            }else{
                binding.cellLabelTextStatusContent.setEndIconVisible(false)
            }
		}
        override fun onRecycle() {
            if(disposable?.isDisposed == false)
                disposable?.dispose()
            super.onRecycle()
        }
        /**
         * The flag check and set run under this cell's lock and before any work starts, so a
         * second tap while a request is running returns at once.
         */
        @Synchronized
        private fun onStatusClick(attribute: ProfileContract.AttributeField<String>) {
            if (inEditing) return
            inEditing = true
            // Kept in gcDisposable rather than the cell, so recycling the row does not cancel the
            // request. On success every row is rebound so the new value and status show; on error
            // the flag is reset and the failure is only logged.
            gcDisposable.add(attribute.setter.invoke("").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
                inEditing = false
                this@ProfilePresenter.notifyDataSetChanged()
            }) {
                inEditing = false
                Log.e("ProfilePresenter", "${attribute.label}: $it")
            })
        }
    }

    /**
     * Draws like DescriptionCell, then restyles the text as a secondary-colour bold heading.
     */
    private inner class SplitTextCell(root: ViewGroup) : DescriptionCell(root) {
        override fun onBind(attribute: ProfileContract.AttributeField<String>, inDayTheme: Boolean) {
            // The parent bind runs first so the overrides below win.
            super.onBind(attribute, inDayTheme)
            val resPack = RFRegionProvider.getResPack(itemView.context!!)
            binding.cellCenterStringText.setTextColor(resPack.colorText.secondary)
            binding.cellCenterStringText.setTypeface(null, Typeface.BOLD)
            binding.cellCenterStringText.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemView.context.resources.getDimension(R.dimen.text_title_m))
        }
    }
    /**
     * Shows the row's label as plain centred text with the icon hidden.
     */
    private open inner class DescriptionCell(root: ViewGroup) : AttributeCell<String>(
        root, R.layout.cell_central_string
    ) {
        protected val binding = CellCentralStringBinding.bind(itemView)
        override fun onBind(attribute: ProfileContract.AttributeField<String>, inDayTheme: Boolean) {
            val resPack = RFRegionProvider.getResPack(itemView.context!!)
            binding.cellCenterStringIcon.visibility = View.GONE
            binding.cellCenterStringText.text = attribute.label
            // Raw pixel values, not scaled by screen density.
            binding.cellCenterStringText.setPadding(35, 35, 35, 35)
            binding.cellCenterStringText.setTextColor(resPack.colorText.primary)
        }
    }

    /**
     * A row with an edit icon that opens the vehicle management screen.
     */
    private open inner class ManageVehiclesCell(root: ViewGroup) : AttributeCell<String>(
        root, R.layout.cell_label_edit_icon
    ) {
        protected val binding = CellLabelEditIconBinding.bind(itemView)
        override fun onBind(attribute: ProfileContract.AttributeField<String>, inDayTheme: Boolean) {
            val resPack = RFRegionProvider.getResPack(itemView.context!!)
            binding.cellCenterStringIcon.setImageResource(R.drawable.ic_edit)
            binding.cellCenterStringIcon.setColorFilter(resPack.colorMenuSecondaryTitleText.primary)
            binding.divider.setBackgroundColor(resPack.colorDivider.primary)
            binding.cellCenterStringIcon.visibility = View.VISIBLE
            binding.cellCenterStringText.text = attribute.label
            binding.cellCenterStringText.setTextColor(resPack.colorText.primary)
            // resHolder supplies the day and night drawables; inDayTheme picks one on each bind.
            if(inDayTheme) binding.root.background = resHolder.drawableEditBtn.primary
            else binding.root.background = resHolder.drawableEditBtn.secondary
            // Pushes CarFragment with a right slide, whatever the edit mode.
            binding.root.setOnClickListener {
                activity?.router?.push(CarFragment(), RFRouterHolder.Animation.RIGHT_SLIDE)
            }
        }
    }

    /**
     * Shows the label as underlined link-style text that opens the external account page from the
     * app config.
     */
    private open inner class ManageAccountCell(root: ViewGroup) : AttributeCell<String>(
        root, R.layout.cell_central_string
    ) {
        protected val binding = CellCentralStringBinding.bind(itemView)
        override fun onBind(attribute: ProfileContract.AttributeField<String>, inDayTheme: Boolean) {
            val resPack = RFRegionProvider.getResPack(itemView.context!!)
            binding.cellCenterStringIcon.visibility = View.GONE
            binding.cellCenterStringText.text = attribute.label
            // Assigns the whole flag set, so this replaces the view's other paint flags rather
            // than adding to them.
            binding.cellCenterStringText.paintFlags = Paint.UNDERLINE_TEXT_FLAG
            binding.cellCenterStringText.setTextColor(resPack.colorGreenText.primary)
            binding.root.setOnClickListener {
                activity?.router?.push(
                    WebFragment.newInstance()
                        .setUrl(RFConstant.APP_CONFIG.externalAccountUrl)
                )
            }
        }
    }

    /**
     * The row that starts and finishes editing. It is hidden entirely when the app config does not
     * allow profile edits, and its text shows the save label while editing.
     */
    private open inner class EditAccountCell(root: ViewGroup) : AttributeCell<String>(
        root, R.layout.cell_label_edit_icon
    ) {
        protected val binding = CellLabelEditIconBinding.bind(itemView)
        override fun onBind(attribute: ProfileContract.AttributeField<String>, inDayTheme: Boolean) {
            val resPack = RFRegionProvider.getResPack(itemView.context!!)

            // Visibility is set on every bind, so a config change shows up on the next rebind.
            if (RFConstant.APP_CONFIG.isProfileEditable) {
                binding.root.visibility = View.VISIBLE
            }else{
                binding.root.visibility = View.GONE
            }

            binding.cellCenterStringIcon.setImageResource(R.drawable.ic_edit)
            binding.cellCenterStringIcon.setColorFilter(resPack.colorMenuSecondaryTitleText.primary)
            // INVISIBLE keeps the icon's space, so the label does not shift between the two modes.
            if (isEditing) {
                binding.cellCenterStringIcon.visibility = View.INVISIBLE
                binding.cellCenterStringText.text = RFConstant.LANG.getText("frag_profile_save_account_label")
            } else {
                binding.cellCenterStringIcon.visibility = View.VISIBLE
                binding.cellCenterStringText.text = attribute.label
            }
            binding.cellCenterStringText.setTextColor(resPack.colorText.primary)
            binding.divider.setBackgroundColor(resPack.colorDivider.primary)
            // The label is switched before onEditOrSave runs, so it changes at once. The rebind at
            // the end of onEditOrSave sets it back from the real isEditing; if the user cancels
            // the verification dialog, the chain emits false and the rebind restores the normal
            // label.
            binding.root.setOnClickListener {view ->
                if (!isEditing) {
                    binding.cellCenterStringIcon.visibility = View.INVISIBLE
                    binding.cellCenterStringText.text = RFConstant.LANG.getText("frag_profile_save_account_label")
                } else {
                    binding.cellCenterStringIcon.visibility = View.VISIBLE
                    binding.cellCenterStringText.text = attribute.label
                }
                // All decisions are made in onEditOrSave; this row only starts it.
                onEditOrSave()
            }
            // Background follows the theme flag passed in by the adapter, as in
            // ManageVehiclesCell.
            if(inDayTheme)
                binding.root.background = resHolder.drawableEditBtn.primary
            else
                binding.root.background = resHolder.drawableEditBtn.secondary
        }
    }

    /**
     * A row that asks for confirmation before deleting the account, then restarts the app when the
     * deletion reports a result.
     */
    private open inner class DeleteAccountCell(root: ViewGroup) : AttributeCell<String>(
        root, R.layout.cell_central_string
    ) {
        protected val binding = CellCentralStringBinding.bind(itemView)
        override fun onBind(attribute: ProfileContract.AttributeField<String>, inDayTheme: Boolean) {
            val resPack = RFRegionProvider.getResPack(itemView.context!!)
            binding.cellCenterStringIcon.visibility = View.GONE
            binding.cellCenterStringText.text = attribute.label
            binding.cellCenterStringText.setTextColor(resPack.colorText.primary)
            // A new click listener replaces the previous one on every bind.
            binding.root.setOnClickListener {
                activity?.apply {
                    RxDialog.Builder(this, if(this.isDayTime) R.style.DialogDayTheme else R.style.DialogNightTheme)
                        .setTitle(RFConstant.LANG.getText("frag_profile_delete_account_title"))
                        .setMessage(
                            RFConstant.LANG.getText("frag_profile_delete_account_desc")
                        )
                        .setPositiveButton(
                            RFConstant.LANG.getText("frag_profile_delete_account_positive"),
                            { dialog: DialogInterface, which: Int ->
                                dialog.dismiss()
                                // The deletion runs on the io scheduler and its callbacks on the
                                // main thread.
                                interactor.deleteUserInfo().subscribeOn(Schedulers.io()).observeOn(
                                    AndroidSchedulers.mainThread()).subscribe(object : Observer<Any> {
                                    // Added to gcDisposable, so the request is not tied to this
                                    // row's recycling.
                                    override fun onSubscribe(d: Disposable) {
                                        gcDisposable.add(d)
                                    }

                                    // Each emitted value restarts the app: the launch intent for
                                    // this package gets flags that start a new task and clear the
                                    // old one. If there is no launch intent, nothing happens.
                                    override fun onNext(t: Any) {
                                        this@ProfilePresenter.activity?.let { act ->
                                            act.packageManager.getLaunchIntentForPackage(act.packageName)?.apply {
                                                flags =
                                                    Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                                            }?.let {
                                                act.startActivity(it)
                                            }
                                        }
                                    }

                                    // A failure is logged and reported with a long toast; the
                                    // profile stays on screen.
                                    override fun onError(e: Throwable) {
                                        RFLog.e(this@ProfilePresenter.TAG, e)
                                        this@ProfilePresenter.activity?.let {
                                            Toast.makeText(it, RFConstant.LANG.getText("frag_profile_delete_account_failure"), Toast.LENGTH_LONG).show()
                                        }
                                    }

                                    override fun onComplete() {}
                                })
                            })
                        .setNegativeButton(RFConstant.LANG.getText("frag_profile_delete_account_negative")
                        ) { dialog: DialogInterface, which: Int ->
                            dialog.dismiss()
                        }
                        .setCancelable(true)
                        .create()
                        .show()
                }
            }
        }
    }

    /**
     * Shows the profile picture and, in edit mode, a camera button. A tap on the picture or the
     * camera while editing opens the camera screen, stores the new identity and reloads the
     * picture.
     */
    inner class ProfilePictureCell(root: ViewGroup) : AttributeCell<BioIdentity>(
        root, R.layout.cell_profile_picture_main
    ) {
        private var disposable: Disposable? = null
        val binding = CellProfilePictureMainBinding.bind(itemView)
        /**
         * Guards against opening the camera screen twice before a result comes back.
         */
        var cameraLaunched = false
        override fun onBind(attribute: ProfileContract.AttributeField<BioIdentity>, inDayTheme: Boolean) {
            // The camera button is hidden outside edit mode, and onClick checks the flag too, so
            // taps on the picture then do nothing.
            binding.cellProfilePictureMainCamera.visibility = if(isEditing) View.VISIBLE else View.GONE
            binding.cellProfilePictureMainCamera.setColorFilter(colorCompat(R.color.grey_light))
            binding.cellProfilePictureMainCamera.setCircleBackgroundColor(colorCompat(R.color.black))
            binding.cellProfilePictureMainCamera.setOnClickListener {
                onClick(attribute)
            }
            binding.cellProfilePictureMainPicture.setOnClickListener {
                onClick(attribute)
            }
            retrieveImage(attribute)
        }

        /**
         * Loads the identity and draws its picture with Glide at its original size, cropped to the
         * centre. If there is no picture the view keeps what it showed.
         */
        fun retrieveImage(attribute: ProfileContract.AttributeField<BioIdentity>){
            disposable?.dispose()
            disposable = attribute.getter.invoke()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    it.profilePicture?.let {
                        // itemView's context ties the Glide request to the cell's view context.
                        Glide.with(itemView.context)
                            .load(it)
                            .override(SIZE_ORIGINAL)
                            .centerCrop()
                            .into(binding.cellProfilePictureMainPicture)
                    }
                }, {})
        }
        /**
         * Cancels a pending picture load before the holder is reused.
         */
        override fun onRecycle() {
            if(disposable?.isDisposed == false)
                disposable?.dispose()
            super.onRecycle()
        }

        /**
         * Runs only when editing and no camera screen is already open. The result from the camera
         * screen goes to the setter on the io scheduler; on success the picture is cleared and
         * reloaded on the main thread.
         */
        @Synchronized
        private fun onClick(attribute: ProfileContract.AttributeField<BioIdentity>) {
            if (isEditing && !cameraLaunched) {
                cameraLaunched = true
                // Declared before it is assigned so the success callback can remove this same
                // subscription from gcDisposable.
                var d: Disposable? = null
                // pushFor yields the BioIdentity the camera screen returns.
                d = activity!!.router.pushFor(ProfileCameraFragment(), BioIdentity::class.java)
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(Schedulers.io())
                    .flatMap {
                        // The setter's Observable replaces the camera result, so success means the
                        // identity was stored.
                        attribute.setter.invoke(it)
                    }
                    .subscribe({
                        // results arrive off the main thread, so the views are touched through post
                        itemView.post {
                            binding.cellProfilePictureMainPicture.setImageBitmap(null)
                            binding.cellProfilePictureMainPicture.refreshDrawableState()
                            retrieveImage(attribute)
                        }
                        // Reset on the callback's own thread, outside the post, so a new tap is
                        // allowed right away.
                        cameraLaunched = false
                        d?.let { gcDisposable.remove(it) }
                    }){
                        // An error only resets the guard; no message is shown and the picture is
                        // not reloaded.
                        cameraLaunched = false
                    }
                // Tracked in gcDisposable until the success callback removes it.
                gcDisposable.add(d ?: return)
            }
        }
    }

    /**
     * Draws the rounded top of a section; only its background changes, by theme.
     */
    private open inner class TopCell(root: ViewGroup) : AttributeCell<String>(
        root, R.layout.cell_layout_rounded_top
    ){
        protected val binding = CellLayoutRoundedTopBinding.bind(itemView)
        override fun onBind(attribute: ProfileContract.AttributeField<String>, inDayTheme: Boolean) {
            val resPack = RFRegionProvider.getResPack(itemView.context!!)

            // Day theme uses the primary drawable, night the secondary one.
            if(inDayTheme)
                binding.root.background = resHolder.drawableRoundedTopBtn.primary
            else
                binding.root.background = resHolder.drawableRoundedTopBtn.secondary
        }
    }

    /**
     * Maps a row type code to its cell. The cell's generic type must match the value type of rows
     * with that code, because AttributeCell casts without checking.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RFRecyclerHolder {
        Log.d(javaClass.simpleName, "viewType == $viewType")
        // Any code not listed gets RFRecyclerHolder.Empty, so an unknown row type still has a
        // holder.
        return when (viewType) {
            ProfileContract.AttributeType.VEHICLES.code -> VehicleCell(parent)
            ProfileContract.AttributeType.EDITABLE.code -> EditableCell(parent)
            ProfileContract.AttributeType.EDITABLE_NAME.code -> EditableNameCell(parent)
            ProfileContract.AttributeType.EDITABLE_EMAIL.code -> EditableEmailCell(parent)
            ProfileContract.AttributeType.EDITABLE_PHONE.code -> EditablePhoneCell(parent)
            ProfileContract.AttributeType.NOT_EDITABLE.code -> NotEditableCell(parent)
            ProfileContract.AttributeType.UPDATABLE.code -> UpdatableCell(parent)
            ProfileContract.AttributeType.PROFILE_PICTURE.code -> ProfilePictureCell(parent)
            ProfileContract.AttributeType.SPLIT_TEXT.code -> SplitTextCell(parent)
            ProfileContract.AttributeType.DESCRIPTION.code -> DescriptionCell(parent)
            ProfileContract.AttributeType.MANAGE_VEHICLES.code -> ManageVehiclesCell(parent)
            ProfileContract.AttributeType.EDIT_ACCOUNT.code -> EditAccountCell(parent)
            ProfileContract.AttributeType.DELETE_ACCOUNT.code -> DeleteAccountCell(parent)
            ProfileContract.AttributeType.MANAGE_ACCOUNT.code -> ManageAccountCell(parent)
            ProfileContract.AttributeType.TOP_LAYOUT.code -> TopCell(parent)
            else -> RFRecyclerHolder.Empty(parent)
        }
    }

    /**
     * Reads the type from the same list that getItemCount and onBind use, so all three must see
     * the same list at the same time.
     */
    override fun getItemViewType(position: Int) = interactor.displayable[position].type.code

    /**
     * Opens the camera screen in verification mode for this user and returns its Boolean result.
     * Any error from that screen becomes false, so editing does not start; without an activity it
     * returns an error with no message, which onEditOrSave handles as a network error.
     */
    private fun verifyUser(): Observable<Boolean> {
        // The fragment is built before the activity check, so it is created even when it cannot be
        // shown.
        val fragment = ProfileCameraFragment().setAuthProfile(user)
        return activity?.let { act ->
            act.router.pushFor(fragment, Boolean::class.java)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(Schedulers.io())
                .onErrorReturnItem(false)
        } ?: Observable.error(Throwable())
    }

    /**
     * Row count follows the interactor's list; regenerating it needs a notifyDataSetChanged
     * afterwards.
     */
    override fun getItemCount() = interactor.displayable.size

    /**
     * Sets the status bar to the brand colour and rebinds every row.
     */
    @SuppressLint("NotifyDataSetChanged")
    override fun onRefresh() {
        Log.d(TAG, "onRefresh()")
        // The colour is read through the activity's application context.
        activity?.window?.statusBarColor = ContextCompat.getColor( activity?.applicationContext!!, R.color.branding_primary)
        this.notifyDataSetChanged()
    }

    /**
     * Goes back to MainFragment with the same left slide as onPop uses when not editing, without
     * the discard question.
     */
    override fun showMain(){
        activity?.router?.push(MainFragment(), RFRouterHolder.Animation.LEFT_SLIDE)
    }

}
