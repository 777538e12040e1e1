package com.lantetix.rf.services

import android.app.job.JobInfo
import android.app.job.JobWorkItem
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowJobScheduler

/**
 * The system's job scheduler, keeping the work items enqueued for a job (Robolectric's keeps the
 * job only), so that [ServiceDriver.runJobs] can hand them to the job's service as the system does.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
class JobWorkShadow : ShadowJobScheduler.ShadowJobSchedulerImpl() {

    @Implementation
    override fun enqueue(job: JobInfo, work: JobWorkItem): Int {
        synchronized(enqueued) { enqueued += job to work }
        return super.enqueue(job, work)
    }

    companion object {
        val enqueued = ArrayList<Pair<JobInfo, JobWorkItem>>()
    }
}
