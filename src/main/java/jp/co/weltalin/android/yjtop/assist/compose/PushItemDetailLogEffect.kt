/*
 * Sends one analytics event for a push item's detail when invoked as a suspend call: invoke opens
 * a tracking scope on the logger, enters the notice-list feature, then passes the item's detail
 * fields to the logger.
 */
package jp.co.weltalin.android.yjtop.assist.compose

import analytics.AnalyticsScope
import analytics.withNoticeList
import jp.co.weltalin.android.yjtop.assist.AssistItem
import jp.co.weltalin.android.yjtop.assist.AssistLogger
import jp.co.weltalin.shared.analytics.link.feature.NoticeList
import jp.co.weltalin.shared.analytics.link.feature.NoticeListLogger

internal class PushItemDetailLogEffect(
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
            logPushItemDetail(pushListItem)
        }
    }

    /**
     * The item must be an AssistItem.DetailHeader, or the cast throws a ClassCastException.
     */
    private fun NoticeListLogger.logPushItemDetail(item: AssistItem) {
        (item as AssistItem.DetailHeader).detail.let {
            // The named arguments resolve to the NoticeListLogger's own logPushItemDetail, not to
            // this single-parameter extension.
            logPushItemDetail(
                id = it.id,
                noticeTitle = it.title,
                url = it.url,
                gemUrlType = it.imageUrl,
                gemDescription = it.text,
                pushNotificationDate = it.date,
                type = it.category,
                provider = it.source
            )
        }
    }
}
