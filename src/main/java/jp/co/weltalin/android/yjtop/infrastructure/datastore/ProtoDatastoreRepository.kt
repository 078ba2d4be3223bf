package jp.co.weltalin.android.yjtop.infrastructure.datastore

import jp.co.weltalin.android.yjtop.infrastructure.datastore.proto.ToolStats
import kotlinx.coroutines.flow.Flow

/**
 * The app's Proto DataStore files: the tool statistics (tool_stats.pb) and the assist remind
 * balloon's state (assist_promotion_status.pb). Both are kept across restarts.
 */
interface ProtoDatastoreRepository {

    /** Whether the remind balloon of the promotion [aggregateId] is still to be shown. */
    suspend fun isRemindShown(aggregateId: Int): Boolean

    /** Forgets the remind balloon's state. */
    suspend fun resetRemind()

    /** The remind balloon of the promotion [aggregateId] was shown once more. */
    suspend fun incrementRemindShownCount(aggregateId: Int)

    /** The user closed the remind balloon for good. */
    suspend fun dismissRemind(aggregateId: Int)

    fun getToolStatisticsFlow(): Flow<ToolStats.ToolStatistics>

    suspend fun saveToolStatistics(toolStatistics: ToolStats.ToolStatistics)

    /** Starts keeping the promotion [aggregateId], to be shown at most [viewCount] times. */
    suspend fun updateViewCount(aggregateId: Int, viewCount: Int)
}
