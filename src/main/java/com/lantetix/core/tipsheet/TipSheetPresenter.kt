/*
 * Acts as both presenter and RecyclerView adapter for the tip sheet list, showing one card per
 * entry of the request's tipSheets. Each card takes its colors from UIProvider at bind time, so
 * rebinding after a day/night switch recolors it. The activity is held weakly and is only read
 * during binding, where it must still be alive. One entry opens a looping video dialog when
 * tapped.
 */
package com.lantetix.core.tipsheet

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.VideoView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.lantetix.core.R
import com.lantetix.core.databinding.CellTipsheetItemBinding
import com.lantetix.core.entities.TipSheetV2
import com.lantetix.core.services.providers.UIProvider
import com.lantetix.core.utils.RFConstant
import com.lantetix.core.utils.subDir
import java.lang.ref.WeakReference

internal class TipSheetPresenter(

    activity: AppCompatActivity,
    private val request: TipSheetRequest

) : RecyclerView.Adapter<TipSheetPresenter.TipSheetItemHolder>(), TipSheetContract.Presenter {

    /**
     * Held weakly so the adapter does not keep a finished activity alive; onBindViewHolder throws
     * a NullPointerException if the activity has been collected.
     */
    private val _context = WeakReference<Context>(activity)
    private val context: Context? get() = _context.get()

    override fun getAdapter(): RecyclerView.Adapter<out RecyclerView.ViewHolder> = this

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TipSheetItemHolder {
        return TipSheetItemHolder(parent)
    }

    override fun onBindViewHolder(holder: TipSheetItemHolder, position: Int) {
        // Positions map straight into tipSheets, so the list must not change while the adapter is
        // attached unless a matching notify call follows.
        val v = request.tipSheets[position]
        holder.onBind(v, context!!)
    }

    override fun getItemCount(): Int {
        return request.tipSheets.size
    }

    private val files = mutableListOf<Uri>()

    /**
     * Collects a URI for each file in the rf_tips subdirectory of internal storage. If listing
     * fails, listFiles returns null and the list stays empty.
     */
    init {
        val prefixDir = activity.filesDir.subDir("rf_tips").listFiles() ?: arrayOf()
        for (f in prefixDir) {
            files.add(Uri.fromFile(f))
        }
    }

    class TipSheetItemHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.cell_tipsheet_item, parent, false)
    ) {
        private val binding = CellTipsheetItemBinding.bind(itemView)

        fun onBind(tipSheet: TipSheetV2, context: Context) {
            // Colors and padding come from the cell's own context, while the context argument is
            // used only to build the video dialog.
            val uiPackage = UIProvider.getUIPackage(itemView.context)
            val paddingInt = itemView.context.resources.getDimensionPixelSize(R.dimen.edge_s)

            binding.cellTipsheetItemCard.setContentPadding(
                paddingInt, paddingInt, paddingInt, paddingInt
            )
            binding.cellTipsheetItemCard.setCardBackgroundColor(uiPackage.colorBackground.primary)

            binding.cellTipsheetItemText.apply {
                text = RFConstant.LANG.getText(tipSheet.lanId)
                setTextColor(uiPackage.colorText.primary)
            }

            binding.cellTipsheetItemImg.apply {
                setImageURI(tipSheet.toUri(itemView.context))
            }
            // The tip with id "99" opens a looping video dialog
            if (tipSheet.id == "99") {
                binding.cellTipsheetItemCard.setOnClickListener {
                    val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_video, null)
                    val videoView = dialogView.findViewById<VideoView>(R.id.videoView)
                    val btnDone = dialogView.findViewById<Button>(R.id.btnDone)
                    val dialog = AlertDialog.Builder(context)
                        .setView(dialogView)
                        .create()
                    // Points at the video bundled as a raw resource in this app's package.
                    val videoUri = Uri.parse("android.resource://" + context.packageName + "/" + R.raw.video)
                    videoView.setVideoURI(videoUri)
                    // Looping is set once the player is prepared, so playback repeats until Done
                    // stops it.
                    videoView.setOnPreparedListener { player -> player.isLooping = true }
                    videoView.start()
                    btnDone.setOnClickListener {
                        videoView.stopPlayback()
                        dialog.dismiss()
                    }
                    // Removes the default dialog frame background and the title bar.
                    dialog.window?.apply {
                        this.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                        this.requestFeature(Window.FEATURE_NO_TITLE)
                    }
                    dialog.show()
                }
            } else {
                // Clears any handler left over from a recycled holder that previously bound the
                // video tip.
                binding.cellTipsheetItemCard.setOnClickListener(null)
            }
        }
    }

}
