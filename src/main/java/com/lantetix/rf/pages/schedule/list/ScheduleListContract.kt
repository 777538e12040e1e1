/*
 * Declares the view, presenter and interactor roles for the schedule list page; presenter and
 * interactor both declare a delete that reports its outcome as an Observable of Boolean.
 */
package com.lantetix.rf.pages.schedule.list

import androidx.recyclerview.widget.RecyclerView

import com.lantetix.core.entities.schedules.RFSchedule

import io.reactivex.Observable

interface ScheduleListContract {
    interface ViewCtrl
    interface Presenter {
        fun onPop()

        fun getAdapter(): RecyclerView.Adapter<out RecyclerView.ViewHolder>

        fun addNew()

        fun addDuplicate(builder: RFSchedule.Builder)

        fun delete(schedule: RFSchedule): Observable<Boolean>
    }
    interface Interactor {
        fun delete(schedule: RFSchedule): Observable<Boolean>
    }

}
