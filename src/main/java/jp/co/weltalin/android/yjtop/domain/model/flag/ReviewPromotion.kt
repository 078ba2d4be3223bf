/*
 * Shows the review promotion only when the state holder allows it and the flag asks for it. The
 * holder is checked first, so a false there hides the promotion whatever the flag says.
 */
package jp.co.weltalin.android.yjtop.domain.model.flag

import jp.co.weltalin.android.yjtop.domain.promotion.PromotionStateHolder
import jp.co.weltalin.android.yjtop.domain.DomainRegistry

class ReviewPromotion(domainRegistry: DomainRegistry) : Promotion() {

    private val promotionStateHolder: PromotionStateHolder

    init {
        promotionStateHolder = domainRegistry.promotionStateHolder
    }

    override fun isShowable(flag: Flag): Boolean {
        return if (promotionStateHolder.canShowReviewPromotion()) flag.isReviewPromotionNeeded else false
    }
}
