/*
 * Converts the push list answer into PushList as an RxJava Function. apply walks the days, then
 * their categories, then their items. The old notifications are flat categories, and both they and
 * the day lists build their items through the same toItem, so an item reads the same in either
 * list.
 */
package jp.co.weltalin.android.yjtop.domain.repository.mapper

import io.reactivex.functions.Function
import jp.co.weltalin.android.yjtop.domain.model.PushList
import jp.co.weltalin.android.yjtop.domain.model.ShannonContentType
import jp.co.weltalin.android.yjtop.network.api.json.PushListJson

class PushListMapper : Function<PushListJson, PushList> {

    /**
     * Days, categories and items keep their JSON order. A missing oldNotifications stays null in
     * PushList rather than becoming an empty list.
     */
    override fun apply(json: PushListJson): PushList = PushList(
        json.badgeUpdateTime,
        json.badgeCacheDuration,
        json.notifications.map { day ->
            PushList.Notification(
                day.date, day.dateString,
                day.categories.map { PushList.Category(it.categoryId, it.categoryName, it.items.map(::toItem)) }
            )
        },
        json.oldNotifications?.map { PushList.OldNotification(it.categoryId, it.categoryName, it.items.map(::toItem)) }
    )

    /**
     * ult is non-null in the JSON type and is copied field by field. A stepper with no steps gets
     * an empty list. isOptimizedContent is true only for the integer 1, so 0 or 2 both give false.
     * Every item's contentType goes through ShannonContentType.of.
     */
    private fun toItem(json: PushListJson.ItemJson) = PushList.Item(
        puid = json.puid,
        title = json.title,
        subtitle = json.subtitle,
        imageUrl = json.imageUrl,
        url = json.url,
        timestamp = json.timestamp,
        timeString = json.timeString,
        openModule = json.openModule,
        ult = PushList.Ult(json.ult.ntcdate, json.ult.putype, json.ult.puid, json.ult.ntctype),
        type = json.type,
        itemType = json.itemType,
        stepper = json.stepper?.let { stepper ->
            PushList.Stepper(
                stepper.title, stepper.subtitle, stepper.viewType,
                stepper.steps.orEmpty().map { PushList.Stepper.Step(it.type, it.status, it.progress, it.text, it.textType) },
                stepper.message?.let { PushList.Stepper.Message(it.text, it.subText) }
            )
        },
        location = json.location?.let { PushList.Location(it.lat, it.lon) },
        contentId = json.contentId,
        serviceId = json.serviceId,
        contentType = ShannonContentType.of(json.contentType),
        isOptimizedContent = json.isOptimizedContent == 1,
        topicsId = json.topicsId,
        playerType = json.playerType
    )
}
