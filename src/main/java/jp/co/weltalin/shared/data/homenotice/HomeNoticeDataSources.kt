/*
 * Declares the home notice's data layer: a remote source with signed-out and signed-in loads, a
 * local cache of the calendar notice, and the repository that hands out the notices to show.
 */
package jp.co.weltalin.shared.data.homenotice

import jp.co.weltalin.shared.data.homenotice.model.HomeNoticeResponse
import jp.co.weltalin.shared.datastore.api.model.AssistCalendar
import kotlinx.coroutines.flow.Flow
import jp.co.weltalin.shared.network.api.model.mermaidbff.homenotice.HomeNoticeResponse as HomeNoticeApiResponse

interface HomeNoticeRemoteDataSource {
    /**
     * All three arguments may be null here, while the repository's getHomeNotice takes non-null
     * localjis and bucketId.
     */
    suspend fun noAuthLoad(localjis: String?, calendarLastModifiedTime: Long?, bucketId: String?): HomeNoticeApiResponse

    suspend fun authLoad(localjis: String?, calendarLastModifiedTime: Long?, bucketId: String?): HomeNoticeApiResponse
}

/** The cached calendar notice. */
interface HomeNoticeLocalDataSource {
    fun observeAssistCalendar(): Flow<AssistCalendar>

    suspend fun updateHomeNoticeAssistCalender(value: AssistCalendar)
}

interface HomeNoticeRepository {
    /** The notices to show; an empty list when they cannot be loaded. */
    suspend fun getHomeNotice(localjis: String, bucketId: String): HomeNoticeResponse
}
