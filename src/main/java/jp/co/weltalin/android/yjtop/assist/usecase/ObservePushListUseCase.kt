/*
 * Builds the assist push list and merges it with the delivery-linked status. updatePushList loads
 * the cached list on the dispatcher, flattens dated and then old notifications into headers, items
 * and footers, and emits the result with the badge update time into a replaying shared flow.
 * observe combines that flow with the status flow, so observers get nothing until both have
 * produced a value.
 */
package jp.co.weltalin.android.yjtop.assist.usecase

import jp.co.weltalin.android.yjtop.application.push.PushService
import jp.co.weltalin.android.yjtop.domain.repository.preference2.DebugPreference
import jp.co.weltalin.android.yjtop.assist.AssistItem
import jp.co.weltalin.android.yjtop.domain.model.PushList
import jp.co.weltalin.shared.data.deliverylinkedstatus.model.DeliveryLinkedStatus
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.rx2.await
import kotlinx.coroutines.withContext

class ObservePushListUseCase(
    private val pushService: PushService,
    private val debugPreferenceRepository: DebugPreference,
    private val deliveryLinkedStatusFlow: Flow<DeliveryLinkedStatus?>,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) {
    /**
     * Replay of one lets a collector that starts after an update still receive the latest pair.
     */
    private val pushListFlow = MutableSharedFlow<Pair<Long, List<AssistItem>>>(
        replay = 1
    )

    /**
     * Running push-item id across one update's whole list, reset to 0 at each update.
     */
    private var idCounter: Int = 0

    fun observe(): Flow<Pair<Long, List<AssistItem>>> {
        // The EmptyState marker from a failed load passes through unchanged, with no delivery row.
        return pushListFlow.combine(deliveryLinkedStatusFlow) { pair, deliveryLinkedStatus ->

            if (pair.second == listOf(AssistItem.EmptyState)) return@combine pair

            val deliveryModel = deliveryLinkedStatus
            val list = mutableListOf<AssistItem>()

            if (deliveryModel != null) {
                list.add(AssistItem.DeliveryItem(deliveryModel))
            }
            list.addAll(pair.second)

            // For example, a null status with an empty push list gives the pair's time with
            // listOf(NoItems), while a non-null status puts DeliveryItem ahead of the push items.
            pair.first to list.ifEmpty { listOf(AssistItem.NoItems) }
        }
    }

    suspend fun updatePushList() {
        idCounter = 0
        val result = try {
            withContext(dispatcher) {
                pushService.cachedPushList.await()
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            pushListFlow.emit(0L to listOf(AssistItem.EmptyState))
            return
        }

        val assistItems = mutableListOf<AssistItem>()
        var timeLineKey = 0
        result.notifications.forEach {
            // Each header index is one past the highest so far, so dated sections are numbered 0,
            // 1, 2 in order. timeLineKey advances only when a date produced items.
            val existingIndexes = assistItems.filterIsInstance<AssistItem.NotificationHeader>()
                .maxOfOrNull { it.index() }
            val insertIndex = existingIndexes?.plus(1) ?: 0
            val items = buildNotificationItems(insertIndex, it, timeLineKey)
            if (items.isNotEmpty()) {
                assistItems.addAll(items)
                timeLineKey += 1
            }
        }

        // Old notifications with no items are dropped. Each remaining one takes the next header
        // index and shares the final timeLineKey.
        result.oldNotifications
            ?.filter { it.items.isNotEmpty() }
            ?.forEach {
                val existingIndexes = assistItems.filterIsInstance<AssistItem.NotificationHeader>()
                    .maxOfOrNull { header -> header.index() }
                val insertIndex = existingIndexes?.plus(1) ?: 0
                val items = buildOldNotificationItems(insertIndex, it, timeLineKey)
                assistItems.addAll(items)
            }

        pushListFlow.emit(result.badgeUpdateTime to assistItems)
    }

    /**
     * 一カテゴリ分の通知リストを作成。カテゴリごとの通知が空の場合は空のリストを返す。
     */
    private fun buildCategoryItems(
        categoryId: String,
        categoryItemList: List<PushList.Item>,
        datePosition: Int,
    ): List<AssistItem> {
        val items = ArrayList<AssistItem>(categoryItemList.size)
        categoryItemList.forEachIndexed { position, item ->
            val lastInGroup = position == categoryItemList.size - 1

            // The position records the list-wide id, the date section and the index within this
            // category.
            val pushPosition = AssistItem.PushItemPosition(idCounter++, datePosition, position)

            // Items carrying a stepper become StepperItem; lastInGroup marks the category's final
            // item.
            val assistItem = when {
                item.stepper != null -> AssistItem.StepperItem(categoryId, item, lastInGroup, pushPosition)
                else -> AssistItem.PushItem(categoryId, item, lastInGroup, pushPosition)
            }

            items.add(assistItem)
        }
        return items
    }

    private fun buildNotificationItems(index: Int, notification: PushList.Notification, datePosition: Int): List<AssistItem> {
        val list = mutableListOf<AssistItem>()
        val categoryItems = mutableListOf<AssistItem>()
        notification.categories.forEachIndexed { _, category ->
            val items = buildCategoryItems(category.categoryId, category.items, datePosition)
            if (items.isNotEmpty()) {
                categoryItems.add(AssistItem.CategoryHeader(category.categoryName))
                categoryItems.addAll(items)
                categoryItems.add(AssistItem.CategoryFooter)
            }
        }
        // A date whose categories were all empty yields an empty list, which the caller skips.
        if (categoryItems.isNotEmpty()) {
            list.add(AssistItem.NotificationHeader(index, notification.dateString))
            list.addAll(categoryItems)
        }
        return list
    }

    private fun buildOldNotificationItems(index: Int, oldNotification: PushList.OldNotification, datePosition: Int): List<AssistItem> {
        val list = mutableListOf<AssistItem>()
        // An old notification always gets its header, marker and footer, because the caller has
        // already filtered out empty ones.
        list.add(AssistItem.NotificationHeader(index, oldNotification.categoryName))
        list.add(AssistItem.OldNotificationHeader)
        list.addAll(buildCategoryItems(oldNotification.categoryId.orEmpty(), oldNotification.items, datePosition))
        list.add(AssistItem.CategoryFooter)
        return list
    }
}
