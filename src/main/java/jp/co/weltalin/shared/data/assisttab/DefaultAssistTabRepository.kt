/*
 * Builds the assist tab state by merging the latest remote load result with locally stored
 * display, visit and promotion records, and keeps those records up to date. refresh loads from the
 * remote source, updates the promotion bookkeeping, pushes a Success or Error container into a
 * replayed shared flow, and then records the fetched event ids. assistTabFlow combines that
 * container with five local flows and the debug settings, and toAssistTab turns each combination
 * into an AssistTab. In debug builds, toAssistTab can swap the schedule for built-in sample data.
 * The update methods read the current value of a local flow with first(), derive a new set or
 * list, and write it back. The event records are pruned against nowMillis, which is set at
 * construction and afterwards changes only inside refresh.
 */
package jp.co.weltalin.shared.data.assisttab

import jp.co.weltalin.shared.data.assisttab.model.AssistTabContainer
import jp.co.weltalin.shared.datetime.DateTimeProvider
import jp.co.weltalin.shared.data.assisttab.model.ClientLog.EventLog
import jp.co.weltalin.shared.data.assisttab.model.AssistTab
import jp.co.weltalin.shared.data.debugsettings.DebugSettingsRepository
import jp.co.weltalin.shared.data.debugsettings.model.DebugSettings
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import jp.co.weltalin.shared.datastore.api.model.MyScheduleEventsDisplayed
import jp.co.weltalin.shared.datastore.api.model.MyScheduleEventsResponse
import jp.co.weltalin.shared.datastore.api.model.MyScheduleEventsVisited
import jp.co.weltalin.shared.datastore.api.model.MySchedulePromotion
import jp.co.weltalin.shared.datastore.api.model.MyScheduleSchedulesVisited
import jp.co.weltalin.shared.data.login.PlatformLoginRepository
import jp.co.weltalin.shared.network.api.model.assisttabbff.AssistResponse
import jp.co.weltalin.shared.network.api.model.assisttabbff.EventResponse
import jp.co.weltalin.shared.network.api.model.assisttabbff.ScheduleResponse

/**
 * Implements AssistTabRepository using two local data sources, one remote source, the login state
 * and the debug settings. isDebug gates the sample-data override in toAssistTab. ioDispatcher is
 * used only by sync and defaults to Dispatchers.IO, so tests can pass their own dispatcher.
 */
