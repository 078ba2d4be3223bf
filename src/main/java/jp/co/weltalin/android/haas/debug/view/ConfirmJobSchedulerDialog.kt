/*
 * Reports in an AlertDialog whether JobScheduler holds a job for each of a fixed set of ids, and
 * whether a running service's class name contains given names. Both system services are fetched in
 * onCreate, which runs before onCreateDialog, so the lateinit fields are set by the time the
 * report is built.
 */
package jp.co.weltalin.android.haas.debug.view

import android.app.ActivityManager
import android.app.AlertDialog
import android.app.Dialog
import android.app.job.JobScheduler
import android.content.Context
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import jp.co.weltalin.android.haas.R

internal class ConfirmJobSchedulerDialog : DialogFragment() {

    private lateinit var jobScheduler: JobScheduler
    private lateinit var activityManager: ActivityManager

    /**
     * True when this app has a job with this id scheduled in JobScheduler, whether or not that job
     * is executing right now.
     */
    private fun isJobRunning(jobId: Int): Boolean {
        return jobScheduler.allPendingJobs.any { it.id == jobId }
    }

    private fun isLaunchTriggerRunning(className: String): Boolean {
        // Looks at no more than 100 running services and matches by substring, so any class name
        // containing SavePointService counts for that check.
        return activityManager.getRunningServices(100).any {
            it.service.className.contains(className)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        jobScheduler = requireContext().getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        activityManager = requireContext().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Each status is read once, at the moment the dialog is created; the text does not refresh
        // if a job or service changes while the dialog is open.
        return buildString {
            appendLine("SET_SCHEDULE : ${isJobRunning(1734931000)}")
            appendLine()
            appendLine("SEND_POINT : ${isJobRunning(1734930003)}")
            appendLine("SAVE_POINT : ${isJobRunning(1734930001)}")
            appendLine("LAUNCH_TRIGGER_POINT : ${isLaunchTriggerRunning("SavePointService")}")
            appendLine()
            appendLine("SEND_LOCATION : ${isJobRunning(1734930004)}")
            appendLine("SAVE_HAAS_LOCATION : ${isJobRunning(1734930002)}")
            appendLine("LAUNCH_TRIGGER_HAAS_LOCATION : ${isLaunchTriggerRunning("SaveHaasLocationService")}")
            appendLine()
            appendLine("SENSOR_EVENT : ${isJobRunning(1734930005)}")
            appendLine()
            appendLine("USER_BASIC_INFO : ${isJobRunning(1734930006)}")
            appendLine()
            appendLine("SEND_LAST_LOCATION : ${isJobRunning(1734930007)}")
            appendLine()
            appendLine("SAVE_SV_LOCATION : ${isJobRunning(1734930008)}")
            // Uses append rather than appendLine, so the message ends without a trailing newline.
            append("LAUNCH_TRIGGER_SV_LOCATION : ${isLaunchTriggerRunning("SaveSvLocationService")}")
        }.let {
            AlertDialog.Builder(requireActivity())
                .setTitle(R.string.haas_sdk_job_scheduler_state)
                .setMessage(it)
                .create()
        }
    }
}
