package jp.co.weltalin.android.yjtop.assist

import jp.co.weltalin.android.yjtop.domain.model.AssistPromotion
import jp.co.weltalin.android.yjtop.domain.model.PushList
import jp.co.weltalin.shared.data.assisttab.model.AssistTab
import jp.co.weltalin.shared.data.deliverylinkedstatus.model.DeliveryLinkedStatus

/** What the assist tab shows; the view model's loads and collectors fill it. */
data class AssistUiState(
    val isLoaded: Boolean = false,
    val header: HeaderState = HeaderState(),
    val troubleInfo: AssistTab.TroubleInfo? = null,
    val mySchedule: AssistTab.MySchedule? = null,
    val isMyScheduleEmpty: Boolean = true,
    val isMySchedulePromotionShown: Boolean = true,
    val quickInfo: AssistQuickInfoState? = null,
    val itemList: List<AssistItem> = emptyList(),
    val promotion: AssistPromotion? = null,
    val isPromotionViewed: Boolean = false,
    val loginState: LoginResult.LoggedInResult? = null,
    val isNotificationDisabled: Boolean = false,
) {
    /** The header's notification (primary) and menu (secondary) badges. */
    data class HeaderState(val isPrimaryBadgeShown: Boolean = false, val isSecondaryBadgeShown: Boolean = false)

    companion object {
        fun initial() = AssistUiState()
    }
}

/** The signed-in user's profile row, or none while logged out. */
sealed class LoginResult {
    sealed class LoggedInResult : LoginResult() {
        data object NotLoggedInResult : LoggedInResult()
        data class LoginUserResult(val displayName: String, val isPremium: Boolean, val profileImageUrl: String) : LoggedInResult()
    }
}

/** The quick info section: its header and the panels of the first row and of the rows below. */
data class AssistQuickInfoState(val header: QuickInfoHeader, val firstItems: List<QuickInfoItem>?, val secondItems: List<QuickInfoItem>?) {
    companion object {
        /** The server did not answer: the section shows its error. */
        val FAILURE = AssistQuickInfoState(QuickInfoHeader("", ""), null, null)
    }
}

data class QuickInfoHeader(val title: String, val subtitle: String)

/** The taps of the assist screen the view model handles. */
interface AssistEventListener {
    fun onMyScheduleScheduleItemClick(url: String)
    fun onMenuClick(assistPromotion: AssistPromotion?)
    fun onMyScheduleEventItemClick(id: String)
    fun onMySchedulePromotionView(id: String)
    fun onNoticeRemindView(aggregateId: Int)
    fun onNoticeRemindClick()
    fun onCloseDeliveryLinkedStatus(deliveryLinkedStatus: DeliveryLinkedStatus)
    fun onMySchedulePromotionClose(id: String)
    fun onPushListItemVisited(puid: String)
    fun onMyScheduleEventDisplayed(id: String)
}

/** One row of the notice list (push history) under the quick info and the schedule. */
sealed class AssistItem {
    data object EmptyState : AssistItem()
    data object NoItems : AssistItem()
    data object CategoryFooter : AssistItem()
    data object OldNotificationHeader : AssistItem()
    data class DeliveryItem(val status: DeliveryLinkedStatus) : AssistItem() {
        val destination = Destination.Browser(DELIVERY_SETTING_URL)
    }
    data class CategoryHeader(val name: String) : AssistItem()
    data class NotificationHeader(private val index: Int, val title: String) : AssistItem() {
        fun index() = index
    }
    data class PushItemPosition(val id: Int, val datePosition: Int, val position: Int)
    data class PushItem(val categoryId: String, val item: PushList.Item, val lastInGroup: Boolean, val position: PushItemPosition) : AssistItem() {
        val destination: Destination = destinationOf(item)
    }
    data class StepperItem(val categoryId: String, val item: PushList.Item, val lastInGroup: Boolean, val position: PushItemPosition) : AssistItem() {
        val destination: Destination = destinationOf(item)
    }

    sealed class Destination {
        data class WeatherRadar(val lat: String, val lon: String) : Destination()
        data class ShannonArticle(val contentId: String, val serviceId: String) : Destination()
        data class Browser(val url: String) : Destination()
    }

    companion object {
        /** The account page where the carriers are linked again. */
        const val DELIVERY_SETTING_URL = "https://account.edit.weltalin.co.jp/"

        /** A located item opens the radar there, an article item its article, any other its page. */
        fun destinationOf(item: PushList.Item): Destination {
            val location = item.location
            val contentId = item.contentId
            val serviceId = item.serviceId
            return when {
                location != null -> Destination.WeatherRadar(location.lat, location.lon)
                contentId != null && serviceId != null -> Destination.ShannonArticle(contentId, serviceId)
                else -> Destination.Browser(item.url)
            }
        }
    }
}
