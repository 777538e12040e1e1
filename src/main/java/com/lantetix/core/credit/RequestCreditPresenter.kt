/*
 * Drives a screen for sending a credit request: a comment, an email, image attachments and a
 * submit step. The presenter holds the activity weakly and passes text input to a lazily built
 * interactor. It is also the RecyclerView adapter for the attachments, whose rows are the
 * interactor's URIs plus one trailing add-photo tile. Tapping a tile either previews its image or,
 * once read-storage permission is granted, opens a picker whose result is appended to the
 * interactor's list. Submitting runs the interactor's stream off the main thread behind a progress
 * dialog, then reports to config.listener and finishes the activity.
 */
package com.lantetix.core.credit

import android.content.pm.PackageManager
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.shape.ShapeAppearanceModel
import com.lantetix.core.R
import com.lantetix.core.dialog.RxDialog
import com.lantetix.core.services.providers.RFLog
import com.lantetix.core.services.providers.UIProvider
import com.lantetix.core.utils.RFConstant

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.lang.ref.WeakReference

internal class RequestCreditPresenter(
    activity: AppCompatActivity,
    private val viewCtrl: RequestCreditContract.ViewCtrl,
    internal val config: RequestCredit
) : RecyclerView.Adapter<RequestCreditPresenter.AttachmentHolder>(), RequestCreditContract.Presenter {

    companion object {
        private const val TAG = "RequestCreditPresenter"
    }

    /**
     * Held weakly so the presenter does not keep the activity alive, so every use has to handle
     * null.
     */
    private val _activity: WeakReference<AppCompatActivity?> = WeakReference(activity)
    /**
     * Built on first access from the constructor's activity and config.
     */
    private val interactor: RequestCreditContract.Interactor by lazy {
        RequestCreditInteractor(activity, config)
    }

    /**
     * Read through on every access, so item counts and positions always follow the interactor's
     * current list.
     */
    private val attachments: List<Uri>
        get() = interactor.getAttachments()
    internal val activity: AppCompatActivity?
        get() = _activity.get()

    override fun getAttachmentAdapter(): RecyclerView.Adapter<out RecyclerView.ViewHolder> = this

    /**
     * A null comment is stored as an empty string.
     */
    override fun setComment(comment: String?) {
        interactor.setComment(comment ?: "")
    }

    /**
     * Returns whatever the interactor reports for this email.
     */
    override fun setEmail(email: String): Boolean {
        return interactor.setEmail(email)
    }

    /**
     * Asks before discarding. The neutral button only closes the dialog, while the positive one
     * reports the discard and closes the screen. This throws if the activity has already been
     * collected.
     */
    override fun pop() {
        RxDialog.Builder(activity!!)
            .setTitle(RFConstant.LANG.getText("frag_feedback_discard_title"))
            .setMessage(RFConstant.LANG.getText("frag_feedback_discard_desc"))
            .setNeutralButton(RFConstant.LANG.getText("frag_feedback_discard_cancel")) { dialog, _ ->
                dialog.dismiss()
            }.setPositiveButton(RFConstant.LANG.getText("frag_feedback_discard_proceed")) { dialog, _ ->
                dialog.dismiss()
                // A discard reaches the listener as onFailure, with a NullPointerException
                // carrying the localized discard message.
                config.listener.onFailure(
                    NullPointerException(
                        RFConstant.LANG.getText("sdk_request_credit_discard_complete")
                    )
                )
                activity?.finish()
            }.create().show()
    }

    /**
     * The submit control is disabled first so repeated taps cannot start a second upload.
     */
    override fun submit() {
        viewCtrl.isSubmitable(false)
        // With no activity, the control is re-enabled and nothing is uploaded. This type-checks
        // because isSubmitable returns Unit.
        val dialog = RxDialog.Builder(activity ?: return viewCtrl.isSubmitable(true))
            .setMessage(RFConstant.LANG.getText("sdk_request_credit_uploading"))
            .setCancelable(false)
            .create()
        dialog.show()
        // Each emission is a pair: a finished flag and a message to show.
        interactor.submit()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                dialog.setMessage(it.second)
                // Only a true flag ends the flow. False pairs just update the text while the
                // non-cancelable dialog stays up.
                if (it.first) {
                    dialog.dismiss()
                    config.listener.onResult(it.second)
                    activity?.finish()
                } else {
                    dialog.setMessage(it.second)
                }
            }, {
                // On error the dialog becomes cancelable and submit is re-enabled so the user can
                // retry.
                dialog.setMessage(RFConstant.LANG.getText("sdk_request_credit_general_error_msg"))
                dialog.setCancelable(true)
                viewCtrl.isSubmitable(true)
            }).also {
                gcDisposable.add(it)
            }
    }

    /*=====================================================================================
     * region RecyclerView Adapter
     *====================================================================================*/

    class AttachmentHolder(root: ViewGroup) : RecyclerView.ViewHolder(FrameLayout(root.context)) {
        /**
         * The holder's root is the FrameLayout created in the superclass call.
         */
        private val container = (itemView as FrameLayout)
        /**
         * The corner radius in pixels, shared by the tile background and the image's shape.
         */
        private val corner = itemView.context.resources.getDimension(R.dimen.edge_s)

        init {
            // Tiles are square, width by width.
            val width = root.context.resources.getDimensionPixelSize(R.dimen.round_img_m)
            container.layoutParams = RecyclerView.LayoutParams(width, width)
            GradientDrawable().let {
                it.shape = GradientDrawable.RECTANGLE
                // GradientDrawable takes an x and a y radius for each of the four corners, so
                // eight values.
                it.cornerRadii = floatArrayOf(
                    corner,
                    corner,
                    corner,
                    corner,
                    corner,
                    corner,
                    corner,
                    corner
                )
                container.background = it
            }
        }

        /**
         * Views are rebuilt on every bind because one holder may be reused for an image tile or
         * for the add tile. Clearing first keeps children from stacking.
         */
        fun onBind(imageUri: Uri?, onClick: (Uri?) -> Unit) {
            val uiPackage = UIProvider.getUIPackage(itemView.context)
            var params: ViewGroup.LayoutParams
            container.removeAllViews()
            (container.background as GradientDrawable).setColor(uiPackage.colorBackground.secondary)
            if (imageUri != null) {
                val imageView =
                    ShapeableImageView(itemView.context).also {
                        it.layoutParams =
                            LinearLayoutCompat.LayoutParams(
                                FrameLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT
                                )
                            )
                    }
                imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                imageView.shapeAppearanceModel = ShapeAppearanceModel.Builder()
                    .setAllCornerSizes(corner)
                    .build()
                imageView.setImageURI(imageUri)
                container.addView(imageView)
            } else {
                // The add tile has a centred column with a tinted camera icon above a label.
                val icon = AppCompatImageView(itemView.context).also {
                    val width =
                        itemView.context.resources.getDimensionPixelSize(R.dimen.round_img_s)
                    params = LinearLayoutCompat.LayoutParams(width, width).also { params ->
                        params.gravity = Gravity.CENTER_HORIZONTAL
                    }
                    it.layoutParams = params
                }
                icon.scaleType = ImageView.ScaleType.CENTER_INSIDE
                icon.setColorFilter(uiPackage.colorText.secondary)
                icon.setImageResource(R.drawable.ic_camera_black)
                val add = AppCompatTextView(itemView.context).also {
                    params = LinearLayoutCompat.LayoutParams(
                        ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                    ).also { params ->
                        params.gravity = Gravity.CENTER_HORIZONTAL
                    }
                    it.layoutParams = params
                }
                add.setTextColor(uiPackage.colorText.secondary)
                add.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    itemView.context.resources.getDimension(R.dimen.text_s)
                )
                add.text = "Add Photo"

                LinearLayoutCompat(itemView.context).also {
                    it.orientation = LinearLayoutCompat.VERTICAL
                    it.addView(icon)
                    it.addView(add)
                    container.addView(
                        it,
                        FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT
                        ).also { params ->
                            params.gravity = Gravity.CENTER
                        }
                    )
                }
            }
            // The listener is reset on each bind so it captures this row's URI, which is null for
            // the add tile.
            container.setOnClickListener { onClick(imageUri) }
        }
    }

    /**
     * A non-null URI opens a preview dialog. Null, from the add tile, leads to permission handling
     * and then the picker.
     */
    internal fun onClick(imageUri: Uri?) {
        val activity = this.activity ?: return
        if (imageUri != null) {
            RxDialog.Builder(activity).setView(AppCompatImageView(activity).also {
                it.setImageURI(imageUri)
            }).setNeutralButton("Dismiss") { dialog, _ ->
                dialog.dismiss()
            }.create().show()
        } else {
            // Check READ_EXTERNAL Permission
            (if (ContextCompat.checkSelfPermission(
                    activity,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                // If the permission is already granted, true is emitted at once and no request is
                // made.
                Observable.just(true)
            } else {
                // Registers under a fixed key and launches the request. A value is emitted only
                // when the result map has an entry for this permission, so otherwise the stream
                // stays open.
                Observable.create<Boolean> { emitter ->
                    activity.activityResultRegistry.register("$TAG.permission", ActivityResultContracts.RequestMultiplePermissions()) { mapGrant ->
                        val result =
                            mapGrant[android.Manifest.permission.READ_EXTERNAL_STORAGE]
                        if (result != null) {
                            emitter.onNext(result)
                            emitter.onComplete()
                        }
                    }.launch(arrayOf(android.Manifest.permission.READ_EXTERNAL_STORAGE))
                }
            }).subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it) {
                        // The add tile sits at index attachments.size, so this refreshes it.
                        notifyItemChanged(attachments.size)
                        activity.activityResultRegistry.register("$TAG.content", ActivityResultContracts.GetContent()) { uri ->
                            if (uri != null) {
                                interactor.addUri(uri)
                                notifyItemInserted(attachments.size - 1)
                            }
                        }.launch("image/*")
                    }
                }, {
                    // A permission stream error is only logged. The tile stays as it was.
                    RFLog.e(TAG, "select external", it)
                }).also {
                    gcDisposable.add(it)
                }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AttachmentHolder =
        AttachmentHolder(parent)

    override fun onBindViewHolder(holder: AttachmentHolder, position: Int) {
        // getOrNull yields null for the trailing position, which makes that row the add tile.
        holder.onBind(attachments.getOrNull(position)) { onClick(it) }
    }

    /**
     * One extra row for the add tile, so an empty list still shows one tile.
     */
    override fun getItemCount(): Int = attachments.size + 1

    /**
     * Collects the submit and picker subscriptions.
     */
    private val gcDisposable = CompositeDisposable()
}
