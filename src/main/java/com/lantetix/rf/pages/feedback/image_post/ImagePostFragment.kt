/*
 * Shows an image on a drawing canvas under a top bar, and forwards touches, undo, redo, edit/save
 * and back taps to an ImagePostPresenter built in onAttach. Callers set the image source and
 * editability through chained setters before the fragment attaches, because the presenter receives
 * the image and uri values current at that moment. The presenter then drives the screen back
 * through setEditOrSave and applyPath. Both methods do nothing while the view binding is cleared.
 */
package com.lantetix.rf.pages.feedback.image_post

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Path
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.lantetix.rf.R
import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.apis.abstracts.RFFragment
import com.lantetix.rf.databinding.FragmentImagePostBinding
import com.lantetix.rf.entities.internal.ResPackage

class ImagePostFragment() : RFFragment(), ImagePostContract.ViewCtrl {
    /**
     * Non-null only between onCreateView and onDestroyView; the view-control and theme methods use
     * safe calls, so callbacks arriving outside that window are ignored.
     */
    private var binding: FragmentImagePostBinding? = null
    private lateinit var presenter: ImagePostContract.Presenter

    /**
     * Both sources are optional; if neither is set, the canvas gets no image.
     */
    private var image: Bitmap? = null
    private var imageUri: Uri? = null
    /**
     * Read only in onViewCreated, so changing it after the view exists does not change the
     * Edit/Save visibility.
     */
    private var editable = true
    /**
     * Returns this so setters can be chained when the fragment is created; it must run before
     * onAttach for the presenter to receive the value.
     */
    fun setImage(bitmap: Bitmap): ImagePostFragment {
        this.image = bitmap
        return this
    }

    fun setImage(uri: Uri): ImagePostFragment {
        this.imageUri = uri
        return this
    }

    fun setEditable(editable: Boolean) : ImagePostFragment{
        this.editable = editable
        return this
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must be an RFActivity; any other context throws ClassCastException here.
        presenter = ImagePostPresenter(
            context as RFActivity,
            this@ImagePostFragment,
            image,
            imageUri
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentImagePostBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding!!.let {binding ->
            binding.fragImagePostTopbar.cellTopbarBtnLeft.setOnClickListener {
                presenter.onPop()
            }
            binding.fragImagePostTopbar.cellTopbarBtnLeft.setImageResource(R.drawable.ic_arrow_back_black)
            // These initial labels match the state that setEditOrSave(false) restores.
            binding.fragImagePostTopbar.cellTopbarTitle.setText("View Image")
            binding.fragImagePostTopbar.cellTopbarTextRight.setText("Edit")
            binding.fragImagePostTopbar.cellTopbarTextRight.setOnClickListener {
                presenter.onEditOrSave()
            }

            // When the right text is hidden, the top bar offers no way into edit mode.
            binding.fragImagePostTopbar.cellTopbarTextRight.visibility = if (editable) View.VISIBLE else View.GONE

            val imagePostCanvas = binding.fragImagePostCanvas
            // A bitmap takes precedence over a uri
            val imageCopy = image
            val imageUriCopy = imageUri
            if (imageCopy != null) {
                imagePostCanvas.setImage(imageCopy)
            } else if (imageUriCopy != null) {
                imagePostCanvas.setImage(imageUriCopy)
            }
            // The presenter supplies the touch handling, so drawing on the canvas goes through it.
            imagePostCanvas.setOnTouchListener(presenter.getOnTouchListener())
            binding.fragImagePostEditRedo.setOnClickListener {
                presenter.onRedo()
            }
            binding.fragImagePostEditUndo.setOnClickListener {
                presenter.onUndo()
            }
        }
    }

    override fun onDestroyView() {
        // The presenter is torn down before super runs and before the binding is nulled, while the
        // view is still reachable.
        presenter.onDestroy()
        super.onDestroyView()
        binding = null
    }

    /**
     * The back button takes the brand color from the given resPack in both modes. The other colors
     * come from resHolder, using the Dark variants when inDayTime is false.
     */
    override fun onThemeChange(resPack: ResPackage, inDayTime: Boolean) {
        if(inDayTime) {
            binding?.fragImagePostTopbar?.cellTopbarBtnLeft?.setColorFilter(resPack.colorBrand.primary)
            binding?.fragImagePostTopbar?.cellTopbarTitle?.setTextColor(resHolder.colorText.primary)
            binding?.fragImagePostTopbar?.cellTopbarTextRight?.setTextColor(resHolder.colorText.secondary)
            binding?.fragImagePostTopbar?.root?.setBackgroundColor(resHolder.colorBackground.primary)

            binding?.fragImagePostContainer?.setBackgroundColor(resHolder.colorBackground.secondary)

            binding?.fragImagePostEditRedo?.setColorFilter(resHolder.colorIcon.secondary)
            binding?.fragImagePostEditUndo?.setColorFilter(resHolder.colorIcon.secondary)
        } else {
            binding?.fragImagePostTopbar?.cellTopbarBtnLeft?.setColorFilter(resPack.colorBrand.primary)
            binding?.fragImagePostTopbar?.cellTopbarTitle?.setTextColor(resHolder.colorTextDark.primary)
            binding?.fragImagePostTopbar?.cellTopbarTextRight?.setTextColor(resHolder.colorTextDark.secondary)
            binding?.fragImagePostTopbar?.root?.setBackgroundColor(resHolder.colorBackgroundDark.primary)

            binding?.fragImagePostContainer?.setBackgroundColor(resHolder.colorBackgroundDark.secondary)

            binding?.fragImagePostEditRedo?.setColorFilter(resHolder.colorIconDark.secondary)
            binding?.fragImagePostEditUndo?.setColorFilter(resHolder.colorIconDark.secondary)
        }
    }

    /**
     * true gives edit mode, with the Edit Image title, Save label and visible edit panel. false
     * gives view mode and hides the panel.
     */
    override fun setEditOrSave(isEdit: Boolean) {
        if(isEdit) {
            binding?.fragImagePostTopbar?.cellTopbarTitle?.setText("Edit Image")
            binding?.fragImagePostTopbar?.cellTopbarTextRight?.setText("Save")
            binding?.fragImagePostEditPanel?.visibility = View.VISIBLE
        } else {
            binding?.fragImagePostTopbar?.cellTopbarTitle?.setText("View Image")
            binding?.fragImagePostTopbar?.cellTopbarTextRight?.setText("Edit")
            binding?.fragImagePostEditPanel?.visibility = View.GONE
        }
    }

    /**
     * Hands the presenter's whole path list to the canvas to draw in one call.
     */
    override fun applyPath(pathList: List<Path>) {
        binding?.fragImagePostCanvas?.drawPath(pathList)
    }
}
