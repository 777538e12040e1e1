/*
 * Shows a bundled raw video on a loop inside an AlertDialog with a Done button, and reports back
 * when the dialog closes. onCreateDialog inflates the layout and starts playback. onResume loads
 * the video and starts it again, and it relies on onCreateDialog having already assigned the view
 * fields. onCreateView makes the dialog window transparent and removes its title. onDismiss passes
 * the close to the optional listener.
 */
package com.lantetix.rf.utils.widgets

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.VideoView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.lantetix.rf.R
import com.lantetix.rf.application.RFApplication

class VideoDialogFragment : DialogFragment() {
    private lateinit var videoView: VideoView
    private lateinit var btnDone: Button
    private lateinit var dialogView: View
    private var dismissListener: VideoDialogDismissListener? = null

    /**
     * Builds an android.resource URI from the app's package name and the raw resource id of the
     * video.
     */
    val path = "android.resource://" + RFApplication.INSTANCE.getPackageName() + "/" + R.raw.video;

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        val builder = AlertDialog.Builder(context)
        val inflater = requireActivity().layoutInflater
        // The root is null because the AlertDialog provides the parent when setView is applied.
        dialogView = inflater.inflate(R.layout.dialog_video, null)

        videoView = dialogView.findViewById(R.id.videoView)
        btnDone = dialogView.findViewById(R.id.btnDone)

        videoView.setVideoURI(Uri.parse(path))
        // Looping is turned on only once the player is prepared, so the clip restarts each time it
        // ends.
        videoView.setOnPreparedListener { mediaPlayer ->
            mediaPlayer.isLooping = true
        }
        videoView.start()

        builder.setView(dialogView)
        builder.setCancelable(true)

        val dialog = builder.create()

        // Dismissing here also runs onDismiss, so the listener hears about the Done button as well
        // as a cancel.
        btnDone.setOnClickListener {
            dialog.dismiss()
        }

        return dialog
    }

    override fun onResume() {
        super.onResume()
        // Playback starts again each time the fragment resumes, for example after the app returns
        // from the background.
        videoView.setVideoURI(Uri.parse(path))
        videoView.setOnPreparedListener { mediaPlayer ->
            mediaPlayer.isLooping = true // Set looping here
        }
        videoView.start()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)

        val dialog = dialog
        if (dialog != null && dialog.window != null) {

            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        }
        return view
    }

    fun setDismissListener(listener: VideoDialogDismissListener) {
        dismissListener = listener
    }
    /**
     * A null listener means the dismiss goes unreported.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissListener?.onVideoDialogDismissed()
    }

}
