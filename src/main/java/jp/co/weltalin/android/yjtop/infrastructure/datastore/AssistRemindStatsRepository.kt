/*
 * Keeps a single AssistRemindStats record in a proto DataStore file. The record holds, for one
 * aggregateId, how many times a reminder was shown, its view cap and a permanent-hide flag. Every
 * change goes through updateData. A call with a different aggregateId discards the old record and
 * starts a new one. isNoticeBalloonRemindVisible reads the current record to decide whether the
 * reminder may appear.
 */
package jp.co.weltalin.android.yjtop.infrastructure.datastore

import android.content.Context
import androidx.datastore.core.DataStoreFactory
import java.io.File
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import jp.co.weltalin.android.yjtop.infrastructure.datastore.proto.AssistRemindStats

class AssistRemindStatsRepository(private val context: Context) {

    /**
     * The file lives under the application's filesDir and is resolved lazily when the DataStore
     * first needs it.
     */
    private val dataStore = DataStoreFactory.create(
        serializer = ProtoSerializer(AssistRemindStats.getDefaultInstance()),
        produceFile = { resolveStatusFile() }
    )

    private val data: Flow<AssistRemindStats> = dataStore.data

    private fun resolveStatusFile(): File {
        val appContext = context.applicationContext
        return appContext.filesDir.resolve("assist_promotion_status.pb")
    }

    /**
     * For the stored aggregateId the record stays as it is, and maxViewCount is not applied. A new
     * id starts a fresh record with viewCount 0 and the given cap.
     */
    suspend fun update(aggregateId: Int, maxViewCount: Int) {
        dataStore.updateData {
            if (it.aggregateId == aggregateId) {
                it.toBuilder().build()

            } else {
                AssistRemindStats.newBuilder()
                    .setAggregateId(aggregateId)
                    .setViewCount(0)
                    .setMaxViewCount(maxViewCount)
                    .setPermanentlyHidden(false)
                    .build()
            }
        }
    }

    /**
     * A new id creates a record with viewCount 1. On that path maxViewCount is not set.
     */
    suspend fun incrementAssistRemindShownCount(aggregateId: Int) {
        dataStore.updateData {
            if (it.aggregateId == aggregateId) {
                it.toBuilder().setViewCount(it.viewCount + 1).build()

            } else {
                AssistRemindStats.newBuilder()
                    .setAggregateId(aggregateId)
                    .setViewCount(1)
                    .setPermanentlyHidden(false)
                    .build()
            }
        }
    }

    /** Forgets the stored state (the next promotion starts afresh). */
    suspend fun reset() {
        dataStore.updateData { AssistRemindStats.getDefaultInstance() }
    }

    /**
     * The flag is set on whatever record is stored, whatever its aggregateId.
     */
    suspend fun permanentlyHideAssistRemind() {
        dataStore.updateData {
            it.toBuilder().setPermanentlyHidden(true).build()
        }
    }

    /**
     * Returns true for a different stored id, or when the record is not hidden and viewCount is
     * below maxViewCount. For example, 2 of 3 gives true and 3 of 3 gives false.
     */
    suspend fun isNoticeBalloonRemindVisible(aggregateId: Int): Boolean {
        val stats = dataStore.data.first()

        return stats.aggregateId != aggregateId
                || ((!stats.isPermanentlyHidden && stats.viewCount < stats.maxViewCount))
    }
}
