/*
 * Maps the promotions answer field by field into Promotions. A missing optional part stays null,
 * except the placeholder text, which becomes an empty string.
 */
package jp.co.weltalin.android.yjtop.domain.repository.mapper

import io.reactivex.functions.Function
import jp.co.weltalin.android.yjtop.domain.model.PointActivityCampaign
import jp.co.weltalin.android.yjtop.domain.model.Promotions
import jp.co.weltalin.android.yjtop.domain.model.TabPromoBalloonInfo
import jp.co.weltalin.android.yjtop.domain.model.TutorialBalloon
import jp.co.weltalin.android.yjtop.network.api.json.PromotionsJson

/** A tab balloon of an unknown color type is dropped; an empty list of balloons is no balloons (null). */
class PromotionsMapper : Function<PromotionsJson, Promotions> {
    /**
     * Tutorial balloons are kept in order with no filtering, and an empty list stays an empty
     * list. Worked example for tab balloons: three with two unknown color types leave one; all
     * unknown gives null.
     */
    override fun apply(json: PromotionsJson): Promotions = Promotions(
        searchWindowPlaceholderText = json.searchWindowPlaceholderText.orEmpty(),
        pointActivityCampaign = json.pointActivityCampaign?.let { PointActivityCampaign(it.url, it.start, it.end) },
        tutorialBalloons = json.tutorialBalloons?.map { TutorialBalloon(it.stepDay, it.iconImageUrl, it.message, it.linkUrl, it.dst) },
        privacyPolicyModal = json.privacyPolicyModal?.let { Promotions.PrivacyPolicyModal(it.isDisplay) },
        tabPromoBalloons = json.tabPromoBalloons?.mapNotNull { balloon ->
            TabPromoBalloonInfo.ColorType.from(balloon.colorType)?.let {
                // it is the color type parsed by ColorType.from; the other fields are copied from
                // the balloon.
                TabPromoBalloonInfo(balloon.type, balloon.targetTab, balloon.message, it, balloon.id, balloon.viewCount)
            }
        }?.takeIf { it.isNotEmpty() }
    )
}
