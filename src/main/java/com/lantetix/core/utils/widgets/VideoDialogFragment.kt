/*
 * Shows a dialog that plays a video bundled in the app's raw resources on a loop, with a done
 * button that closes it. onCreateDialog inflates the layout, wires up the video and button, and
 * builds the AlertDialog. onResume starts playback again, and onDismiss forwards each dismissal to
 * an optional listener. The lateinit view fields are set only in onCreateDialog, which must run
 * before onResume.
 */
package com.lantetix.core.utils.widgets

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
import com.lantetix.core.R

class VideoDialogFragment : DialogFragment() {

    private lateinit var videoView: VideoView
    private lateinit var btnDone: Button
    private var dismissListener: VideoDialogDismissListener? = null
    private lateinit var dialogView: View

    // Resolved on access, since the fragment has no context while it is being constructed
    val path: String
        get() = "android.resource://" + requireContext().packageName + "/" + R.raw.video

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireContext())
        val inflater = requireActivity().layoutInflater

        // The parent is null because the AlertDialog attaches the view itself through setView.
        dialogView = inflater.inflate(R.layout.dialog_video, null)

        videoView = dialogView.findViewById(R.id.videoView)
        btnDone = dialogView.findViewById(R.id.btnDone)

        videoView.setVideoURI(Uri.parse(path))
        // Looping is switched on once the player is ready, so playback repeats until the dialog
        // closes.
        videoView.setOnPreparedListener { mp -> mp.isLooping = true }
        videoView.start()

        builder.setView(dialogView)
        builder.setCancelable(true)

        val dlg = builder.create()

        // Set the done button click listener
        btnDone.setOnClickListener {
            dlg.dismiss()  // Dismiss the dialog when the button is clicked
        }

        return dlg
    }

    override fun onResume() {
        super.onResume()
        // Setting the URI again restarts the video from the beginning each time the fragment
        // resumes.
        videoView.setVideoURI(Uri.parse(path))
        videoView.setOnPreparedListener { mp -> mp.isLooping = true }
        videoView.start()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // DialogFragment builds the dialog before asking for its view, so the dialog exists here;
        // its window gets a clear background and no title bar.
        dialog?.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            requestFeature(Window.FEATURE_NO_TITLE)
        }
        return view
    }

    fun setDismissListener(listener: VideoDialogDismissListener) {
        dismissListener = listener
    }

    override fun onDismiss(dialog: DialogInterface) {
        // This runs for the done button and also for back-press cancels, because the dialog is
        // cancelable.
        super.onDismiss(dialog)
        dismissListener?.onVideoDialogDismissed()
    }
}
