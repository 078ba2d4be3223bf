package jp.co.weltalin.shared.analytics.link.feature

import jp.co.weltalin.shared.analytics.link.LinkScope

/** Parameters of the assist tab's logs: badges, notices, balloons and the profile row. */
class BadgeScope : LinkScope() {
    fun notificationBadge(shouldShow: Boolean) = put("ntc_badge", shouldShow)

    fun menuBadge(shouldShow: Boolean) = put("menu_badge", shouldShow)

    fun noticeType(type: Assist.NoticeType) = put("ntc_type", type.value)

    fun logBadge(type: Assist.InformationType, id: Int) {
        put("info_type", type.value)
        put("info_id", id.toString())
    }

    fun logEvent(scenarioId: Int, offerId: Int, aggregateId: Int) {
        put("scenario_id", scenarioId.toString())
        put("offer_id", offerId.toString())
        put("aggregate_id", aggregateId.toString())
    }

    fun profileLogin() = put("profile", "login")

    fun profileNonLogin() = put("profile", "nonlogin")

    fun lypPremium() = put("profile", "premium")
}

/** Parameters of the delivery-link notice's logs, per carrier. */
class DeliveryLinkedScope : LinkScope() {
    fun yamatoStatus(type: DeliveryLinkedStatus.Type) = put("ymt_stat", type.typeString)

    fun yamatoType(type: DeliveryLinkedStatus.Type) = put("ymt_type", type.typeString)

    fun sagawaStatus(type: DeliveryLinkedStatus.Type) = put("sgw_stat", type.typeString)

    fun sagawaType(type: DeliveryLinkedStatus.Type) = put("sgw_type", type.typeString)
}

/** Parameters of the quick info panel's logs. */
class QuickInfoScope : LinkScope()

/** What the notice list logs of a push item and of its detail. */
interface NoticeListLogger {
    fun logPushItem(position: Int, totalCount: Int)

    fun logPushItemDetail(
        id: String?,
        noticeTitle: String?,
        url: String?,
        gemUrlType: String?,
        gemDescription: String?,
        pushNotificationDate: String?,
        type: String?,
        provider: String?,
    )
}

/** Parameters of the notice list's logs; a value that is absent is sent empty. */
class NoticeListScope : LinkScope(), NoticeListLogger {
    override fun logPushItem(position: Int, totalCount: Int) {
        put("pos", position.toString())
        put("total", totalCount.toString())
    }

    override fun logPushItemDetail(
        id: String?,
        noticeTitle: String?,
        url: String?,
        gemUrlType: String?,
        gemDescription: String?,
        pushNotificationDate: String?,
        type: String?,
        provider: String?,
    ) {
        put("id", id.orEmpty())
        put("title", noticeTitle.orEmpty())
        put("url", url.orEmpty())
        put("gem_url_type", gemUrlType.orEmpty())
        put("gem_desc", gemDescription.orEmpty())
        put("push_date", pushNotificationDate.orEmpty())
        put("type", type.orEmpty())
        put("provider", provider.orEmpty())
    }
}
