/*
 * Sends a schedule's delete request through the shared HTTPS provider, built from the schedule's
 * id alone, and turns the response into its status flag.
 */
package com.lantetix.rf.pages.schedule.list

import com.lantetix.core.entities.schedules.RFSchedule
import com.lantetix.core.entities.schedules.RFScheduleHttp
import com.lantetix.core.entities.user.RFUser
import com.lantetix.rf.services.providers.RFHttpsProvider

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

class ScheduleListInteractor(private val user: RFUser): ScheduleListContract.Interactor {
    override fun delete(schedule: RFSchedule): Observable<Boolean> {
        val body = RFScheduleHttp.Body.Delete(schedule.id)
        return RFHttpsProvider.get().deleteScheduleCall(body)
            .observeOn(Schedulers.io())
            .map {
                return@map it.status
            }
    }
}
