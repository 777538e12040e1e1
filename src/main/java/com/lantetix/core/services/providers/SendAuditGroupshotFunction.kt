/*
 * Builds, for one trip, the step that sends groupshot bitmaps to
 * RFWorkerManager.appendGroupShotSubmission and then emits one empty string so the caller's stream
 * can go on. It is a function from a file-and-bitmaps pair to an observable, which fits flatMap.
 * When APP_CONFIG.sendGroupshotCtrl is above 1, the bitmaps are queued at once. Otherwise a dialog
 * that cannot be cancelled shows them in a grid, and only its confirm button queues them. In both
 * paths the returned observable ends with one empty string and completion once it has an answer.
 */
package com.lantetix.core.services.providers

import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import com.lantetix.core.R
import com.lantetix.core.dialog.RxDialog
import com.lantetix.core.services.RFWorkerManager
import com.lantetix.core.utils.RFConstant
import com.lantetix.core.utils.widgets.SimpleRecyclerView
import io.reactivex.Observable
import io.reactivex.ObservableSource
import java.io.File

/**
 * Queues the groupshot images of a trip for submission.
 */
internal class SendAuditGroupshotFunction(
    private val activity: AppCompatActivity,
    private val tripId: String,
) : (Pair<File, List<Bitmap>>) -> ObservableSource<out String> {
    override fun invoke(pair: Pair<File, List<Bitmap>>): ObservableSource<out String> {
        val (photo, bitmaps) = pair
        RFLog.d("TripCtrl","sendGroupshot: imgs.size: ${bitmaps.size}")

        // The comparison is strict: a value of 2 skips the dialog, while a value of 1 asks the
        // user first.
        val groupShot = if (RFConstant.APP_CONFIG.sendGroupshotCtrl > 1) {
            /**
             * The groupshot images are queued without asking the user.
             */
            if (bitmaps.isNotEmpty()) {
                // An empty list is not queued, yet the empty string below is still emitted, so
                // downstream runs the same way.
                RFWorkerManager.appendGroupShotSubmission(activity, tripId, bitmaps)
            }
            // just emits as soon as it is subscribed, with no wait for any user action.
            Observable.just("")
        } else {
            // create runs this block again for each subscriber, so every subscription builds and
            // shows its own dialog. Because it creates views, the subscription has to run on the
            // main thread.
            Observable.create<String> { emitter ->
                /**
                 * Alert the user with a dialog, giving them the option to confirm
                 * groupshot submission.
                 */
                val ctx = activity
                ctx.let {
                    val container = LinearLayoutCompat(it).apply {
                        layoutParams = ViewGroup.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
                        orientation = LinearLayoutCompat.VERTICAL
                    }
                    val title = AppCompatTextView(it).apply {
                        text = RFConstant.LANG.getText("sdk_trip_ctrl_submit_group_shot_msg")
                    }
                    val warning = AppCompatTextView(it).apply {
                        text = RFConstant.LANG.getText("sdk_trip_ctrl_submit_group_shot_warning")
                        setTextColor(UIProvider.colorAccentPrimary)
                        // Starts hidden; the first tap on cancel reveals it.
                        visibility = View.GONE
                    }
                    val padding = activity.resources.getDimensionPixelSize(R.dimen.edge_xs)
                    val spacing = activity.resources.getDimensionPixelSize(R.dimen.round_img_l)
                    // Three-column grid of the bitmaps. The spacing and padding come from
                    // dimension resources and are passed to GroupshotCellFactory.
                    val list = SimpleRecyclerView(it).setStyle(it, SimpleRecyclerView.Style.GRID, 3)
                        .setData(
                            bitmaps,
                            GroupshotCellFactory(it, spacing, padding),
                            GroupshotCellBinder
                        )
                    container.addView(title)
                    container.addView(
                        list,
                        LinearLayoutCompat.LayoutParams(MATCH_PARENT, WRAP_CONTENT).also {
                            // Weight 1 gives the grid the leftover height between the title and
                            // the warning.
                            it.weight = 1f
                        })
                    container.addView(warning)

                    // Not cancelable, so the stream can only end through one of the two buttons.
                    RxDialog.Builder(it).setView(container)
                        .setCancelable(false)
                        .setPositiveButton(
                            RFConstant.LANG.getText("sdk_trip_ctrl_submit_group_shot_confirm")
                        ) { di, _ ->
                            di.dismiss()
                            // The bitmaps are queued only after the dialog is dismissed, and then
                            // the single value and completion follow.
                            RFWorkerManager.appendGroupShotSubmission(it, tripId, bitmaps)
                            emitter.onNext("")
                            emitter.onComplete()
                        }
                        .setNegativeButton(
                            RFConstant.LANG.getText("sdk_trip_ctrl_submit_group_shot_cancel")
                        ) { di, _ ->
                            if (warning.visibility == View.GONE) {
                                warning.visibility = View.VISIBLE
                            } else {
                                di.dismiss()
                                emitter.onNext("")
                                emitter.onComplete()
                            }
                        }
                        .create().show()
                }
            }
        }

        return groupShot
    }
}
