/*
 * Decides whether to show the login promotion and keeps the info it last judged with. isShowable
 * must run before loginPromotionInfo is read, since it resets and refills that field. A true
 * result also tells the state holder that the promotion was shown. After setShown, isShowable
 * returns false for this instance.
 */
package jp.co.weltalin.android.yjtop.domain.model.flag

import jp.co.weltalin.android.yjtop.domain.auth.LoginService
import jp.co.weltalin.android.yjtop.domain.promotion.PromotionStateHolder
import jp.co.weltalin.android.yjtop.domain.DomainRegistry

class LoginPromotion(domainRegistry: DomainRegistry) : Promotion() {

    private val promotionStateHolder: PromotionStateHolder
    private val loginService: LoginService

    var loginPromotionInfo: LoginPromotionInfo? = null
        private set
    private var isShown: Boolean = false

    init {
        promotionStateHolder = domainRegistry.promotionStateHolder
        loginService = domainRegistry.loginService
    }

    override fun isShowable(flag: Flag): Boolean {
        // Cleared first so that a logged-in or already shown case leaves no stale info.
        loginPromotionInfo = null

        if (loginService.isLoggedIn) return false
        if (isShown) return false
        // Kept even when the timing check below fails.
        loginPromotionInfo = flag.loginPromotionInfo
        if (flag.loginPromotionInfo == null) return false
        val elapsedSecondsSinceLastPromotion = elapsedSecondsSinceLastPromotion
        val isFirstLoginPromotion = promotionStateHolder.isFirstLoginPromotion
        if (!flag.loginPromotionInfo.isAfter(isFirstLoginPromotion, elapsedSecondsSinceLastPromotion))
            return false
        promotionStateHolder.markLoginPromotionShown()
        return true
    }

    val elapsedSecondsSinceLastPromotion: Long
        get() = loginService.secondsSinceLastPromotion()

    fun setShown() {
        isShown = true
    }
}
