/*
 * Abstracts the lookup of the oldest unsent history time. The local implementation also returns
 * null when the read fails.
 */
package jp.co.weltalin.android.haas.storevisit.predict.logging.data.repository

internal interface HistoryDataSource {
    suspend fun getOldestUnsentHistoryTime(): Long?
}
