/*
 * Decides whether the flag's promotion modal is shown. Only names starting with the target prefix
 * qualify, and each such name stays showable until the home preferences record it as shown; a
 * missing modal or name gives false.
 */
package jp.co.weltalin.android.yjtop.domain.model.flag

import jp.co.weltalin.android.yjtop.domain.repository.preference2.HomePreferenceRepository
import jp.co.weltalin.android.yjtop.domain.DomainRegistry

class AppealPromotion(domainRegistry: DomainRegistry) : Promotion() {

    private val homePreferenceRepository: HomePreferenceRepository

    init {
        homePreferenceRepository = domainRegistry.preferenceRepositories.home()
    }

    override fun isShowable(flag: Flag): Boolean {
        val promotionModal = flag.promotionModal ?: return false
        val promotionName = promotionModal.name ?: return false
        // For example "promo_spring" is showable until marked shown, while "spring_promo" never
        // is.
        return if (promotionName.startsWith(TARGET_PROMOTION_NAME)) {
            !homePreferenceRepository.isPromotionShown(promotionName)
        } else {
            false
        }
    }

    companion object {
        const val TARGET_PROMOTION_NAME = "promo_"
    }
}
