/*
 * Handles the schedule list page's actions: back and add go through the router of the activity,
 * held weakly, duplicates open the schedule page seeded with a builder, and deletes are passed to
 * a lazily made interactor. The list adapter is also made lazily over the user's schedules and
 * receives this presenter.
 */
package com.lantetix.rf.pages.schedule.list

import androidx.recyclerview.widget.RecyclerView

import com.lantetix.core.entities.schedules.RFSchedule
import com.lantetix.core.entities.user.RFUser
import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.pages.schedule.one.ScheduleFragment

import io.reactivex.Observable

import java.lang.ref.WeakReference

class ScheduleListPresenter(
    rfActivity: RFActivity,
    private val viewCtrl: ScheduleListContract.ViewCtrl,
    private val user: RFUser
): ScheduleListContract.Presenter {
    /**
     * Held weakly so the presenter does not keep the activity alive; once it is collected, every
     * router call below quietly does nothing.
     */
    private val activityWeak = WeakReference(rfActivity)
    private val activity: RFActivity? get() = activityWeak.get()
    private val interactor: ScheduleListContract.Interactor by lazy{ ScheduleListInteractor(user) }
    /**
     * Made on the first getAdapter call and reused after, over the user's own schedules list.
     */
    private val recyclerAdapter: ScheduleListRecyclerAdapter by lazy{ ScheduleListRecyclerAdapter(this, user.schedules) }

    override fun onPop() {
        activity?.router?.pop()
    }

    override fun getAdapter(): RecyclerView.Adapter<out RecyclerView.ViewHolder> {
        return recyclerAdapter
    }

    override fun addNew() {
        activity?.router?.push(ScheduleFragment())
    }

    override fun addDuplicate(builder: RFSchedule.Builder) {
        // Opens the schedule page pre-filled from the given builder rather than empty, as addNew
        // does.
        activity?.router?.push(ScheduleFragment().setBuilder(builder))
    }

    override fun delete(schedule: RFSchedule): Observable<Boolean> {
        return interactor.delete(schedule)
    }
}
