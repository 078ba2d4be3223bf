/*
 * Shows the browser sync promotion only when the state holder records a login origin other than
 * NOT_LOGGED_IN and the login service reports a logged-in user.
 */
package jp.co.weltalin.android.yjtop.domain.model.flag

import jp.co.weltalin.android.yjtop.domain.auth.LoginFrom
import jp.co.weltalin.android.yjtop.domain.auth.LoginService
import jp.co.weltalin.android.yjtop.domain.promotion.PromotionStateHolder

class BrowserSyncPromotion(private val promotionStateHolder: PromotionStateHolder,
                           private val loginService: LoginService) : Promotion() {

    /**
     * Read from the state holder on every access, so it always reflects the latest recorded
     * origin.
     */
    val loginFrom: LoginFrom
        get() = this.promotionStateHolder.browserSyncLoginFrom()

    override fun isShowable(flag: Flag): Boolean {
        val loginFrom = promotionStateHolder.browserSyncLoginFrom()
        return when(loginFrom) {
            LoginFrom.NOT_LOGGED_IN -> false
            else -> loginService.isLoggedIn
        }
    }
}
