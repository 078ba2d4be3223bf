/*
 * Gives subclasses shared helpers for scheduling, checking and cancelling periodic JobScheduler
 * jobs keyed by an integer id. scheduleJob consults isJobRunning first, so a job is only submitted
 * when no pending job has that id.
 */
package jp.co.weltalin.android.haas.domain

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.core.util.hasO

internal abstract class JobFacade(val context: Context) {

    /**
     * Holds the runtime subclass's simple name, not JobFacade.
     */
    val TAG = javaClass.simpleName

    fun isJobRunning(id: Int): Boolean {
        val allPendingJobs = try {
            jobScheduler.allPendingJobs
        } catch (e: NullPointerException) {
            emptyList()
        }
        return allPendingJobs.any { job -> job.id == id }
    }

    fun cancelJob(jobId: Int) {
        SdkLog.debug(TAG, "cancel Job. ($jobId)")
        jobScheduler.cancel(jobId)
    }

    fun <T> scheduleJob(jobId: Int, clazz: Class<T>, interval: Long, option: JobInfo.Builder.() -> Unit = {}) {
        SdkLog.debug(TAG, "schedule Job. ${clazz.simpleName}($jobId)")
        // An existing job with this id is left as it is, so a new interval or option only takes
        // effect after cancelJob.
        if (isJobRunning(jobId)) return
        jobScheduler.schedule(
            JobInfo.Builder(jobId, ComponentName(context, clazz))
                .apply {
                    setPeriodic(interval)
                    setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    setPersisted(true)
                    setRequiresCharging(false)
                    setRequiresDeviceIdle(false)
                    // These two setters exist on the platform only from API level 26.
                    if (hasO()) {
                        setRequiresStorageNotLow(true)
                        setRequiresBatteryNotLow(true)
                    }
                    // Runs last, so the caller's block can override any default set above.
                    option()
                }
                .build()
        )
    }

    /**
     * Fetched from the context on every access rather than cached.
     */
    val jobScheduler: JobScheduler
        get() = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
}
