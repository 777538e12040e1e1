/*
 * Drives a request-credit questionnaire screen by forwarding answers to a lazily built interactor,
 * and also serves as the RecyclerView adapter for the photo attachments that interactor holds. The
 * list shows one tile per attachment plus a trailing add tile. Tapping a photo previews it, while
 * tapping the add tile checks storage read permission, requests it if needed, then opens the image
 * picker, whose result is added to the interactor and inserted into the list. Submit runs the
 * interactor on an IO thread and reports to the config listener before finishing the activity,
 * while discarding reports a failure instead. Both launchers are registered during construction,
 * so the presenter must be built before the activity is started.
 */
package com.lantetix.core.creditquestions

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.shape.ShapeAppearanceModel
import com.lantetix.core.R
import com.lantetix.core.dialog.RxDialog
import com.lantetix.core.services.holders.RFNetworkHolder
import com.lantetix.core.services.providers.RFLog
import com.lantetix.core.services.providers.UIProvider
import com.lantetix.core.utils.RFConstant
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference

class RequestCreditQuestionsPresenter(
    activity: AppCompatActivity,
    private val viewCtrl: RequestCreditQuestionsContract.ViewCtrl,
    private val config: RequestCreditQuestions
) : RecyclerView.Adapter<RequestCreditQuestionsPresenter.AttachmentHolder>(), RequestCreditQuestionsContract.Presenter {

    companion object {
        private const val TAG = "RCQuestionsP"
    }

    /**
     * The activity is held weakly, and methods reach it through the activity getter, which yields
     * null once it has been collected; callers either force it with !! or skip work with ?.
     */
    private val _activity = WeakReference(activity)

    /**
     * Built on first use from the constructor's activity and config; every setter, the attachment
     * list and submit go through this one instance, so answers and attachments accumulate in it
     * between calls.
     */
    private val interactor: RequestCreditQuestionsContract.Interactor by lazy {
        RequestCreditQuestionsInteractor(
            activity,
            config
        )
    }
    private val activity: AppCompatActivity?
        get() = _activity.get()
    /**
     * Read from the interactor on every access rather than cached, so item counts and bindings
     * follow the interactor's current list.
     */
    private val attachments: List<Uri>
        get() = interactor.getAttachments()

    override val attachmentAdapter: RecyclerView.Adapter<out RecyclerView.ViewHolder> get() {
        return this
    }

    override fun setComment(comment: String?) {
        interactor.setComment(comment ?: "")
    }


    override fun setSamePeople(value: Boolean) {
        Log.d(TAG, "setSamePeople: $value")
        interactor.setSamePeople(value)
    }

    override fun setCoveredFaces(value: Boolean) {
        Log.d(TAG, "setCoveredFaces: $value")
        interactor.setCoveredFaces(value)
    }

    override fun setBackseatPassengers(value: Boolean) {
        Log.d(TAG, "setBackseatPassengers: $value")
        interactor.setBackseatPassengers(value)
    }

    override fun setChildren(value: Boolean) {
        Log.d(TAG, "setChildren: $value")
        interactor.setChildren(value)
    }

    override fun setFaceCoverOptions(value: Map<String, Boolean>) {
        Log.d(TAG, "setFaceCoverOptions: $value")
        interactor.setFaceCoverOptions(value)
    }

    override fun setEmail(email: String): Boolean {
        return interactor.setEmail(email)
    }

    /**
     * Asks before leaving: cancelling only closes the dialog, while proceeding reports the discard
     * to the config listener as a failure carrying the localized discard text and then finishes
     * the activity.
     */
    override fun pop() {
        activity!!.run {
            RxDialog.Builder(this)
                .setTitle(RFConstant.LANG.getText("frag_feedback_discard_title"))
                .setMessage(RFConstant.LANG.getText("frag_feedback_discard_desc"))
                .setNeutralButton(RFConstant.LANG.getText("frag_feedback_discard_cancel")) { dialog, _ ->
                    dialog.dismiss()
                }
                .setPositiveButton(RFConstant.LANG.getText("frag_feedback_discard_proceed")) { dialog, _ ->
                    dialog.dismiss()
                    config.listener.onFailure(NullPointerException(RFConstant.LANG.getText("sdk_request_credit_discard_complete")))
                    activity?.finish()
                }
                .create()
                .show()
        }
    }

    /**
     * isConnected() is compared with true, so a null result counts as offline. When online, the
     * submit control is locked and a progress bar is shown until the interactor answers.
     */
    override fun submit() {
        activity!!.run {
            RFNetworkHolder(this).run {
                if (isConnected() == true) {
                    viewCtrl.isSubmitable(false)
                    viewCtrl.showProgressBar()

                    // The interactor's submit runs on an IO thread and its emissions return to the
                    // main thread, where views and the listener are touched; joining gcDisposable
                    // lets activity destruction cancel it.
                    gcDisposable += interactor.submit().subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            // The flag is set for any emission, whether or not the pair reports
                            // success.
                            RFConstant.isRequestCreditPageSubmitted = true
                            // A true first value counts as success: the second value goes to the
                            // listener and the screen closes. A false first value only hides the
                            // progress bar, leaving the submit control disabled.
                            if (it.first) {
                                viewCtrl.dismissProgressBar()
                                config.listener.onResult(it.second)
                                activity?.finish()
                            } else {
                                viewCtrl.dismissProgressBar()
                            }
                        }, {
                            // On error the submit control is re-enabled so the user can retry, and
                            // a localized general error toast is shown.
                            viewCtrl.dismissProgressBar()
                            viewCtrl.isSubmitable(true)
                            Toast.makeText(
                                activity,
                                RFConstant.LANG.getText("sdk_request_credit_general_error_msg"),
                                Toast.LENGTH_LONG
                            ).show()
                        })
                } else {
                    // The elvis branch re-enables submission when this run yields null, as when
                    // the weak activity reference has been cleared.
                    activity?.run {
                        RxDialog.Builder(this)
                            .setMessage(RFConstant.LANG.getText("frag_loading_error_network_desc"))
                            .setPositiveButton(RFConstant.LANG.getText("sdk_trip_ctrl_submit_group_shot_confirm")) { dialog, _ ->
                                dialog.dismiss()
                            }
                            .setCancelable(true)
                            .create()
                            .show()
                    } ?: viewCtrl.isSubmitable(true)
                }
            }
        }
    }

    /**
     * Declared above the init block that clears it, since property initializers and init blocks
     * run in source order.
     */
    private val gcDisposable = CompositeDisposable()

    /**
     * Set by the pending permission Observable so the launcher callback can deliver the answer; a
     * new request overwrites it, so only the latest subscriber receives a result.
     */
    private var permissionEmitter: ObservableEmitter<Boolean>? = null

    private val permissionLauncher = activity.registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { map: Map<String, Boolean> ->
        val permission = map[Manifest.permission.READ_EXTERNAL_STORAGE]
        // A value is emitted only when the result map contains the storage permission; a denial
        // emits false, which the subscriber in onClick ignores.
        if (permission != null) {
            permissionEmitter?.onNext(permission)
            permissionEmitter?.onComplete()
        }
    }

    /**
     * Registered in the constructor because activity result launchers must be registered before
     * the activity is started.
     */
    private val pickImageLauncher = activity.registerForActivityResult(
        ActivityResultContracts.GetContent()
    ) { uri ->
        if (uri != null) {
            interactor.addUri(uri)
            // The new uri is last in the list: with three attachments after adding, it is inserted
            // at position 2, pushing the add tile to position 3.
            notifyItemInserted(attachments.size - 1)
        }
    }

    /**
     * Clearing on ON_DESTROY disposes pending submit and permission streams so their callbacks do
     * not touch a finished activity.
     */
    init {
        activity.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) gcDisposable.clear()
        })
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AttachmentHolder {
        return AttachmentHolder(parent)
    }

    override fun onBindViewHolder(holder: AttachmentHolder, position: Int) {
        // The position past the last attachment yields null from getOrNull, which binds the add
        // tile; clicks route back to onClick with that uri or null.
        holder.onBind(attachments.getOrNull(position)) { onClick(it) }
    }

    override fun getItemCount(): Int {
        // One extra slot holds the add tile: two attachments give a count of 3, with position 2
        // binding null.
        return attachments.size + 1
    }

    /**
     * A non-null uri is previewed in a dismissible dialog; null comes from the add tile and starts
     * the permission-then-pick flow.
     */
    internal fun onClick(imageUri: Uri?) {
        activity?.run {
            if (imageUri != null) {
                RxDialog.Builder(this).setView(
                    AppCompatImageView(this).apply {
                        setImageURI(imageUri)
                    }
                ).setNeutralButton("Dismiss") { dialog, _ ->
                    dialog.dismiss()
                }.create().show()
            } else {
                // Emits whether storage read access is available, requesting it when not yet granted
                (if (ContextCompat.checkSelfPermission(
                        this,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    // Already granted, so true is emitted at once without showing the system
                    // prompt.
                    Observable.just(true)
                } else {
                    // The emitter is parked in permissionEmitter and the request launched on the
                    // main thread; this Observable emits only when the launcher callback fires.
                    Observable.create<Boolean> { emitter ->
                        permissionEmitter = emitter
                        permissionLauncher.launch(
                            arrayOf(
                                Manifest.permission.READ_EXTERNAL_STORAGE
                            )
                        )
                    }
                })
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ allow ->
                        if (allow) {
                            // Rebinds the add tile, which sits at index attachments.size, before
                            // opening the picker for any image type.
                            notifyItemChanged(attachments.size)
                            pickImageLauncher.launch("image/*")
                        }
                    }, {
                        RFLog.e(TAG, "select external", it)
                    }).run { gcDisposable.add(this) }
            }
        }
    }

    /**
     * Each item is a square FrameLayout sized by round_img_m with a rounded background that is
     * re-tinted on every bind.
     */
    class AttachmentHolder(root: ViewGroup) : RecyclerView.ViewHolder(FrameLayout(root.context)) {
        private var container: FrameLayout = itemView as FrameLayout
        private val corner = itemView.context.resources.getDimension(R.dimen.edge_s)

        init {
            val size = root.context.resources.getDimensionPixelSize(R.dimen.round_img_m)
            container.layoutParams = RecyclerView.LayoutParams(size, size)
            container.background = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                // GradientDrawable takes eight radii, an x and y value for each of the four
                // corners, so every corner gets the edge_s radius.
                cornerRadii = FloatArray(8) { corner }
            }
        }

        fun onBind(
            imageUri: Uri?,
            onClick: (Uri?) -> Unit
        ) {
            val uiPackage = UIProvider.getUIPackage(itemView.context)
            // A recycled holder may still contain the previous item's views, so they are removed
            // before new content is added.
            container.removeAllViews()
            (container.background as GradientDrawable).run {
                setColor(uiPackage.colorBackground.secondary)
            }
            if (imageUri != null) {
                ShapeableImageView(itemView.context).apply {
                    layoutParams = LinearLayoutCompat.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
                    scaleType = ImageView.ScaleType.CENTER_CROP
                    // The corner size matches the container background, so the cropped photo
                    // follows the same rounded outline.
                    shapeAppearanceModel = ShapeAppearanceModel.builder().setAllCornerSizes(corner).build()
                    setImageURI(imageUri)
                }.run {
                    container.addView(this)
                }
            } else {
                // The add tile stacks a tinted camera icon above an Add Photo label in a vertical
                // LinearLayoutCompat centered in the container.
                AppCompatImageView(itemView.context).apply {
                    val size = itemView.context.resources.getDimensionPixelSize(R.dimen.round_img_s)
                    layoutParams = LinearLayoutCompat.LayoutParams(size, size).apply {
                        gravity = Gravity.CENTER_HORIZONTAL
                    }
                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                    setColorFilter(uiPackage.colorText.secondary)
                    setImageResource(R.drawable.ic_camera_black)
                }.let {
                    AppCompatTextView(itemView.context).apply {
                        layoutParams = LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                            gravity = Gravity.CENTER_HORIZONTAL
                        }
                        setTextColor(uiPackage.colorText.secondary)
                        setTextSize(TypedValue.COMPLEX_UNIT_PX, itemView.context.resources.getDimension(R.dimen.text_s))
                        text = "Add Photo"
                    }.run {
                        container.addView(
                            LinearLayoutCompat(itemView.context).apply {
                                orientation = LinearLayoutCompat.VERTICAL
                                addView(it)
                                // it is the icon from the outer let and this@run is the label, so
                                // the icon is added first and appears on top.
                                addView(this@run)
                            },
                            FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.WRAP_CONTENT,
                                FrameLayout.LayoutParams.WRAP_CONTENT
                            ).apply {
                                gravity = Gravity.CENTER
                            }
                        )
                    }
                }

            }
            // The listener captures this bind's uri, so after recycling a click reports the item
            // currently shown.
            container.setOnClickListener { onClick(imageUri) }
        }
    }
}
