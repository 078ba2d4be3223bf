/*
 * Declares the assist tab's data layer as interfaces: a remote source that loads the tab for
 * signed-out or signed-in users, device storage for the "my schedule" records as flows each with
 * an update call, an in-memory promotion store, and a repository over them. The repository exposes
 * the tab as one flow, and callers refresh it and report what was shown, opened or closed.
 */
package jp.co.weltalin.shared.data.assisttab

import jp.co.weltalin.shared.data.assisttab.model.AssistTab
import jp.co.weltalin.shared.datastore.api.model.MyScheduleEventsDisplayed
import jp.co.weltalin.shared.datastore.api.model.MyScheduleEventsResponse
import jp.co.weltalin.shared.datastore.api.model.MyScheduleEventsVisited
import jp.co.weltalin.shared.datastore.api.model.MySchedulePromotion
import jp.co.weltalin.shared.datastore.api.model.MyScheduleSchedulesVisited
import jp.co.weltalin.shared.network.api.model.assisttabbff.AssistResponse
import kotlinx.coroutines.flow.Flow

interface AssistTabRemoteDataSource {
    suspend fun noAuthLoad(localjis: String, refresh: Boolean): AssistResponse

    /**
     * Unlike noAuthLoad, this also takes shouldShowSchedule.
     */
    suspend fun authLoad(localjis: String, shouldShowSchedule: Boolean, refresh: Boolean): AssistResponse
}

/** The "my schedule" state kept on the device. */
interface MyScheduleLocalDataSource {
    val scheduleVisitedListFlow: Flow<MyScheduleSchedulesVisited>
    val eventsFetchedFlow: Flow<MyScheduleEventsResponse>
    val eventsVisitedFlow: Flow<MyScheduleEventsVisited>
    val eventsDisplayedFlow: Flow<MyScheduleEventsDisplayed>
    /**
     * Nullable, unlike the other four flows here.
     */
    val promotionFlow: Flow<MySchedulePromotion?>

    suspend fun updateEventsDisplayed(value: MyScheduleEventsDisplayed)

    suspend fun updateEventsFetched(value: MyScheduleEventsResponse)

    suspend fun updatePromotion(value: MySchedulePromotion)

    suspend fun updateScheduleVisitedList(value: MyScheduleSchedulesVisited)

    suspend fun updateEventsVisited(value: MyScheduleEventsVisited)
}

/** The calendar promotion state, held in memory and written to the device by [syncPromotion]. */
interface MySchedulePromotionLocalDataSource {
    val displayedPromotionFlow: Flow<MySchedulePromotion?>

    suspend fun fetchPromotion(): MySchedulePromotion?

    suspend fun emitPromotion(mySchedulePromotion: MySchedulePromotion?)

    /**
     * preProcessCache receives a non-null MySchedulePromotion and returns the one to keep.
     */
    suspend fun syncPromotion(preProcessCache: (MySchedulePromotion) -> MySchedulePromotion)
}

interface AssistTabRepository {
    val assistTabFlow: Flow<AssistTab>

    suspend fun refresh(localjis: String, shouldShowSchedule: Boolean, forceRefresh: Boolean)

    /**
     * Takes bare event ids, while MyScheduleEventsDisplayed stores each id with a timestamp.
     */
    suspend fun updateMyScheduleEventsDisplayed(newEvents: Set<String>)

    suspend fun getAssistEventId(): String

    /**
     * MySchedulePromotion.PromotionItem keeps a count for each id.
     */
    suspend fun countUpMySchedulePromotionDisplayed(id: String)

    suspend fun updateMyScheduleEventsVisited(id: String)

    suspend fun updateMyScheduleSchedulesVisited(url: String)

    suspend fun closedMySchedulePromotion(id: String)

    suspend fun sync()
}
