/*
 * Forwards the oldest-unsent-history query to a local data source built from the given context.
 */
package jp.co.weltalin.android.haas.storevisit.predict.logging.data.repository

import android.content.Context

internal class HistoryRepository(context: Context) {
    private val dataSource = LocalHistoryDataSource(context)

    suspend fun getOldestUnsentHistoryTime() = dataSource.getOldestUnsentHistoryTime()
}
