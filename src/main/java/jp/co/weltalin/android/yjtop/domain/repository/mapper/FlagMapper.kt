package jp.co.weltalin.android.yjtop.domain.repository.mapper

import io.reactivex.functions.Function
import jp.co.weltalin.android.yjtop.domain.model.flag.Flag
import jp.co.weltalin.android.yjtop.domain.model.flag.LoginPromotionInfo
import jp.co.weltalin.android.yjtop.domain.model.flag.PromotionModal
import jp.co.weltalin.android.yjtop.domain.model.flag.SkeletonTabInfo
import jp.co.weltalin.android.yjtop.domain.model.flag.TabAppealInfo
import jp.co.weltalin.android.yjtop.network.api.json.FlagJson

/**
 * The device control flags. No DeviceControl means no flag set. The login promotion is kept only
 * when it is to be displayed (with its largest image); the promotion modal only with a name and a
 * url; a skeleton tab whose id is not a skeleton stream is dropped.
 */
class FlagMapper : Function<FlagJson, Flag> {
    override fun apply(json: FlagJson): Flag {
        val control = json.deviceControl
            ?: return Flag(false, false, null, null, false, emptyList(), null)
        return Flag(
            isEmergency = control.isEmergency,
            isReviewPromotionNeeded = control.reviewPromotionEnabled,
            loginPromotionInfo = control.loginPromotion?.takeIf { it.display }?.let {
                LoginPromotionInfo(
                    it.firstTime.toLong(), it.interval.toLong(), it.image3x ?: it.image2x ?: it.image1x,
                    it.imageBgColor, it.btnCharColor, it.btnBgColor, it.words
                )
            },
            promotionModal = control.promotionModalName?.takeIf { it.isNotEmpty() }?.let { name ->
                control.promotionModalUrl?.takeIf { it.isNotEmpty() }?.let { PromotionModal(name, it) }
            },
            isStopForceSkin = control.stopForceSkin,
            skeletonTabInfoList = control.skeletonTabs.mapNotNull {
                runCatching { SkeletonTabInfo(it.id, it.title, it.contentsUrl, it.cacheTime, it.prevPosition) }.getOrNull()
            },
            tabAppealInfo = control.tabAppealInfo?.let { TabAppealInfo.create(it.imageUrl, it.limitedViewCount, it.promoId, it.linkUrl) }
        )
    }
}
