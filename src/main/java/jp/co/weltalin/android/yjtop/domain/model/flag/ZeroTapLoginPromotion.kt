/*
 * Promotion shown on the home screen when the flag requests it and the user has been logged out
 * longer than TARGET_LOGOUT_DURATION.
 */
package jp.co.weltalin.android.yjtop.domain.model.flag

import jp.co.weltalin.android.yjtop.domain.promotion.PromotionStateHolder

import jp.co.weltalin.android.yjtop.domain.auth.LoginService

import jp.co.weltalin.android.yjtop.domain.DomainRegistry

class ZeroTapLoginPromotion(domainRegistry: DomainRegistry) : Promotion() {

    private val loginService: LoginService = domainRegistry.loginService
    private val homeStateHolder: PromotionStateHolder = domainRegistry.promotionStateHolder

    companion object {
        private const val TARGET_LOGOUT_DURATION = 259200
    }

    override fun isShowable(flag: Flag): Boolean {
        // ホーム画面表示中
        if (!homeStateHolder.isShown) return false

        if (!flag.isZeroTapLoginPromotionNeeded) return false

        // This reset comes before the login checks, so only one call evaluates the login state.
        // Later calls return false until the holder is marked as shown again.
        homeStateHolder.setShown(false)

        // ログイン中
        if (loginService.isLoggedIn) return false

        // ログアウトからの経過時間確認
        if (loginService.loggedOutDuration <= TARGET_LOGOUT_DURATION) return false

        return true
    }
}
