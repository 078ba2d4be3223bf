/*
 * Queues a single one-time check-in job for CheckInWorker through WorkManager, and can cancel it.
 * Queuing and cancelling both use the same unique work name. There is one instance per process,
 * created lazily from the application context.
 */
package jp.co.weltalin.android.haas

import android.annotation.SuppressLint
import android.content.Context
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.storevisit.checkin.model.CassetteType
import jp.co.weltalin.android.haas.worker.CheckInWorker

internal class SVJobScheduler private constructor(private val context: Context) {

    companion object {
        /**
         * Unique name shared by checkIn and cancel, so cancel reaches whichever check-in was last
         * queued.
         */
        const val WORK_NAME_CHECK_IN = "sv-onetime-work-check-in"
        private const val TAG = "SVJobScheduler"

        @SuppressLint("StaticFieldLeak")
        private var instance: SVJobScheduler? = null

        /**
         * Gets an instance of this class.
         * @param context a Context
         * @return an instance of this class
         */
        fun getInstance(context: Context): SVJobScheduler {
            // Double-checked creation under the companion lock; only the application context is
            // stored.
            return instance ?: synchronized(this) {
                instance ?: SVJobScheduler(context.applicationContext).also {
                    instance = it
                }
            }
        }
    }

    /**
     * Cancel the check-in work.
     */
    fun cancel() {
        SdkLog.debug(TAG, "cancel")
        // Does nothing when no work is queued under this name.
        WorkManager.getInstance(context).cancelUniqueWork(WORK_NAME_CHECK_IN)
    }

    /**
     * Each call replaces any check-in still queued or running under the same name, so only the
     * latest arguments take effect.
     */
    fun checkIn(
        gid: String,
        floor: Int,
        position: Int,
        accessToken: String,
        cassette: CassetteType,
        sendToServer: Boolean = true
    ) {
        // The worker reads these keys. The send flag is passed as an Int, so sendToServer = false
        // gives send_enabled 0, and the cassette is passed as its value field.
        WorkManager.getInstance(context)
            .enqueueUniqueWork(
                WORK_NAME_CHECK_IN,
                ExistingWorkPolicy.REPLACE,
                OneTimeWorkRequestBuilder<CheckInWorker>()
                    .setInputData(
                        workDataOf(
                            "gid" to gid,
                            "floor" to floor,
                            "position" to position,
                            "access_token" to accessToken,
                            "send_enabled" to if (sendToServer) 1 else 0,
                            "cassette" to cassette.value
                        )
                    )
                    .build()
            )
    }
}
