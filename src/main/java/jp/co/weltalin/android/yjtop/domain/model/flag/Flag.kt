/*
 * A serializable snapshot of the flags that the Promotion subclasses read in isShowable.
 */
package jp.co.weltalin.android.yjtop.domain.model.flag

import java.io.Serializable

class Flag(
        val isEmergency: Boolean,
        val isReviewPromotionNeeded: Boolean,
        val loginPromotionInfo: LoginPromotionInfo?,
        val promotionModal: PromotionModal?,
        val isStopForceSkin: Boolean,
        val skeletonTabInfoList: List<SkeletonTabInfo>,
        val tabAppealInfo: TabAppealInfo?
) : Serializable {

    /**
     * True exactly when login promotion info is present; LoginPromotion reads that info directly.
     */
    val isZeroTapLoginPromotionNeeded: Boolean
        get() = loginPromotionInfo != null

    companion object {
        private const val serialVersionUID = -104L
    }
}
