package jp.co.weltalin.android.haas.storevisit.predict.logging.data.repository

import android.content.Context
import com.google.android.gms.location.c_2

internal class ActRecognitionRepository(
    context: Context
) {
    private val dataSource = LocalActRecognitionDataSource(context)

    fun addData(event: c_2) {
        dataSource.addData(event)
    }

    /**
     * Returns null both when no row is found and when the query fails.
     */
    suspend fun getData(time: Long) = dataSource.getData(time)
}
