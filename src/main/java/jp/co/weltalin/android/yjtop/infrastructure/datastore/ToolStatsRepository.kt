/*
 * Keeps one ToolStatistics record in the proto DataStore file tool_stats.pb. data gives a flow of
 * the current record to readers.
 */
package jp.co.weltalin.android.yjtop.infrastructure.datastore

import android.content.Context
import androidx.datastore.core.DataStoreFactory
import java.io.File
import kotlinx.coroutines.flow.Flow
import jp.co.weltalin.android.yjtop.infrastructure.datastore.proto.ToolStats.ToolStatistics

class ToolStatsRepository(private val context: Context) {

    private val dataStore = DataStoreFactory.create(
        serializer = ProtoSerializer(ToolStatistics.getDefaultInstance()),
        produceFile = { resolveStatsFile() }
    )

    val data: Flow<ToolStatistics> = dataStore.data

    private fun resolveStatsFile(): File {
        val appContext = context.applicationContext
        return appContext.filesDir.resolve("tool_stats.pb")
    }

    /**
     * Replaces the whole stored record with the given value, ignoring what was there before.
     */
    suspend fun writeToolStatistics(toolStatistics: ToolStatistics) {
        dataStore.updateData { toolStatistics }
    }
}
