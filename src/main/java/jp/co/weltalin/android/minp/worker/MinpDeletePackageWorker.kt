/*
 * Background job that deletes one package, identified by the key_id input, through MinpService.
 * Jobs start either at once under a fresh unique name, or after five minutes under the id itself,
 * which is what the two cancel helpers target.
 */
package jp.co.weltalin.android.minp.worker

import android.content.Context

import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.Worker
import androidx.work.WorkerParameters
import androidx.work.WorkManager
import androidx.work.workDataOf

import java.util.UUID
import java.util.concurrent.TimeUnit

import jp.co.weltalin.android.minp.MinpService
import jp.co.weltalin.android.minp.MinpApp
import timber.log.Timber

class MinpDeletePackageWorker(
    private val context: Context,
    workerParameters: WorkerParameters
) : Worker(context, workerParameters) {
    companion object DeletePackageJobs {
        /**
         * tag_delete_package タグの付いたワークリクエストをすべてキャンセルする
         */
        fun cancelAllByTag() {
            WorkManager
                .getInstance()
                .cancelAllWorkByTag("tag_delete_package");
        }

        /**
         * 指定したIDを名前とするユニークワークをキャンセルする
         */
        fun cancelWork(id: String) {
            WorkManager
                .getInstance()
                .cancelUniqueWork(id);
        }

        /**
         * Each call gets a random UUID as its unique name and no tag, so REPLACE never collides,
         * and neither cancelWork(id) nor cancelAllByTag can stop this request.
         */
        fun enqueueNow(id: String) {
            val workRequest = OneTimeWorkRequestBuilder<MinpDeletePackageWorker>()
                .setInputData(
                    workDataOf("key_id" to id)
                )
                .build()

            WorkManager
                .getInstance()
                .beginUniqueWork(
                    UUID.randomUUID().toString(),
                    ExistingWorkPolicy.REPLACE,
                    workRequest
                )
                .enqueue()
        }

        /**
         * The id doubles as the unique work name, so a second call with the same id replaces the
         * pending request and restarts the delay, e.g. calls at minute 0 and minute 3 run once at
         * minute 8; the tag lets cancelAllByTag drop every delayed deletion at once.
         */
        fun enqueueDelayed(id: String) {
            val workRequest = OneTimeWorkRequestBuilder<MinpDeletePackageWorker>()
                .setInitialDelay(5, TimeUnit.MINUTES)
                .setInputData(
                    workDataOf("key_id" to id)
                )
                .addTag("tag_delete_package")
                .build()

            WorkManager
                .getInstance()
                .beginUniqueWork(
                    id,
                    ExistingWorkPolicy.REPLACE,
                    workRequest
                )
                .enqueue()
        }
    }

    override fun doWork(): Result {
        try {
            val id = inputData.getString("key_id")
            // A request without key_id fails at once without touching MinpService; this is the
            // only failure result.
            if (id == null) {
                return Result.failure()
            }

            val minpService = MinpService(context, MinpApp.getInstance())
            // Errors from the deletion are logged and reported as success, so a failed deletion is
            // never retried.
            minpService.deletePackage(id).blockingAwait()
        } catch (ex: Exception) {
            Timber.e(ex)
        }

        return Result.success()
    }
}