class DefaultAssistTabRepository(
    private val myScheduleLocalDataSource: MyScheduleLocalDataSource,
    private val mySchedulePromotionLocalDataSource: MySchedulePromotionLocalDataSource,
    private val remoteDataSource: AssistTabRemoteDataSource,
    private val platformLoginRepository: PlatformLoginRepository,
    private val debugSettingsRepository: DebugSettingsRepository,
    private val dateTime: DateTimeProvider,
    private val isDebug: Boolean,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : AssistTabRepository {
    /**
     * Holds the latest load result from refresh. replay = 1 lets a collector that arrives after a
     * refresh still receive the last container. combine emits nothing until every source has
     * emitted, so assistTabFlow stays silent until the first refresh completes or fails.
     */
    private val assistTabEvents = MutableSharedFlow<AssistTabContainer>(replay = 1)
    /**
     * This is the reference time for pruning and for the new-label check. It is set once at
     * construction and again on each refresh, after sync. Calls made between refreshes therefore
     * all stamp and compare against the same value, not the time of the call.
     */
    private var nowMillis: Long = dateTime.now()

    /**
     * Uses the list-based combine overload because there are six sources. Each value arrives typed
     * as Any?, so the lambda casts by position. Reordering the flows without reordering the casts
     * would throw ClassCastException, and that exception would land in the catch below.
     */
    override val assistTabFlow: Flow<AssistTab> =
        combine<Any?, AssistTab>(
            assistTabEvents,
            myScheduleLocalDataSource.eventsDisplayedFlow,
            myScheduleLocalDataSource.eventsVisitedFlow,
            myScheduleLocalDataSource.scheduleVisitedListFlow,
            mySchedulePromotionLocalDataSource.displayedPromotionFlow,
            debugSettingsRepository.debugSettingsFlow()
        ) { values ->
            // values are in the same order as the flows above
            toAssistTab(
                values[0] as AssistTabContainer,
                values[1] as MyScheduleEventsDisplayed,
                values[2] as MyScheduleEventsVisited,
                values[3] as MyScheduleSchedulesVisited,
                values[4] as MySchedulePromotion,
                (values[5] as DebugSettings).assistMyScheduleDataType
            )
        }.catch {
            // This runs when any upstream flow or the mapping throws. It emits an AssistTab with
            // no trouble info and an empty, non-null schedule, which differs from the Error
            // container's null schedule. catch does not resume the upstream, so the flow completes
            // after this single fallback value.
            emit(
                AssistTab(
                    troubleInfo = null,
                    mySchedule = AssistTab.MySchedule(
                        eventList = listOf(),
                        scheduleList = listOf(),
                        myScheduleSubTitle = null,
                        promotion = null
                    ),
                )
            )
        }

    /**
     * Converts one combined snapshot into the UI model. An Error container gives an AssistTab
     * whose troubleInfo and mySchedule are both null. A Success container maps the header and
     * builds the schedule from the response plus the local visit, display and promotion records.
     * In a debug build with a non-DEFAULT data type, the schedule comes from createDebugSchedule
     * instead.
     */
    fun toAssistTab(
        assistTabContainer: AssistTabContainer,
        myScheduleEventsDisplayed: MyScheduleEventsDisplayed,
        myScheduleEventsVisited: MyScheduleEventsVisited,
        myScheduleSchedulesVisited: MyScheduleSchedulesVisited,
        mySchedulePromotion: MySchedulePromotion,
        myScheduleDebugDataType: DebugSettings.AssistMyScheduleDataType
    ): AssistTab {
        // The Error branch drops any previously loaded header too, because each snapshot is built
        // only from the current container.
        return when (assistTabContainer) {
            is AssistTabContainer.Error -> {
                AssistTab(
                    troubleInfo = null,
                    mySchedule = null,
                )
            }

            is AssistTabContainer.Success -> {
                val assistTabResponse = assistTabContainer.response
                // A null header in the response simply yields null troubleInfo. The four fields
                // are copied unchanged.
                val header = assistTabResponse.header?.let {
                    AssistTab.TroubleInfo(
                        id = it.id,
                        imageUrl = it.imageUrl,
                        text = it.text,
                        url = it.url
                    )
                }
                // Both conditions must hold for the override. A release build ignores the debug
                // setting entirely. createDebugSchedule returns null for data types it does not
                // list, which leaves mySchedule null.
                val assistTabMySchedule = if (isDebug && myScheduleDebugDataType != DebugSettings.AssistMyScheduleDataType.DEFAULT) {
                    createDebugSchedule(myScheduleDebugDataType)
                } else {
                    // A null events or schedules list in the response becomes an empty list, so
                    // eventList and scheduleList are never null on this path.
                    AssistTab.MySchedule(
                        myScheduleSubTitle = assistTabResponse.subTitle,
                        eventList = assistTabResponse.events?.let { responseEventList ->
                            toEventItems(responseEventList, myScheduleEventsDisplayed, myScheduleEventsVisited)
                        } ?: emptyList(),
                        scheduleList = assistTabResponse.schedules?.let { responseScheduleList ->
                            toScheduleItems(responseScheduleList, myScheduleSchedulesVisited)
                        } ?: emptyList(),
                        promotion = assistTabResponse.promotion?.let { promotionResponse ->
                            val promotionType = AssistTab.MySchedule.CalendarPromotion.PromotionType.fromString(promotionResponse.type)
                            // A promotion is shown only when the response has no schedules. A
                            // MY_SCHEDULE promotion additionally needs its id present in the
                            // stored promotion record. Example: schedules is empty, type is
                            // MY_SCHEDULE, and containsPromotionId returns false, so promotion is
                            // null. A LOGIN promotion with the same empty schedules is shown
                            // without that lookup.
                            val schedules = assistTabResponse.schedules
                            if (schedules.isNullOrEmpty() &&
                                (promotionType != AssistTab.MySchedule.CalendarPromotion.PromotionType.MY_SCHEDULE ||
                                    mySchedulePromotion.containsPromotionId(promotionResponse.content.id))
                            ) {
                                // Optional content fields are normalised here: the null URLs and
                                // bottom link text become "" and a null resetFlag becomes false.
                                // The UI model therefore only sees non-null values for these.
                                val content = promotionResponse.content
                                AssistTab.MySchedule.CalendarPromotion(
                                    type = promotionType,
                                    content = AssistTab.MySchedule.CalendarPromotion.PromotionContent(
                                        promotionId = content.id,
                                        mainText = content.mainText,
                                        subText = content.subText,
                                        imageUrl = content.imageUrl.orEmpty(),
                                        linkText = content.linkText,
                                        linkUrl = content.linkUrl.orEmpty(),
                                        bottomLinkText = content.bottomLinkText.orEmpty(),
                                        bottomLinkUrl = content.bottomLinkUrl.orEmpty(),
                                        resetFlag = content.resetFlag ?: false,
                                    )
                                )
                            } else null
                        },
                    )
                }
                AssistTab(
                    troubleInfo = header,
                    mySchedule = assistTabMySchedule,
                )
            }
        }
    }

    /**
     * Appends the ids from this response to the stored fetched-events set, stamped with nowMillis,
     * and drops older entries. refresh calls this only after the container has been emitted. A
     * null events list in the response still rewrites the store, keeping only the entries that
     * survive pruning.
     */
    private suspend fun updateMyScheduleEventsFetched(assistResponse: AssistResponse) {
        val prevEvents = myScheduleLocalDataSource.eventsFetchedFlow.first().events
        val newEvents = assistResponse.events?.map {
            MyScheduleEventsResponse.Event(it.id, nowMillis)
        }?.toSet() ?: emptySet()

        // This window is compared directly against differences of nowMillis values. An entry
        // survives while nowMillis - 1,209,600 < timestamp. Example: with nowMillis = 2,000,000
        // the cut-off is 790,400, so an entry at 800,000 is kept and one at 700,000 is dropped.
        val visitableTerm = 86400 * 14L
        // Set union removes only elements that are equal under Event's equals. The outer toSet()
        // does not change the result of the + on a Set.
        val events = (prevEvents.filter {
            nowMillis - visitableTerm < it.timestamp
        }.toSet() + newEvents).toSet()

        myScheduleLocalDataSource.updateEventsFetched(MyScheduleEventsResponse(events))
    }

    /**
     * Loads the tab and publishes the result. Promotion counters are normalised first by sync, and
     * nowMillis is advanced after that, so every later timestamp uses this refresh time.
     * Concurrent refresh calls each emit into the same shared flow, and the last emit wins.
     */
    override suspend fun refresh(localjis: String, shouldShowSchedule: Boolean, forceRefresh: Boolean) {
        sync()
        nowMillis = dateTime.now()

        try {
            // Without a login, the call falls back to the unauthenticated load, which takes no
            // shouldShowSchedule argument, so that flag is ignored.
            val response = if (platformLoginRepository.isLoggedIn()) {
                remoteDataSource.authLoad(localjis, shouldShowSchedule, forceRefresh)
            } else {
                remoteDataSource.noAuthLoad(localjis, forceRefresh)
            }
            val container = AssistTabContainer.Success(response)
            // Order matters here. resetMySchedulePromotion only rewrites items already in the
            // store, so for a first-seen id it changes nothing.
            // addNewMySchedulePromotionToMemoryCache then inserts that id.
            container.response.promotion?.let { promotion ->
                if (promotion.content.resetFlag == true) {
                    // For an id already stored, this sets its count to 0 and shouldReset to true
                    // when the server asks for a reset.
                    resetMySchedulePromotion(promotion.content.id)
                }
                // This adds the id only when it is absent, so a stored item's count survives
                // repeated refreshes.
                addNewMySchedulePromotionToMemoryCache(promotion.content.id)
            }
            // Emitting here makes the new result visible before the fetched-events record is
            // written. If that write then throws, the catch below emits Error over this Success.
            assistTabEvents.emit(container)
            updateMyScheduleEventsFetched(container.response)
        } catch (e: CancellationException) {
            // Cancellation is rethrown so that the caller's coroutine cancels normally instead of
            // the repository publishing an Error.
            throw e
        } catch (e: Exception) {
            // Every other Exception becomes a single Error emission. The cause is not kept.
            assistTabEvents.emit(AssistTabContainer.Error)
        }
    }

    /**
     * Sets count to 0 and shouldReset to true on the item whose id matches. Other items are
     * untouched, and an absent id leaves the set unchanged. A missing stored record is treated as
     * MySchedulePromotion.defaultValue(), and the result is written back through emitPromotion.
     */
    suspend fun resetMySchedulePromotion(id: String) {
        val promotion = (mySchedulePromotionLocalDataSource.fetchPromotion() ?: MySchedulePromotion.defaultValue())
        val updatedItems = promotion.items
            .map {
                if (it.id == id) {
                    it.copy(count = 0, shouldReset = true)
                } else {
                    it
                }
            }
            .toSet()
        mySchedulePromotionLocalDataSource.emitPromotion(
            MySchedulePromotion(updatedItems)
        )
    }

    /**
     * Records which event ids have been displayed. Only ids not already stored are added, stamped
     * with nowMillis, so an id keeps the timestamp of its first display. isEventNew measures the
     * label's lifetime from that timestamp. Stored entries outside the pruning window are dropped
     * in the same write.
     */
    override suspend fun updateMyScheduleEventsDisplayed(newEvents: Set<String>) {
        val prevEvent = myScheduleLocalDataSource.eventsDisplayedFlow.first().events
        val updatedEvent = newEvents.filter { eventId ->
            prevEvent.none {
                it.id == eventId
            }
        }.map { eventId ->
            MyScheduleEventsDisplayed.Event(
                id = eventId,
                timestamp = nowMillis
            )
        }

        // This uses the same cut-off as the fetched-events pruning: an entry survives while
        // nowMillis - 1,209,600 < timestamp. After it is pruned, a later display re-adds the id
        // with a fresh timestamp.
        val visitableTerm = 86400 * 14L
        val visitedEvent = (prevEvent.filter {
            nowMillis - visitableTerm < it.timestamp
        }.toSet() + updatedEvent).toSet()
        myScheduleLocalDataSource.updateEventsDisplayed(
            MyScheduleEventsDisplayed(visitedEvent)
        )
    }

    /**
     * Returns the stored fetched event ids joined with commas, in the set's iteration order. With
     * no stored events the result is "".
     */
    override suspend fun getAssistEventId(): String {
        val events = myScheduleLocalDataSource.eventsFetchedFlow.first()
        return events.events.joinToString(",") { it.id }
    }

    /**
     * Increments the display count of the matching promotion item by one. An id that is not stored
     * is not added, so the call then writes back an unchanged set. sync compares this count
     * against 3 to decide whether the item stays marked for showing.
     */
    override suspend fun countUpMySchedulePromotionDisplayed(id: String) {
        val promotion = (mySchedulePromotionLocalDataSource.fetchPromotion() ?: MySchedulePromotion.defaultValue())
        val updatedItems = promotion.items
            .map {
                if (it.id == id) {
                    it.copy(count = it.count + 1)
                } else {
                    it
                }
            }
            .toSet()
        mySchedulePromotionLocalDataSource.emitPromotion(
            MySchedulePromotion(updatedItems)
        )
    }

    /**
     * Adds a visited entry for the id, stamped with nowMillis, unless one already exists. On that
     * early return, expired entries are not pruned either, because pruning only happens as part of
     * a write.
     */
    override suspend fun updateMyScheduleEventsVisited(id: String) {
        val events = myScheduleLocalDataSource.eventsVisitedFlow.first().events
        if (events.any { it.id == id }) {
            // visited済みなので更新しない
            return
        }

        // Entries are kept while nowMillis - 1,209,600 < timestamp, the same rule used for
        // displayed and fetched events.
        val visitableTerm = 86400 * 14L
        // nowMillis is copied once so that the pruning cut-off and the new entry's timestamp use
        // the same value.
        val now = nowMillis

        myScheduleLocalDataSource.updateEventsVisited(
            MyScheduleEventsVisited(
                (
                    events.filter {
                        now - visitableTerm < it.timestamp
                    }.toSet() + setOf(MyScheduleEventsVisited.Event(id, now))
                    ).toSet()
            )
        )
    }

    /**
     * Keeps a most-recent-first list of visited schedule URLs. An existing URL is moved to the
     * front rather than duplicated. Example: with [a, b, c], visiting b gives [b, a, c], and
     * visiting d gives [d, b, a, c]. remove drops only the first occurrence, so duplicates already
     * stored elsewhere in the list stay.
     */
    override suspend fun updateMyScheduleSchedulesVisited(url: String) {
        val urls = myScheduleLocalDataSource.scheduleVisitedListFlow.first().urls.toMutableList()
        urls.remove(url)
        urls.add(0, url)

        // The list is capped at 1000 entries, and the oldest URLs fall off the end.
        // toScheduleItems matches against this list with contains, so a URL trimmed here shows as
        // unvisited again.
        val visitableCount = 1000
        val newUrl = urls.take(visitableCount)

        myScheduleLocalDataSource.updateScheduleVisitedList(
            MyScheduleSchedulesVisited(newUrl)
        )
    }

    /**
     * Sets shouldReset to false on the matching item and leaves its count unchanged. A later sync
     * only touches items whose shouldReset is true, so this item stays false until a refresh with
     * resetFlag sets it back.
     */
    override suspend fun closedMySchedulePromotion(id: String) {
        val promotion = (mySchedulePromotionLocalDataSource.fetchPromotion() ?: MySchedulePromotion.defaultValue())
        val updatedItems = promotion.items
            .map {
                if (it.id == id) {
                    it.copy(shouldReset = false)
                } else {
                    it
                }
            }
            .toSet()
        mySchedulePromotionLocalDataSource.emitPromotion(
            MySchedulePromotion(updatedItems)
        )
    }

    /**
     * Normalises the stored promotion record on ioDispatcher through syncPromotion's transform.
     * refresh calls this before loading, so the counts from the previous session are applied
     * first.
     */
    override suspend fun sync() {
        withContext(ioDispatcher) {
            mySchedulePromotionLocalDataSource.syncPromotion { currentPromotion ->
                val updatedPromotionCounts = currentPromotion.items
                    .map {
                        // An item marked true stays true only while count < 3. Example: count 2
                        // stays true, and count 3 becomes false. Items already false are copied
                        // unchanged.
                        if (it.shouldReset) {
                            // 3回以上表示された場合は、表示しない
                            val maxDisplayCount = 3
                            it.copy(shouldReset = it.count < maxDisplayCount)
                        } else it
                    }
                    .toSet()
                MySchedulePromotion(updatedPromotionCounts)
            }
        }
    }

    /**
     * キャッシュにpromotionIdが無ければ新規追加する
     */
    suspend fun addNewMySchedulePromotionToMemoryCache(id: String) {
        // A missing stored record starts from defaultValue(). If any item already has this id, the
        // method returns without writing, which keeps its count and flag. Otherwise it adds a
        // PromotionItem built from the id, 0 and true.
        val promotion = (mySchedulePromotionLocalDataSource.fetchPromotion() ?: MySchedulePromotion.defaultValue())
        if (promotion.items.any { it.id == id }) return

        val updatedItems = promotion.items + MySchedulePromotion.PromotionItem(id, 0, true)
        mySchedulePromotionLocalDataSource.emitPromotion(
            MySchedulePromotion(updatedItems)
        )
    }

    /**
     * Maps each response event to an EventItem, preserving the response order. isVisited is true
     * when any stored visited entry has the same id. shouldShowLabel comes from isEventNew against
     * the displayed record. A null log params map becomes an empty map.
     */
    private fun toEventItems(
        responseEventList: List<EventResponse>,
        myScheduleEventsDisplayed: MyScheduleEventsDisplayed,
        myScheduleEventsVisited: MyScheduleEventsVisited
    ): List<AssistTab.MySchedule.EventItem> {
        return responseEventList.map { responseEvent ->
            AssistTab.MySchedule.EventItem(
                id = responseEvent.id,
                type = AssistTab.MySchedule.EventItem.EventType.fromString(responseEvent.type),
                title = responseEvent.detail.title,
                subText = responseEvent.detail.subText,
                date = responseEvent.detail.date,
                url = responseEvent.detail.url,
                address = responseEvent.detail.address,
                thumbnailUrl = responseEvent.detail.thumbnailUrl,
                isVisited = myScheduleEventsVisited.events.any { it.id == responseEvent.id },
                shouldShowLabel = isEventNew(responseEvent.id, myScheduleEventsDisplayed),
                log = EventLog(
                    responseEvent.log.name,
                    responseEvent.log.params ?: emptyMap()
                )
            )
        }
    }

    /**
     * Maps each dated group one-to-one and carries the group's date and period through. Inside
     * each group, null location and stampUrl become "". An item is marked visited when its url
     * appears in the stored visited-URL list.
     */
    private fun toScheduleItems(
        responseScheduleList: List<ScheduleResponse>,
        myScheduleSchedulesVisited: MyScheduleSchedulesVisited
    ): List<AssistTab.MySchedule.ScheduleDateItem> {
        return responseScheduleList.map { responseSchedule ->
            val date = responseSchedule.date
            val calendarMark = responseSchedule.period
            val schedules = responseSchedule.items.map {
                AssistTab.MySchedule.ScheduleDateItem.ScheduleItem(
                    title = it.title,
                    time = it.time,
                    location = it.location.orEmpty(),
                    startTime = it.startTime,
                    url = it.url,
                    stampUrl = it.stampUrl.orEmpty(),
                    isMultipleDay = it.isMultipleDay,
                    isVisited = myScheduleSchedulesVisited.urls.contains(it.url),
                )
            }
            AssistTab.MySchedule.ScheduleDateItem(
                startDate = date,
                scheduleItemList = schedules,
                period = calendarMark
            )
        }
    }

    /**
     * An id that has never been displayed is always new. A displayed id stays new while nowMillis
     * - 86,400 < its first-display timestamp. Example: with nowMillis = 1,000,000 the cut-off is
     * 913,600, so a timestamp of 950,000 gives true and 900,000 gives false.
     */
    fun isEventNew(id: String, displayedEvents: MyScheduleEventsDisplayed): Boolean {
        val event = displayedEvents.events.firstOrNull { it.id == id } ?: return true

        val visitableTerm = 86400L
        val now = nowMillis
        return now - visitableTerm < event.timestamp
    }

    /**
     * Returns a fixed list of 20 sample events, used only by createDebugSchedule for the FULL and
     * ADD_EVENT_PROMOTION types. The entries mix the TALENT, LOCAL, SPORTS and OTHERS types and
     * different isVisited and shouldShowLabel values. Each entry has a distinct thumbnailUrl key
     * from myScheduleEventDummyData-1 to -20.
     */
    fun getDummyEventItems(): List<AssistTab.MySchedule.EventItem> {
        return listOf(
            AssistTab.MySchedule.EventItem(
                id = "TBD-1",
                type = AssistTab.MySchedule.EventItem.EventType.TALENT,
                subText = "中条あやみをフォロー中",
                title = "中条あやみ DayDay.に出演",
                date = "12/4(月) 10:00｜12/5(火) 10:00｜12/6(水) 10:00｜他",
                thumbnailUrl = "myScheduleEventDummyData-1",
                address = "東京都周辺",
                url = "https://hogehoge",
                isVisited = false,
                shouldShowLabel = true,
                log = EventLog("TBD", emptyMap())
            ),
            AssistTab.MySchedule.EventItem(
                id = "illumi-1",
                type = AssistTab.MySchedule.EventItem.EventType.LOCAL,
                subText = "設定地域：東京都葛飾区",
                title = "きらめきの街・新小岩南地域イルミネーション",
                date = "12/4(月)  17:00",
                thumbnailUrl = "myScheduleEventDummyData-2",
                address = null,
                url = "https://hogehoge",
                isVisited = false,
                shouldShowLabel = true,
                log = EventLog("list_local", mapOf("category" to "illumi"))
            ),
            AssistTab.MySchedule.EventItem(
                id = "TBD-2",
                type = AssistTab.MySchedule.EventItem.EventType.TALENT,
                subText = "大泉洋をフォロー中",
                title = "大泉洋 ＳＯＮＧＳ　いきものがかり に出演",
                date = "12/4(月) 23:50 - 00:35",
                thumbnailUrl = "myScheduleEventDummyData-3",
                address = "北海道",
                url = "https://hogehoge",
                isVisited = false,
                shouldShowLabel = false,
                log = EventLog("list_sports", emptyMap())
            ),
            AssistTab.MySchedule.EventItem(
                id = "yakyu-1",
                type = AssistTab.MySchedule.EventItem.EventType.SPORTS,
                title = "横浜DeNAベイスターズ vs 巨人",
                subText = "横浜DeNAベイスターズをフォロー中",
                date = "12/7(木) 13:00｜12/8(金) 18:30｜12/9(土) 18:30",
                thumbnailUrl = "myScheduleEventDummyData-4",
                address = "横浜スタジアム",
                url = "https://hogehoge",
                isVisited = true,
                shouldShowLabel = false,
                log = EventLog("list_sports", mapOf("category" to "yakyu"))
            ),
            AssistTab.MySchedule.EventItem(
                id = "yakyu-2",
                type = AssistTab.MySchedule.EventItem.EventType.SPORTS,
                title = "ヤクルト vs 阪神",
                subText = "東京ヤクルトスワローズをフォロー中",
                date = "12/7(木) 13:00｜12/8(金) 18:30｜12/9(土) 18:30",
                thumbnailUrl = "myScheduleEventDummyData-5",
                address = "明治神宮球場",
                url = "https://hogehoge",
                isVisited = true,
                shouldShowLabel = true,
                log = EventLog("list_sports", mapOf("category" to "yakyu"))
            ),
            AssistTab.MySchedule.EventItem(
                id = "TBD-3",
                type = AssistTab.MySchedule.EventItem.EventType.TALENT,
                title = "大泉洋 ＳＯＮＧＳ　福山雅治 に出演",
                subText = "大泉洋をフォロー中",
                date = "12/7(木) 22:00 - 22:45",
                thumbnailUrl = "myScheduleEventDummyData-6",
                address = "北海道",
                url = "https://hogehoge",
                isVisited = false,
                shouldShowLabel = true,
                log = EventLog("list_sports", emptyMap())
            ),
            AssistTab.MySchedule.EventItem(
                id = "TEST-1",
                type = AssistTab.MySchedule.EventItem.EventType.OTHERS,
                title = "テキストテキスト",
                subText = "テキストテキスト",
                date = "12/7(木) 22:00 - 22:45",
                thumbnailUrl = "myScheduleEventDummyData-7",
                address = "\u958b\u50ac\u5730\u60c5\u5831\u958b\u50ac\u5730\u60c5\u5831\u958b\u50ac\u5730\u60c5\u5831\u958b\u50ac\u5730\u60c5\u5831\u958b\u50ac\u5730\u60c5\u5831\u958b\u50ac\u5730\u60c5\u5831\u958b\u50ac\u5730\u60c5\u5831\u958b\u50ac\u5730\u60c5\u5831\u958b\u50ac\u5730\u60c5\u5831\u958b\u50ac\u5730\u60c5\u5831\u958b\u50ac\u5730\u60c5\u5831\u958b\u50ac\u5730\u60c5\u5831\u958b\u50ac\u5730\u60c5\u5831\u958b\u50ac\u5730\u60c5\u5831\u958b\u50ac\u5730\u60c5\u5831",
                url = "https://hogehoge",
                isVisited = false,
                shouldShowLabel = true,
                log = EventLog("list_sports", emptyMap())
            ),
            AssistTab.MySchedule.EventItem(
                id = "TEST-1",
                type = AssistTab.MySchedule.EventItem.EventType.OTHERS,
                title = "テキストテキスト",
                subText = "テキストテキスト",
                date = "12/7(木) 22:00 - 22:45",
                thumbnailUrl = "myScheduleEventDummyData-8",
                address = "開催地情報",
                url = "https://hogehoge",
                isVisited = false,
                shouldShowLabel = true,
                log = EventLog("list_sports", emptyMap())
            ),
            AssistTab.MySchedule.EventItem(
                id = "TEST-1",
                type = AssistTab.MySchedule.EventItem.EventType.OTHERS,
                title = "テキストテキスト",
                subText = "テキストテキスト",
                date = "12/7(木) 22:00 - 22:45",
                thumbnailUrl = "myScheduleEventDummyData-9",
                address = "開催地情報",
                url = "https://hogehoge",
                isVisited = false,
                shouldShowLabel = true,
                log = EventLog("list_sports", emptyMap())
            ),
            AssistTab.MySchedule.EventItem(
                id = "TEST-1",
                type = AssistTab.MySchedule.EventItem.EventType.OTHERS,
                title = "テキストテキスト",
                subText = "テキストテキスト",
                date = "12/7(木) 22:00 - 22:45",
                thumbnailUrl = "myScheduleEventDummyData-10",
                address = "開催地情報",
                url = "https://hogehoge",
                isVisited = false,
                shouldShowLabel = true,
                log = EventLog("list_sports", emptyMap())
            ),
            AssistTab.MySchedule.EventItem(
                id = "TEST-1",
                type = AssistTab.MySchedule.EventItem.EventType.OTHERS,
                title = "テキストテキスト",
                subText = "テキストテキスト",
                date = "12/7(木) 22:00 - 22:45",
                thumbnailUrl = "myScheduleEventDummyData-11",
                address = "開催地情報",
                url = "https://hogehoge",
                isVisited = false,
                shouldShowLabel = true,
                log = EventLog("list_sports", emptyMap())
            )
            ,
            AssistTab.MySchedule.EventItem(
                id = "TEST-1",
                type = AssistTab.MySchedule.EventItem.EventType.OTHERS,
                title = "テキストテキスト",
                subText = "テキストテキスト",
                date = "12/7(木) 22:00 - 22:45",
                thumbnailUrl = "myScheduleEventDummyData-12",
                address = "開催地情報",
                url = "https://hogehoge",
                isVisited = false,
                shouldShowLabel = true,
                log = EventLog("list_sports", emptyMap())
            ),
            AssistTab.MySchedule.EventItem(
                id = "TEST-1",
                type = AssistTab.MySchedule.EventItem.EventType.OTHERS,
                title = "テキストテキスト",
                subText = "テキストテキスト",
                date = "12/7(木) 22:00 - 22:45",
                thumbnailUrl = "myScheduleEventDummyData-13",
                address = "開催地情報",
                url = "https://hogehoge",
                isVisited = false,
                shouldShowLabel = true,
                log = EventLog("list_sports", emptyMap())
            ),
            AssistTab.MySchedule.EventItem(
                id = "TEST-1",
                type = AssistTab.MySchedule.EventItem.EventType.OTHERS,
                title = "テキストテキスト",
                subText = "テキストテキスト",
                date = "12/7(木) 22:00 - 22:45",
                thumbnailUrl = "myScheduleEventDummyData-14",
                address = "開催地情報",
                url = "https://hogehoge",
                isVisited = false,
                shouldShowLabel = true,
                log = EventLog("list_sports", emptyMap())
            ),
            AssistTab.MySchedule.EventItem(
                id = "TEST-1",
                type = AssistTab.MySchedule.EventItem.EventType.OTHERS,
                title = "テキストテキスト",
                subText = "テキストテキスト",
                date = "12/7(木) 22:00 - 22:45",
                thumbnailUrl = "myScheduleEventDummyData-15",
                address = "開催地情報",
                url = "https://hogehoge",
                isVisited = false,
                shouldShowLabel = true,
                log = EventLog("list_sports", emptyMap())
            ),
            AssistTab.MySchedule.EventItem(
                id = "TEST-1",
                type = AssistTab.MySchedule.EventItem.EventType.OTHERS,
                title = "テキストテキスト",
                subText = "テキストテキスト",
                date = "12/7(木) 22:00 - 22:45",
                thumbnailUrl = "myScheduleEventDummyData-16",
                address = "開催地情報",
                url = "https://hogehoge",
                isVisited = false,
                shouldShowLabel = true,
                log = EventLog("list_sports", emptyMap())
            ),
            AssistTab.MySchedule.EventItem(
                id = "TEST-1",
                type = AssistTab.MySchedule.EventItem.EventType.OTHERS,
                title = "テキストテキスト",
                subText = "テキストテキスト",
                date = "12/7(木) 22:00 - 22:45",
                thumbnailUrl = "myScheduleEventDummyData-17",
                address = "開催地情報",
                url = "https://hogehoge",
                isVisited = false,
                shouldShowLabel = true,
                log = EventLog("list_sports", emptyMap())
            ),
            AssistTab.MySchedule.EventItem(
                id = "TEST-1",
                type = AssistTab.MySchedule.EventItem.EventType.OTHERS,
                title = "テキストテキスト",
                subText = "テキストテキスト",
                date = "12/7(木) 22:00 - 22:45",
                thumbnailUrl = "myScheduleEventDummyData-18",
                address = "開催地情報",
                url = "https://hogehoge",
                isVisited = false,
                shouldShowLabel = true,
                log = EventLog("list_sports", emptyMap())
            ),
            AssistTab.MySchedule.EventItem(
                id = "TEST-1",
                type = AssistTab.MySchedule.EventItem.EventType.OTHERS,
                title = "テキストテキスト",
                subText = "テキストテキスト",
                date = "12/7(木) 22:00 - 22:45",
                thumbnailUrl = "myScheduleEventDummyData-19",
                address = "開催地情報",
                url = "https://hogehoge",
                isVisited = false,
                shouldShowLabel = true,
                log = EventLog("list_sports", emptyMap())
            ),
            AssistTab.MySchedule.EventItem(
                id = "TEST-1",
                type = AssistTab.MySchedule.EventItem.EventType.OTHERS,
                title = "テキストテキスト",
                subText = "テキストテキスト",
                date = "12/7(木) 22:00 - 22:45",
                thumbnailUrl = "myScheduleEventDummyData-20",
                address = "開催地情報",
                url = "https://hogehoge",
                isVisited = false,
                shouldShowLabel = true,
                log = EventLog("list_sports", emptyMap())
            )
        )
    }
    /**
     * Returns a fixed list of eight sample date groups, each with period 0, used only by
     * createDebugSchedule for the FULL and SCHEDULE types. Some items have an empty location or
     * stampUrl, and one is multi-day.
     */
    fun getDummyScheduleItems(): List<AssistTab.MySchedule.ScheduleDateItem> {
        return listOf(
            AssistTab.MySchedule.ScheduleDateItem(
                startDate = "今日 - 12月4日（月）",
                period = 0,
                scheduleItemList = listOf(
                    AssistTab.MySchedule.ScheduleDateItem.ScheduleItem(
                        title = "\u5f79\u6240\u306b\u66f8\u985e\u53d6\u308a\u306b\u884c\u304f\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042",
                        time = "17:00-19:00",
                        location = "千代田区第2中学校",
                        startTime = "17:00",
                        url = "https://myScheduleScheduleDummyData-1",
                        stampUrl = "https://hogehoge",
                        isMultipleDay = false,
                        isVisited = true,
                    )
                )
            ),
            AssistTab.MySchedule.ScheduleDateItem(
                startDate = "12月5日（火)",
                period = 0,
                scheduleItemList = listOf(
                    AssistTab.MySchedule.ScheduleDateItem.ScheduleItem(
                        title = "出社予定",
                        time = "終日",
                        location = "本社ビル",
                        startTime = "終日",
                        url = "https://myScheduleScheduleDummyData-2",
                        stampUrl = "https://hogehoge",
                        isMultipleDay = false,
                        isVisited = true,
                    ),
                    AssistTab.MySchedule.ScheduleDateItem.ScheduleItem(
                        title = "開発ミーティング",
                        time = "14:00 - 15:00",
                        location = "本社ビル",
                        startTime = "14:00",
                        url = "https://myScheduleScheduleDummyData-3",
                        stampUrl = "",
                        isMultipleDay = false,
                        isVisited = false,
                    ),
                    AssistTab.MySchedule.ScheduleDateItem.ScheduleItem(
                        title = "チーム会",
                        time = "16:00 - 16:30",
                        location = "",
                        startTime = "16:00",
                        url = "https://myScheduleScheduleDummyData-4",
                        stampUrl = "https://hogehoge",
                        isMultipleDay = false,
                        isVisited = false,
                    )
                )
            ),
            AssistTab.MySchedule.ScheduleDateItem(
                startDate = "12月6日（水)",
                period = 0,
                scheduleItemList = listOf(
                    AssistTab.MySchedule.ScheduleDateItem.ScheduleItem(
                        title = "出社予定",
                        time = "終日",
                        location = "本社ビル",
                        startTime = "終日",
                        url = "https://myScheduleScheduleDummyData-5",
                        stampUrl = "https://hogehoge",
                        isMultipleDay = false,
                        isVisited = false,
                    ),
                    AssistTab.MySchedule.ScheduleDateItem.ScheduleItem(
                        title = "開発ミーティング",
                        time = "14:00 - 15:00",
                        location = "本社ビル",
                        startTime = "14:00",
                        url = "https://myScheduleScheduleDummyData-6",
                        stampUrl = "",
                        isMultipleDay = false,
                        isVisited = false,
                    ),
                    AssistTab.MySchedule.ScheduleDateItem.ScheduleItem(
                        title = "ジム",
                        time = "18:00-19:00",
                        location = "",
                        startTime = "18:00",
                        url = "https://myScheduleScheduleDummyData-7",
                        stampUrl = "https://hogehoge",
                        isMultipleDay = false,
                        isVisited = true,
                    )
                )
            ),
            AssistTab.MySchedule.ScheduleDateItem(
                startDate = "12月7日（木)",
                period = 0,
                scheduleItemList = listOf(
                    AssistTab.MySchedule.ScheduleDateItem.ScheduleItem(
                        title = "出社予定",
                        time = "終日",
                        location = "本社ビル",
                        startTime = "終日",
                        url = "https://myScheduleScheduleDummyData-8",
                        stampUrl = "https://hogehoge",
                        isMultipleDay = false,
                        isVisited = false,
                    ),
                    AssistTab.MySchedule.ScheduleDateItem.ScheduleItem(
                        title = "開発ミーティング",
                        time = "14:00 - 15:00",
                        location = "本社ビル",
                        startTime = "14:00",
                        url = "https://myScheduleScheduleDummyData-9",
                        stampUrl = "",
                        isMultipleDay = false,
                        isVisited = false,
                    )
                )
            ),
            AssistTab.MySchedule.ScheduleDateItem(
                startDate = "12月8日（金)",
                period = 0,
                scheduleItemList = listOf(
                    AssistTab.MySchedule.ScheduleDateItem.ScheduleItem(
                        title = "出社予定",
                        time = "終日",
                        location = "本社ビル",
                        startTime = "終日",
                        url = "https://myScheduleScheduleDummyData-10",
                        stampUrl = "https://hogehoge",
                        isMultipleDay = false,
                        isVisited = false,
                    ),
                    AssistTab.MySchedule.ScheduleDateItem.ScheduleItem(
                        title = "山川一郎さんとランチ",
                        time = "12:00 - 13:00",
                        location = "東京ミッドタウン",
                        startTime = "12:00",
                        url = "https://myScheduleScheduleDummyData-11",
                        stampUrl = "",
                        isMultipleDay = false,
                        isVisited = false,
                    ),
                    AssistTab.MySchedule.ScheduleDateItem.ScheduleItem(
                        title = "開発ミーティング",
                        time = "14:00 - 15:00",
                        location = "本社ビル",
                        startTime = "14:00",
                        url = "https://myScheduleScheduleDummyData-12",
                        stampUrl = "",
                        isMultipleDay = false,
                        isVisited = false,
                    ),
                    AssistTab.MySchedule.ScheduleDateItem.ScheduleItem(
                        title = "チーム振り返り会",
                        time = "17:00 - 18:00",
                        location = "",
                        startTime = "17:00",
                        url = "https://myScheduleScheduleDummyData-13",
                        stampUrl = "https://hogehoge",
                        isMultipleDay = false,
                        isVisited = false,
                    ),
                    AssistTab.MySchedule.ScheduleDateItem.ScheduleItem(
                        title = "買い物",
                        time = "19:00 - 20:00",
                        location = "マックスバリュー新宿店",
                        startTime = "19:00",
                        url = "https://myScheduleScheduleDummyData-14",
                        stampUrl = "https://hogehoge",
                        isMultipleDay = false,
                        isVisited = false,
                    )
                )
            ),
            AssistTab.MySchedule.ScheduleDateItem(
                startDate = "12月9日（土)",
                period = 0,
                scheduleItemList = listOf(
                    AssistTab.MySchedule.ScheduleDateItem.ScheduleItem(
                        title = "帰省",
                        time = "終日",
                        location = "",
                        startTime = "終日",
                        url = "https://myScheduleScheduleDummyData-15",
                        stampUrl = "https://hogehoge",
                        isMultipleDay = true,
                        isVisited = true,
                    ),
                    AssistTab.MySchedule.ScheduleDateItem.ScheduleItem(
                        title = "新幹線",
                        time = "10:00 - 13:00",
                        location = "東京駅",
                        startTime = "10:00",
                        url = "https://myScheduleScheduleDummyData-16",
                        stampUrl = "",
                        isMultipleDay = false,
                        isVisited = false,
                    )
                )
            ),
            AssistTab.MySchedule.ScheduleDateItem(
                startDate = "12月12日（火)",
                period = 0,
                scheduleItemList = listOf(
                    AssistTab.MySchedule.ScheduleDateItem.ScheduleItem(
                        title = "出社予定",
                        time = "終日",
                        location = "本社ビル",
                        startTime = "終日",
                        url = "https://myScheduleScheduleDummyData-17",
                        stampUrl = "https://hogehoge",
                        isMultipleDay = false,
                        isVisited = true,
                    ),
                    AssistTab.MySchedule.ScheduleDateItem.ScheduleItem(
                        title = "開発ミーティング",
                        time = "14:00 - 15:00",
                        location = "本社ビル",
                        startTime = "14:00",
                        url = "https://myScheduleScheduleDummyData-18",
                        stampUrl = "",
                        isMultipleDay = false,
                        isVisited = false,
                    )
                )
            ),
            AssistTab.MySchedule.ScheduleDateItem(
                startDate = "12月13日（水)",
                period = 0,
                scheduleItemList = listOf(
                    AssistTab.MySchedule.ScheduleDateItem.ScheduleItem(
                        title = "出社予定",
                        time = "終日",
                        location = "本社ビル",
                        startTime = "終日",
                        url = "https://myScheduleScheduleDummyData-19",
                        stampUrl = "https://hogehoge",
                        isMultipleDay = false,
                        isVisited = true,
                    ),
                    AssistTab.MySchedule.ScheduleDateItem.ScheduleItem(
                        title = "開発ミーティング",
                        time = "14:00 - 15:00",
                        location = "本社ビル",
                        startTime = "14:00",
                        url = "https://myScheduleScheduleDummyData-20",
                        stampUrl = "",
                        isMultipleDay = false,
                        isVisited = false,
                    )
                )
            ),
        )
    }
    /**
     * Maps a debug data type to a fixed sample schedule. None of these paths reads the server
     * response or the local records. toAssistTab calls this only for non-DEFAULT types, and any
     * type not listed here falls to the else branch and yields a null schedule.
     */
    fun createDebugSchedule(myScheduleDebugDataType: DebugSettings.AssistMyScheduleDataType): AssistTab.MySchedule? {
        return when (myScheduleDebugDataType) {
            // FULL shows both the sample events and the sample schedules, with no promotion.
            DebugSettings.AssistMyScheduleDataType.FULL -> {
                AssistTab.MySchedule(
                    myScheduleSubTitle = "今日は登録予定が1件です。",
                    eventList = getDummyEventItems(),
                    scheduleList = getDummyScheduleItems(),
                    promotion = null,
                )
            }
            // SCHEDULE shows only the sample schedules.
            DebugSettings.AssistMyScheduleDataType.SCHEDULE -> {
                AssistTab.MySchedule(
                    myScheduleSubTitle = "今日は登録予定が1件です。",
                    eventList = emptyList(),
                    scheduleList = getDummyScheduleItems(),
                    promotion = null,
                )
            }
            // ADD_EVENT_PROMOTION pairs the sample events with an ADD_EVENT promotion and no
            // schedules.
            DebugSettings.AssistMyScheduleDataType.ADD_EVENT_PROMOTION -> {
                AssistTab.MySchedule(
                    myScheduleSubTitle = "直近の予定はありません",
                    eventList = getDummyEventItems(),
                    scheduleList = emptyList(),
                    promotion = createAddEventPromotion(),
                )
            }
            // MY_SCHEDULE_PROMOTION shows only the MY_SCHEDULE promotion. Unlike the server path,
            // it is not checked against the stored promotion record.
            DebugSettings.AssistMyScheduleDataType.MY_SCHEDULE_PROMOTION -> {
                AssistTab.MySchedule(
                    myScheduleSubTitle = "直近の予定はありません",
                    eventList = emptyList(),
                    scheduleList = emptyList(),
                    promotion = createMySchedulePromotion()
                )
            }
            // LOGIN_PROMOTION shows only the LOGIN promotion, with empty lists.
            DebugSettings.AssistMyScheduleDataType.LOGIN_PROMOTION -> {
                AssistTab.MySchedule(
                    myScheduleSubTitle = "Yahoo! JAPAN IDでログインをしてください",
                    eventList = emptyList(),
                    scheduleList = emptyList(),
                    promotion = createLoginPromotion()
                )
            }

            else -> {
                // Returning null here leaves mySchedule null in the AssistTab, the same shape as
                // the Error branch.
                null
            }
        }
    }
    /**
     * Builds the fixed ADD_EVENT sample promotion with id "addEvent" and resetFlag false.
     * trimIndent strips the raw string's leading newline and its margin.
     */
    private fun createAddEventPromotion(): AssistTab.MySchedule.CalendarPromotion {
        return AssistTab.MySchedule.CalendarPromotion(
            type = AssistTab.MySchedule.CalendarPromotion.PromotionType.ADD_EVENT,
            content = AssistTab.MySchedule.CalendarPromotion.PromotionContent(
                promotionId = "addEvent",
                mainText = "気になるイベントを\nカレンダーに登録してみませんか？",
                subText = """
                    カレンダーに登録すると、予定の10分前にリマインドしてくれるので、見たかった番組の見逃しやうっかり忘れを防げます。
                """.trimIndent(),
                imageUrl = "",
                linkText = "カレンダーに予定を登録する",
                linkUrl = "https://calendar.weltalin.co.jp/",
                bottomLinkText = "カレンダーで予定を確認する",
                bottomLinkUrl = "https://calendar.weltalin.co.jp/",
                resetFlag = false
            )
        )
    }
    /**
     * Builds the fixed LOGIN sample promotion with id "login". Both bottom link fields are "",
     * which matches what toAssistTab produces for a null bottom link from the server.
     */
    private fun createLoginPromotion(): AssistTab.MySchedule.CalendarPromotion {
        return AssistTab.MySchedule.CalendarPromotion(
            type = AssistTab.MySchedule.CalendarPromotion.PromotionType.LOGIN,
            content = AssistTab.MySchedule.CalendarPromotion.PromotionContent(
                promotionId = "login",
                mainText = "カレンダー機能で\n知るべき・知りたいを逃さずキャッチ！",
                subText = """
                    Yahoo! JAPAN ID でログインをすると、カレンダー機能が使えます。各種連携や登録で、知るべき配送予定や予約情報が自動で登録されるので、荷物の取り逃しやうっかり忘れを防げます。また、好きなスポーツチームやよく利用するサービスのイベントカレンダーでは、知りたい試合日程やお得な日を事前に知ることができます。
                """.trimIndent(),
                imageUrl = "https://s.yimg.jp/images/yjtop-app/assist/illust/appeal_login.png",
                linkText = "Yahoo! JAPAN ID にログインする",
                linkUrl = "https://assist-login-promotion",
                bottomLinkText = "",
                bottomLinkUrl = "",
                resetFlag = false
            )
        )
    }
    /**
     * Builds the fixed MY_SCHEDULE sample promotion with id "mySchedule". Its two-line subText
     * keeps the internal newline after trimIndent.
     */
    private fun createMySchedulePromotion(): AssistTab.MySchedule.CalendarPromotion {
        return AssistTab.MySchedule.CalendarPromotion(
            type = AssistTab.MySchedule.CalendarPromotion.PromotionType.MY_SCHEDULE,
            content = AssistTab.MySchedule.CalendarPromotion.PromotionContent(
                promotionId = "mySchedule",
                mainText = "カレンダーに予定を\n追加してみましょう",
                subText = """
                    気になるイベントを選択し追加すると
                    Yahoo!JAPANに自動で追加され逃さず確認できます
                """.trimIndent(),
                imageUrl = "https://s.yimg.jp/images/yjtop-app/assist/illust/appeal_calender1.png",
                linkText = "イベントを選択する",
                linkUrl = "https://calendar.weltalin.co.jp/",
                bottomLinkText = "",
                bottomLinkUrl = "",
                resetFlag = false
            )
        )
    }

    companion object
}
