/*
 * A promotion whose showability depends only on info.isEnable and ignores the passed flag, so with
 * the default info it is not shown.
 */
package jp.co.weltalin.android.yjtop.domain.model.flag

class PrivacyPolicyPromotion(
    val info: PrivacyPolicyPromotionInfo = PrivacyPolicyPromotionInfo()
) : Promotion() {

    override fun isShowable(flag: Flag): Boolean {
        return info.isEnable
    }
}
