/*
 * Draws the my schedule section in one column. With no schedule it shows an error text. Otherwise
 * it shows the promotion, then the dated schedule items capped by scheduleCount, then a button
 * that raises that cap to the full count, then the first eventCount recommended events. Both
 * counts are MutableState owned by the caller. Writing to them recomposes this section and keeps
 * the value across recompositions.
 */
package jp.co.weltalin.android.yjtop.assist.compose

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import jp.co.weltalin.android.yjtop.assist.AssistEventListener
import jp.co.weltalin.shared.data.assisttab.model.AssistTab
import jp.co.weltalin.shared.data.assisttab.model.AssistTab.MySchedule.CalendarPromotion.PromotionType

/**
 * The my schedule section: its promotion, the calendar's dates with their schedules (the first
 * [scheduleCount] items, all after "more"), then the recommended events (the first [eventCount]).
 * A schedule the server did not send shows the section's error.
 */
@Composable
fun MySchedule(
    eventListener: AssistEventListener,
    mySchedule: AssistTab.MySchedule?,
    onLinkClick: (url: String) -> Unit,
    onLoginClick: () -> Unit,
    scheduleCount: MutableState<Int>,
    eventCount: MutableState<Int>,
) {
    if (mySchedule == null) {
        MyScheduleError("マイスケジュールを表示できませんでした。しばらく時間をおいてから、再度お試しください。")
        return
    }
    Column {
        // Without a promotion nothing is drawn here. Its view and close callbacks report the
        // promotion's id to the listener.
        mySchedule.promotion?.let { promotion ->
            val content = promotion.content
            MyScheduleCommonPromotion(
                mainText = content.mainText,
                subText = content.subText,
                imageUrl = content.imageUrl,
                linkText = content.linkText,
                isMySchedulePromotion = promotion.type == PromotionType.MY_SCHEDULE,
                onViewable = { eventListener.onMySchedulePromotionView(content.promotionId) },
                onCloseButtonClick = { eventListener.onMySchedulePromotionClose(content.promotionId) },
                onPromotionButtonClick = {
                    if (promotion.type == PromotionType.LOGIN) onLoginClick() else onLinkClick(content.linkUrl)
                },
            )
        }
        // Counts the schedule items across all dates. It is a plain local, so it starts again at 0
        // on each recomposition.
        var shown = 0
        // A date is passed over once the cap is reached. A date drawn below the cap therefore
        // draws at least its first item, unless its list is empty.
        mySchedule.scheduleList.forEachIndexed { dateIndex, date ->
            if (shown >= scheduleCount.value) return@forEachIndexed
            MyScheduleScheduleDate(
                date = date.startDate,
                isFirstItem = dateIndex == 0,
                onAddScheduleClick = { onLinkClick(CALENDAR_URL) },
                onCalendarClick = { onLinkClick(CALENDAR_URL) },
            )
            // shown++ tests the old value and then increments, even for a skipped item. With a cap
            // of 3 and two dates of two items each, the first date draws both items (shown 2). The
            // second date draws its header and its first item (shown 3), and its second item is
            // skipped.
            date.scheduleItemList.forEachIndexed { index, item ->
                if (shown++ >= scheduleCount.value) return@forEachIndexed
                // The tap is reported to the listener before the URL is opened.
                MyScheduleScheduleItem(
                    title = item.title,
                    location = item.location,
                    time = item.time,
                    startTime = item.startTime,
                    stampURL = item.stampUrl,
                    shouldShowStamp = item.stampUrl.isNotEmpty(),
                    shouldShowArrow = item.url.isNotEmpty(),
                    shouldShowDivider = index < date.scheduleItemList.lastIndex,
                    shouldShowTime = item.time.isNotEmpty(),
                    shouldShowLocation = item.location.isNotEmpty(),
                    isVisited = item.isVisited,
                    onClick = {
                        eventListener.onMyScheduleScheduleItemClick(item.url)
                        onLinkClick(item.url)
                    },
                )
            }
        }
        // The button shows while the served scheduleItemCount is above the cap. Setting the cap to
        // that count draws every item, and on recomposition the button is hidden.
        if (mySchedule.scheduleItemCount > scheduleCount.value) {
            MyScheduleExpandList(onClick = { scheduleCount.value = mySchedule.scheduleItemCount })
        }
        // take returns the whole list when eventCount is above its size, an empty list at 0, and
        // throws on a negative count. Nothing in this function raises eventCount.
        val events = mySchedule.eventList.take(eventCount.value)
        // The divider is left off the last event drawn, judged on the taken list, not the full
        // one.
        events.forEachIndexed { index, event ->
            MyScheduleEventItem(
                id = event.id,
                thumbnailURL = event.thumbnailUrl,
                subText = event.subText,
                title = event.title,
                address = event.address,
                date = event.date,
                shouldShowDivider = index < events.lastIndex,
                shouldShowLabel = event.shouldShowLabel,
                isVisited = event.isVisited,
                onClick = {
                    eventListener.onMyScheduleEventItemClick(event.id)
                    onLinkClick(event.url)
                },
                onView = { eventListener.onMyScheduleEventDisplayed(event.id) },
            )
        }
    }
}

/** The web calendar the schedule's dates open. */
private const val CALENDAR_URL = "https://calendar.weltalin.co.jp/"
