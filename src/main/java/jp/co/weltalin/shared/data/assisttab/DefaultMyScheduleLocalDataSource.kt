/*
 * Provides stored values for the schedule screen. Five values each live as one serialized object
 * in a single Preferences DataStore, one string key per value. For each value there is a read flow
 * and a matching update method, and both use the same PreferencesKeys constant and serializer.
 * Every write suspends on ioDispatcher until saveObject finishes, and the flow for that key then
 * delivers whatever the DataStore holds.
 */
package jp.co.weltalin.shared.data.assisttab

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import jp.co.weltalin.shared.datastore.objectFlow
import jp.co.weltalin.shared.datastore.saveObject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import jp.co.weltalin.shared.datastore.api.model.MyScheduleEventsDisplayed
import jp.co.weltalin.shared.datastore.api.model.MyScheduleEventsResponse
import jp.co.weltalin.shared.datastore.api.model.MyScheduleEventsVisited
import jp.co.weltalin.shared.datastore.api.model.MySchedulePromotion
import jp.co.weltalin.shared.datastore.api.model.MyScheduleSchedulesVisited

internal class DefaultMyScheduleLocalDataSource(
    private val ioDispatcher: CoroutineDispatcher,
    private val myScheduleDataStore: DataStore<Preferences>,
) : MyScheduleLocalDataSource {

    /**
     * Each flow must use the same key and serializer as its update method below. If either is
     * changed on only one side, the stored object is written in one form and read back in another.
     */
    override val scheduleVisitedListFlow: Flow<MyScheduleSchedulesVisited> =
        myScheduleDataStore.objectFlow(
            key = PreferencesKeys.SCHEDULE_VISITED_LIST.getPreferencesKey(),
            serializer = MyScheduleSchedulesVisited.serializer(),
            defaultValue = MyScheduleSchedulesVisited.defaultValue(),
        )

    override val eventsFetchedFlow: Flow<MyScheduleEventsResponse> =
        myScheduleDataStore.objectFlow(
            key = PreferencesKeys.EVENT_FETCHED_MAP.getPreferencesKey(),
            serializer = MyScheduleEventsResponse.serializer(),
            defaultValue = MyScheduleEventsResponse.defaultValue(),
        )

    override val eventsVisitedFlow: Flow<MyScheduleEventsVisited> =
        myScheduleDataStore.objectFlow(
            key = PreferencesKeys.EVENT_VISITED_MAP.getPreferencesKey(),
            serializer = MyScheduleEventsVisited.serializer(),
            defaultValue = MyScheduleEventsVisited.defaultValue(),
        )

    override val eventsDisplayedFlow: Flow<MyScheduleEventsDisplayed> =
        myScheduleDataStore.objectFlow(
            key = PreferencesKeys.EVENT_DISPLAYED_MAP.getPreferencesKey(),
            serializer = MyScheduleEventsDisplayed.serializer(),
            defaultValue = MyScheduleEventsDisplayed.defaultValue(),
        )

    /**
     * This is the only flow typed nullable. DefaultMySchedulePromotionLocalDataSource treats a
     * null here as "no promotion" when it falls back from its in-memory state.
     */
    override val promotionFlow: Flow<MySchedulePromotion?> =
        myScheduleDataStore.objectFlow(
            key = PreferencesKeys.PROMOTION.getPreferencesKey(),
            serializer = MySchedulePromotion.serializer(),
            defaultValue = MySchedulePromotion.defaultValue(),
        )

    /**
     * Every update runs saveObject inside withContext(ioDispatcher), so a caller on any dispatcher
     * can call it. The function returns whatever saveObject returns, because its return type is
     * inferred from the withContext block.
     */
    override suspend fun updateEventsDisplayed(value: MyScheduleEventsDisplayed) =
        withContext(ioDispatcher) {
            myScheduleDataStore.saveObject(
                key = PreferencesKeys.EVENT_DISPLAYED_MAP.getPreferencesKey(),
                serializer = MyScheduleEventsDisplayed.serializer(),
                value = value,
            )
        }

    override suspend fun updateEventsFetched(value: MyScheduleEventsResponse) =
        withContext(ioDispatcher) {
            myScheduleDataStore.saveObject(
                key = PreferencesKeys.EVENT_FETCHED_MAP.getPreferencesKey(),
                serializer = MyScheduleEventsResponse.serializer(),
                value = value,
            )
        }

    /**
     * Called by syncPromotion after the caller's preProcessCache step. Once it completes,
     * promotionFlow, and through it displayedPromotionFlow, carries the saved value.
     */
    override suspend fun updatePromotion(value: MySchedulePromotion) = withContext(ioDispatcher) {
        myScheduleDataStore.saveObject(
            key = PreferencesKeys.PROMOTION.getPreferencesKey(),
            serializer = MySchedulePromotion.serializer(),
            value = value,
        )
    }

    override suspend fun updateScheduleVisitedList(
        value: MyScheduleSchedulesVisited,
    ) = withContext(ioDispatcher) {
        myScheduleDataStore.saveObject(
            key = PreferencesKeys.SCHEDULE_VISITED_LIST.getPreferencesKey(),
            serializer = MyScheduleSchedulesVisited.serializer(),
            value = value,
        )
    }

    override suspend fun updateEventsVisited(value: MyScheduleEventsVisited) =
        withContext(ioDispatcher) {
            myScheduleDataStore.saveObject(
                key = PreferencesKeys.EVENT_VISITED_MAP.getPreferencesKey(),
                serializer = MyScheduleEventsVisited.serializer(),
                value = value,
            )
        }

    /**
     * Each enum constant names one DataStore entry, so adding a stored value means adding a
     * constant plus a flow and an update method that both use it.
     */
    enum class PreferencesKeys {
        SCHEDULE_VISITED_LIST,
        EVENT_FETCHED_MAP,
        EVENT_VISITED_MAP,
        EVENT_DISPLAYED_MAP,
        PROMOTION,
        ;

        /**
         * The key is the constant's name in lower case, so EVENT_DISPLAYED_MAP becomes
         * "event_displayed_map". Renaming a constant changes its key, and data saved under the old
         * name is no longer read.
         */
        fun getPreferencesKey() = stringPreferencesKey(name.lowercase())
    }
}
