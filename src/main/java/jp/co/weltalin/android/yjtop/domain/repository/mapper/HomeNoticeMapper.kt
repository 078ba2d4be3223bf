/*
 * Builds HomeNotice from the notices answer. apply copies the badge timing fields and maps each
 * item through toItem, keeping the items in order.
 */
package jp.co.weltalin.android.yjtop.domain.repository.mapper

import io.reactivex.functions.Function
import jp.co.weltalin.android.yjtop.domain.model.HomeNotice
import jp.co.weltalin.android.yjtop.network.api.json.HomeNoticeJson

/** The home notices; each logs with its ULT parameters. */
class HomeNoticeMapper : Function<HomeNoticeJson, HomeNotice> {

    /**
     * badgeUpdateTime and badgeCacheDuration pass through unchanged.
     */
    override fun apply(json: HomeNoticeJson): HomeNotice = HomeNotice(
        json.badgeUpdateTime,
        json.badgeCacheDuration,
        HomeNotice.HomeNoticeMessage(json.homeNoticeMessage.items.map(::toItem))
    )

    /**
     * labelColor is always null here, and location is set only when the answer has one. The ULT
     * log's push type is resolved by PushType.getPushType from the same pushType string that is
     * stored on the item.
     */
    private fun toItem(json: HomeNoticeJson.ItemJson) = HomeNotice.Item(
        puid = json.puid,
        hideInTap = json.hideInTap,
        storeData = json.storeData,
        linkUrl = json.linkUrl,
        openTarget = json.openTarget,
        location = json.location?.let { HomeNotice.Location(it.lat, it.lon) },
        imageUrl = json.imageUrl,
        labelText = json.labelText,
        pushType = json.pushType,
        serviceName = json.serviceName,
        mainMessage = json.mainMessage,
        subMessage = json.subMessage,
        startTime = json.startTime,
        endTime = json.endTime,
        priority = json.priority,
        labelColor = null,
        log = HomeNotice.Log.Ult(
            json.ult.ntcdate, json.ult.putype, json.ult.puid, json.ult.ntctype, json.ult.mm, json.ult.jis,
            pushType = HomeNotice.Item.PushType.getPushType(json.pushType)
        )
    )
}
