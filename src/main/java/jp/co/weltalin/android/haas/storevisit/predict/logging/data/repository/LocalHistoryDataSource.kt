/*
 * Reads the oldest unsent history time through the suspending DBExecutor.execute.
 */
package jp.co.weltalin.android.haas.storevisit.predict.logging.data.repository

import android.content.Context
import jp.co.weltalin.android.haas.core.model.Result
import jp.co.weltalin.android.haas.storevisit.predict.logging.data.database.DBExecutor

internal class LocalHistoryDataSource(
    private val context: Context
) : HistoryDataSource {
    override suspend fun getOldestUnsentHistoryTime(): Long? {
        // Every non-success result becomes null, so callers cannot tell a failed query from having
        // no unsent history.
        return when (val result = DBExecutor.execute(context) { it.historyDao.findOldestUnsentHistoryTime() }) {
            is Result.Success -> result.data
            else -> null
        }
    }
}
