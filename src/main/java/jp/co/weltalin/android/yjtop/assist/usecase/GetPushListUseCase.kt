/*
 * Turns the cached push list into one flat list of PushListEntry rows for display, paired with the
 * list's badge update time. loadPushList resets the shared itemCounter, then adds each current
 * notification as a header block holding header, items and footer per category, then adds the old
 * notifications after them. buildItems gives each item row a position made of the running counter,
 * the date position and its index in the category. A failed load returns time 0 with EmptyState,
 * and a load that yields no rows returns EmptyItem.
 */
package jp.co.weltalin.android.yjtop.assist.usecase

import jp.co.weltalin.android.yjtop.application.push.PushService
import jp.co.weltalin.android.yjtop.assist.PushListEntry
import jp.co.weltalin.android.yjtop.domain.model.PushList
import jp.co.weltalin.android.yjtop.domain.repository.preference2.DebugPreference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.rx2.await
import kotlinx.coroutines.withContext

class GetPushListUseCase(
    private val pushService: PushService,
    private val debugPreferenceRepository: DebugPreference
) {

    /**
     * Running number for item rows within one loadPushList call, so positions are unique and
     * follow list order; loadPushList must reset it before building.
     */
    private var itemCounter = 0

    private fun buildItems(
        categoryId: String,
        categoryItemList: List<PushList.Item>,
        datePosition: Int
    ): List<PushListEntry> {
        // For a category of three items starting at counter n, the positions get counters n, n+1
        // and n+2 and indices 0, 1 and 2, and last is true only at index 2.
        return categoryItemList.mapIndexed { i, item ->
            if (item.type == PushList.Item.Type.STEPPER) {
                PushListEntry.PushListPushDeliveryItem(
                    id = categoryId,
                    item = item,
                    last = i == categoryItemList.lastIndex,
                    position = PushListEntry.ItemPosition(itemCounter++, datePosition, i)
                )
            } else {
                PushListEntry.ArticleItem(
                    id = categoryId,
                    item = item,
                    last = i == categoryItemList.lastIndex,
                    position = PushListEntry.ItemPosition(itemCounter++, datePosition, i)
                )
            }
        }
    }

    private fun buildNotification(index: Int, notification: PushList.Notification, datePosition: Int): List<PushListEntry> {
        val list = mutableListOf<PushListEntry>()
        val itemsList = mutableListOf<PushListEntry>()

        // A category with no items adds no header or footer.
        notification.categories.forEach { category ->
            buildItems(category.categoryId, category.items, datePosition).let { items ->
                if (items.isNotEmpty()) {
                    itemsList.add(PushListEntry.CategoryHeader(category.categoryName))
                    itemsList.addAll(items)
                    itemsList.add(PushListEntry.CategoryFooter)
                }
            }
        }

        // If every category is empty, an empty list is returned, and loadPushList then skips the
        // notification without advancing datePosition.
        if (itemsList.isNotEmpty()) {
            list.add(PushListEntry.NotificationHeader(index, notification.dateString))
            list.addAll(itemsList)
        }

        return list
    }

    private fun buildOldNotification(index: Int, oldNotification: PushList.OldNotification, datePosition: Int): List<PushListEntry> {
        val list = mutableListOf<PushListEntry>()

        // An old notification is titled with its category name, not a date string.
        list.add(PushListEntry.NotificationHeader(index, oldNotification.categoryName))
        list.add(PushListEntry.OldNotificationHeader)
        buildItems(oldNotification.categoryId, oldNotification.items, datePosition).let(list::addAll)
        list.add(PushListEntry.CategoryFooter)

        return list
    }

    suspend fun loadPushList(): Pair<Long, List<PushListEntry>> {
        itemCounter = 0

        // Any exception while reading or awaiting the cache ends the load with badge time 0.
        val pushList = try {
            withContext(Dispatchers.IO) { pushService.getCachedPushList().await() }
        } catch (e: Exception) {
            return 0L to listOf(PushListEntry.EmptyState)
        }

        val list = mutableListOf<PushListEntry>()

        // the date position advances only for notifications that produced entries
        var datePosition = 0
        // Each header index is one more than the highest NotificationHeader index already in the
        // list, or 0 for the first; after headers 0 and 1 the next is 2, so skipped notifications
        // leave no gap.
        pushList.notifications.forEach { notification ->
            buildNotification(list.filterIsInstance<PushListEntry.NotificationHeader>().maxOfOrNull { it.index }?.let { it + 1 } ?: 0, notification, datePosition).let { items ->
                if (items.isNotEmpty()) {
                    list.addAll(items)
                    datePosition++
                }
            }
        }

        // Old notifications share the final datePosition without advancing it, a null list counts
        // as empty, and entries without items are skipped.
        pushList.oldNotifications.orEmpty().forEach { oldNotification ->
            if (oldNotification.items.isNotEmpty()) {
                buildOldNotification(list.filterIsInstance<PushListEntry.NotificationHeader>().maxOfOrNull { it.index }?.let { it + 1 } ?: 0, oldNotification, datePosition).let {
                    list.addAll(it)
                }
            }
        }

        // EmptyItem marks a load that succeeded with nothing to show, as opposed to EmptyState for
        // a failed load.
        return pushList.badgeUpdateTime to if (list.isEmpty()) listOf(PushListEntry.EmptyItem) else list
    }

}
