/*
 * Serves remind-balloon and tool-usage statistics by forwarding each call to one of two stats
 * repositories, so callers see only the ProtoDatastoreRepository interface. Each repository comes
 * lazily from its provider, and the secondary constructor builds both providers from a Context.
 * Remind methods go to the assist-remind repository, and tool-statistics methods go to the
 * tool-stats repository.
 */
package jp.co.weltalin.android.yjtop.infrastructure.datastore

import android.content.Context
import jp.co.weltalin.android.yjtop.infrastructure.datastore.proto.ToolStats
import kotlinx.coroutines.flow.Flow

class ProtoDatastoreRepositoryImpl(
    private val toolStatsRepositoryProvider: DependencyProvider<ToolStatsRepository>,
    private val assistRemindStatsRepositoryProvider: DependencyProvider<AssistRemindStatsRepository>
) : ProtoDatastoreRepository {

    /**
     * lazy runs each provider's get at most once per instance, so every later call shares the same
     * repository object.
     */
    private val toolStatsRepository by lazy(toolStatsRepositoryProvider::get)
    private val assistRemindStatsRepository by lazy(assistRemindStatsRepositoryProvider::get)

    /**
     * Reading data here forces the tool-stats lazy during construction, and this one flow is then
     * returned to every caller of getToolStatisticsFlow.
     */
    private val toolStatisticsFlow: Flow<ToolStats.ToolStatistics> = toolStatsRepository.data

    companion object {
        private fun createToolStatsRepository(context: Context): ToolStatsRepository {
            return ToolStatsRepository(context)
        }

        private fun createAssistRemindStatsRepository(context: Context): AssistRemindStatsRepository {
            return AssistRemindStatsRepository(context)
        }
    }

    /**
     * Each lambda builds a new repository whenever it runs, and the lazy fields above limit that
     * to one run per instance.
     */
    constructor(context: Context) :this(
        toolStatsRepositoryProvider = DependencyProvider { createToolStatsRepository(context) },
        assistRemindStatsRepositoryProvider = DependencyProvider { createAssistRemindStatsRepository(context) },
    )

    override suspend fun isRemindShown(aggregateId: Int): Boolean {
        return assistRemindStatsRepository.isNoticeBalloonRemindVisible(aggregateId)
    }

    override suspend fun resetRemind() {
        assistRemindStatsRepository.reset()
    }

    override suspend fun incrementRemindShownCount(aggregateId: Int) {
        assistRemindStatsRepository.incrementAssistRemindShownCount(aggregateId)
    }

    override suspend fun dismissRemind(aggregateId: Int) {
        assistRemindStatsRepository.permanentlyHideAssistRemind()
    }

    override fun getToolStatisticsFlow(): Flow<ToolStats.ToolStatistics> {
        return toolStatisticsFlow
    }

    override suspend fun saveToolStatistics(toolStatistics: ToolStats.ToolStatistics) {
        toolStatsRepository.writeToolStatistics(toolStatistics)
    }

    override suspend fun updateViewCount(aggregateId: Int, viewCount: Int) {
        assistRemindStatsRepository.update(aggregateId, viewCount)
    }
}
