/*
 * Background job that removes every installed package through MinpService; enqueue schedules it as
 * single unique work, and doWork runs the deletion synchronously on the worker thread.
 */
package jp.co.weltalin.android.minp.worker

import android.content.Context

import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.Worker
import androidx.work.WorkerParameters
import androidx.work.WorkManager

import jp.co.weltalin.android.minp.MinpService
import jp.co.weltalin.android.minp.MinpApp
import timber.log.Timber

class MinpDeleteAllPackageWorker(
    private val context: Context,
    workerParameters: WorkerParameters
) : Worker(context, workerParameters) {
    companion object DeleteAllPackageJobs {
        fun enqueue() {
            val workRequest = OneTimeWorkRequestBuilder<MinpDeleteAllPackageWorker>()
                .build()

            // REPLACE under the fixed name delete_all_package cancels any pending or running copy,
            // so at most one delete-all job exists at a time.
            WorkManager
                .getInstance()
                .beginUniqueWork(
                    "delete_all_package",
                    ExistingWorkPolicy.REPLACE,
                    workRequest
                )
                .enqueue()
        }
    }

    override fun doWork(): Result {
        // blockingAwait holds this worker thread until deletion finishes; any thrown exception is
        // only logged and success is still returned, so WorkManager never retries.
        try {
            val minpService = MinpService(context, MinpApp.getInstance())
            minpService.deleteAllPackages().blockingAwait()
        } catch (ex: Exception) {
            Timber.e(ex)
        }

        return Result.success()
    }
}
