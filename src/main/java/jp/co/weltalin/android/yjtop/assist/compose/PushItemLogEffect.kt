/*
 * Logs a push-list item impression as a suspend call, using the same tracking-scope and
 * notice-list path, and reports the item's position and the total count.
 */
package jp.co.weltalin.android.yjtop.assist.compose

import analytics.AnalyticsScope
import analytics.withNoticeList
import jp.co.weltalin.android.yjtop.assist.AssistItem
import jp.co.weltalin.android.yjtop.assist.AssistLogger
import jp.co.weltalin.shared.analytics.link.feature.NoticeList
import jp.co.weltalin.shared.analytics.link.feature.NoticeListLogger

internal class PushItemLogEffect(
    private val logger: AssistLogger,
    private val pushListItem: AssistItem,
) {

    suspend operator fun invoke() {
        logger.track {
            logNoticeList(this)
        }
    }

    private fun logNoticeList(analyticsScope: AnalyticsScope) {
        analyticsScope.withNoticeList(NoticeList) {
            logPushItem(pushListItem)
        }
    }

    /**
     * The item must be an AssistItem.NotificationHeader, or the cast throws. The zero-based index
     * becomes a one-based position, so index 0 with count 5 logs position 1 of 5.
     */
    private fun NoticeListLogger.logPushItem(item: AssistItem) {
        (item as AssistItem.NotificationHeader).let {
            logPushItem(
                position = it.index + 1,
                totalCount = it.count
            )
        }
    }
}
