/*
 * Passes activity-transition events to the local data source for storing, and reads a stored row
 * back by time. addData discards the row id that the data source returns.
 */
package jp.co.weltalin.android.haas.storevisit.predict.logging.data.repository

import android.content.Context
import com.google.android.gms.location.ActivityTransitionEvent

internal class ActRecognitionRepository(
    context: Context
) {
    private val dataSource = LocalActRecognitionDataSource(context)

    fun addData(event: ActivityTransitionEvent) {
        dataSource.addData(event)
    }

    suspend fun getData(time: Long) = dataSource.getData(time)
}
