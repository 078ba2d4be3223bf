/*
 * Stores activity-transition events as table rows and reads one row back. Each DBExecutor Result
 * is turned into a plain value or a fallback.
 */
package jp.co.weltalin.android.haas.storevisit.predict.logging.data.repository

import android.content.Context
import com.google.android.gms.location.ActivityTransitionEvent
import jp.co.weltalin.android.haas.core.model.Result
import jp.co.weltalin.android.haas.storevisit.predict.logging.data.database.ActRecognitionTable
import jp.co.weltalin.android.haas.storevisit.predict.logging.data.database.DBExecutor

internal class LocalActRecognitionDataSource(
    val context: Context
) {
    /**
     * Returns the inserted row id, or 0 when the insert does not succeed. The timestamp is the
     * wall-clock time of insertion, not the event's own time.
     */
    fun addData(event: ActivityTransitionEvent): Long {
        val data = ActRecognitionTable(
            activityType = event.activityType,
            transitionType = event.transitionType,
            timestamp = System.currentTimeMillis()
        )
        // This function is not suspending, so it uses exec, while getData uses the suspending
        // execute.
        return when (val result = DBExecutor.exec(context) { it.actRecognitionDao.insert(data) }) {
            is Result.Success -> result.data
            else -> 0L
        }
    }

    suspend fun getData(time: Long): ActRecognitionTable? {
        // Any non-success result yields null. An empty match list also yields null, through
        // firstOrNull.
        return when (val it = DBExecutor.execute(context) { it.actRecognitionDao.find(time, 1).firstOrNull() }) {
            is Result.Success -> it.data
            else -> null
        }
    }
}
